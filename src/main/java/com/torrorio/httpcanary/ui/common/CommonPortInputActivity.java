/*
 * Lets the user edit one port number. The value passed under EXTRA_VALUE is shown for editing and
 * returned under the same key with RESULT_OK when Save is tapped. The text watcher enables Save
 * only if the text differs from the starting value and parses to a number from 0 to 65535. As in
 * the other input screens, the watcher is inert until onCreateOptionsMenu stores the Save item and
 * runs it once.
 */
package com.torrorio.httpcanary.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.IntParser;
import com.torrorio.httpcanary.R;

public class CommonPortInputActivity extends BaseActivity {
    /**
     * Key used both to receive the starting port text and to return the edited one.
     */
    public static final String EXTRA_VALUE = "value";

    private MenuItem saveMenuItem;
    private TextWatcher textWatcher;
    private EditText editText;
    private String initialValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_input_port);

        initialValue = getIntent().getStringExtra(EXTRA_VALUE);
        // An absent extra is treated as empty text, so the comparisons below never meet null.
        if (initialValue == null) {
            initialValue = "";
        }
        editText = findViewById(R.id.portEditText);
        editText.setText(initialValue);
        editText.setSelection(initialValue.length());
        editText.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Early edits before the menu exists are ignored; the first menu creation
                // re-applies the check.
                if (saveMenuItem == null) {
                    return;
                }
                String value = s.toString();
                // The -1 default lies outside the port range, so any text parseOrDefault cannot
                // read keeps Save disabled.
                int port = IntParser.parseOrDefault(value, -1);
                // Examples: "8080" enables Save when it differs from the start, "65536" and "-5"
                // do not, and "0" is accepted.
                saveMenuItem.setEnabled(!value.equals(initialValue) && port >= 0 && port <= 65535);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        saveMenuItem = menu.findItem(R.id.menuItem_save);
        // The unchanged starting text can't be saved; text restored on re-creation may differ.
        textWatcher.afterTextChanged(editText.getText());

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result is the raw field text, not the parsed number.
        if (item == saveMenuItem) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_VALUE, editText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
