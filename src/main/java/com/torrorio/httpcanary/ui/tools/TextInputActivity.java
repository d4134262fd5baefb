/*
 * Base screen for entering one piece of text with a submit menu item. watchInput registers the
 * EditText and a watcher that enables submit only while isValidInput accepts the text, and
 * pressing submit passes the current text to onSubmit. showLoading creates one LoadingDialog on
 * first use and then reuses it.
 */
package com.torrorio.httpcanary.ui.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.LoadingDialog;

/**
 * Subclasses must call watchInput before the menu can be used, because onOptionsItemSelected reads
 * inputEditText without a null check.
 */
public abstract class TextInputActivity extends BaseActivity {
    EditText inputEditText;
    LoadingDialog loadingDialog;
    private MenuItem submitItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit_menu, menu);
        submitItem = menu.findItem(R.id.action_submit);
        // Submit is enabled while isValidInput accepts the text, also text restored before the
        // menu existed.
        submitItem.setEnabled(isValidInput(inputEditText.getText().toString()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by identity with the one found in onCreateOptionsMenu; super is
        // still called after onSubmit, and its result is returned for submit too.
        if (item == submitItem) {
            onSubmit(inputEditText.getText().toString());
        }
        return super.onOptionsItemSelected(item);
    }

    protected final void watchInput(EditText editText) {
        inputEditText = editText;
        // Enable the submit item only while the input is valid
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
                // The watcher can fire before the menu exists; onCreateOptionsMenu then sets the
                // first enabled state itself.
                if (submitItem == null) {
                    return;
                }
                String value = s.toString();
                submitItem.setEnabled(isValidInput(value));
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    protected abstract void onSubmit(String value);

    protected abstract boolean isValidInput(String value);

    protected final void showLoading() {
        // Created on the first call and reused afterwards, so repeated calls show the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }
}
