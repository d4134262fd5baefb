/*
 * Lets the user repeat a captured HTTP request. It reads a HttpCaptureRecord from the "record"
 * extra and offers count, delay and offset fields. On save it sends the request through
 * EngineClient with the REPEAT tag and finishes with RESULT_OK. Both the validation path and the
 * save path parse the fields with the same defaults (10, 0, 0). The save item is enabled only
 * while count is positive and delay and offset are not negative.
 */
package com.torrorio.httpcanary.ui.action;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.IntParser;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.ext.CaptureRequest;
import com.torrorio.httpcanary.ext.EngineClient;
import com.torrorio.httpcanary.ext.SpecialApp;

public class AdvancedRepeatActivity extends BaseActivity implements TextWatcher {
    public static final String EXTRA_RECORD = "record";

    private EditText countEdit;
    private EditText delayEdit;
    private EditText offsetEdit;

    private HttpCaptureRecord record;
    private MenuItem saveItem;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text restored on re-creation arrives before the menu exists.
        if (saveItem == null) return;
        String countEditText = countEdit.getText().toString();
        String delayEditText = delayEdit.getText().toString();
        String offsetEditText = offsetEdit.getText().toString();

        int count = IntParser.parseOrDefault(countEditText, 10);
        int delay = IntParser.parseOrDefault(delayEditText, 0);
        int offset = IntParser.parseOrDefault(offsetEditText, 0);
        // Example: count 5, delay -1, offset 0 disables Save; count 0 also disables it, whatever
        // the other two fields hold.
        saveItem.setEnabled(count > 0 && delay >= 0 && offset >= 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a record there is nothing to repeat, so the activity closes before inflating any
        // view.
        record = getIntent().getParcelableExtra(EXTRA_RECORD);
        if (record == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_advanced_repeat);
        countEdit = findViewById(R.id.repeat_count);
        // The starting texts match the parse defaults and are set before the listener is attached,
        // so they do not trigger validation.
        countEdit.setText("10");
        countEdit.addTextChangedListener(this);
        delayEdit = findViewById(R.id.delay_millis);
        delayEdit.setText("0");
        delayEdit.addTextChangedListener(this);
        offsetEdit = findViewById(R.id.offset_millis);
        offsetEdit.setText("0");
        offsetEdit.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_save_cancel, menu);
        // Kept so afterTextChanged can toggle it; until this runs it is null and the watcher
        // returns early.
        saveItem = menu.findItem(R.id.action_save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            String countEditText = countEdit.getText().toString();
            String delayEditText = delayEdit.getText().toString();
            String offsetEditText = offsetEdit.getText().toString();

            // Parsed again from the current text rather than cached, with the same defaults as
            // afterTextChanged.
            int count = IntParser.parseOrDefault(countEditText, 10);
            int delay = IntParser.parseOrDefault(delayEditText, 0);
            int offset = IntParser.parseOrDefault(offsetEditText, 0);

            CaptureRequest target = CaptureRequest.fromRecord(record);
            EngineClient.getInstance().send(target, count, delay, offset, SpecialApp.REPEAT);

            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
