/*
 * Lets the user edit one IP address. The starting value comes in under EXTRA_VALUE, and the edited
 * text goes back under the same key with RESULT_OK when Save is chosen. The text watcher enables
 * Save only for text that differs from the start and that HostUtils.isValidIp accepts, so host
 * names are refused here. The watcher waits for onCreateOptionsMenu to look up the Save item, and
 * that method then calls it once directly.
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
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.utils.HostUtils;

public class CommonIpInputActivity extends BaseActivity {
    /**
     * Same key is read for the input value and written for the result.
     */
    public static final String EXTRA_VALUE = "value";

    private MenuItem saveMenuItem;
    private TextWatcher textWatcher;
    private EditText editText;
    private String initialValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_input_ip);

        initialValue = getIntent().getStringExtra(EXTRA_VALUE);
        // Null becomes empty so later equals and length calls are safe; the caret goes to the end
        // of the text.
        if (initialValue == null) {
            initialValue = "";
        }
        editText = findViewById(R.id.ipEditText);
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
                // Until the options menu exists, edits cannot change any item, so the call returns
                // early.
                if (saveMenuItem == null) {
                    return;
                }
                String value = s.toString();
                saveMenuItem.setEnabled(!value.equals(initialValue) && HostUtils.isValidIp(value));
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
        // Any other item goes straight to the base class; Save also reaches it after finish().
        if (item == saveMenuItem) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_VALUE, editText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
