package com.torrorio.httpcanary.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.widget.HttpHeaderNameInputView;
import com.torrorio.httpcanary.widget.HttpHeaderValueInputView;
import com.torrorio.ufc70.ui.BaseActivity;

/**
 * Edits one header, with suggestions for its name and for the values of that name, and returns
 * its position, name and value. When adding, the extras are absent.
 */
public class HttpEditorHeaderActivity extends BaseActivity implements TextWatcher {

    private HttpHeaderNameInputView nameEdit;
    private HttpHeaderValueInputView valueEdit;
    private MenuItem saveItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http_editor_header);
        nameEdit = findViewById(R.id.header_name);
        valueEdit = findViewById(R.id.header_value);
        nameEdit.setText(getIntent().getStringExtra("name"));
        valueEdit.setText(getIntent().getStringExtra("value"));
        valueEdit.setHeaderName(nameEdit.getText().toString());
        nameEdit.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_editor_edit, menu);
        saveItem = menu.findItem(R.id.action_save);
        saveItem.setEnabled(nameEdit.length() > 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == saveItem) {
            setResult(Activity.RESULT_OK, new Intent()
                    .putExtra("position", getIntent().getIntExtra("position", 0))
                    .putExtra("name", nameEdit.getText().toString().trim())
                    .putExtra("value", valueEdit.getText().toString()));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** The value suggestions follow the name; a header needs a name. */
    @Override
    public void afterTextChanged(Editable s) {
        valueEdit.setHeaderName(s.toString().trim());
        if (saveItem != null) {
            saveItem.setEnabled(s.toString().trim().length() > 0);
        }
    }
}
