package com.torrorio.httpcanary.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.httpcanary.R;
import com.torrorio.ufc70.ui.BaseActivity;

/**
 * Edits a body as text and returns it as "content".
 */
public class HttpEditorBodyActivity extends BaseActivity {

    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http_editor_body);
        contentEdit = findViewById(R.id.body_content);
        contentEdit.setText(getIntent().getStringExtra("content"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_editor_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("content", contentEdit.getText().toString()));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
