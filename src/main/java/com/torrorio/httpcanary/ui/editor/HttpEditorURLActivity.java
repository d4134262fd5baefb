package com.torrorio.httpcanary.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.httpcanary.R;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpEditorURLActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";

    private String originalUrl;
    private EditText urlEdit;
    private MenuItem saveItem;
    private TextWatcher urlWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http_editor_url);

        originalUrl = getIntent().getStringExtra(EXTRA_URL);

        urlEdit = findViewById(R.id.url);
        urlEdit.setText(originalUrl);
        urlEdit.addTextChangedListener(urlWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (saveItem == null) return;
                final String newUrl = urlEdit.getText().toString().trim();
                // The comparison uses the trimmed text, so adding only surrounding whitespace
                // still counts as unchanged. TextUtils.equals also copes with a null original.
                if (TextUtils.equals(newUrl, originalUrl)) {
                    saveItem.setEnabled(false);
                    return;
                }
                if (newUrl.isEmpty() ||
                        (!newUrl.startsWith("http://") && !newUrl.startsWith("https://")) ||
                        newUrl.endsWith(":") || newUrl.endsWith("?") || newUrl.endsWith("=") || newUrl.endsWith("#") || newUrl.endsWith(".") ||
                        newUrl.contains(" ") || newUrl.contains("\n")) {
                    saveItem.setEnabled(false);
                    return;
                }
                try {
                    if (TextUtils.isEmpty(new URL(newUrl).getHost())) {
                        throw new MalformedURLException("No host.");
                    }
                } catch (MalformedURLException e) {
                    saveItem.setEnabled(false);
                    return;
                }
                saveItem.setEnabled(true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_editor_edit, menu);
        saveItem = menu.findItem(R.id.action_save);
        // Save starts disabled, then the watcher runs on the current text, which may already have
        // been restored after re-creation.
        saveItem.setEnabled(false);
        urlWatcher.afterTextChanged(urlEdit.getText());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == saveItem) {
            Intent data = new Intent();
            // The text is trimmed again so the result matches exactly what the watcher validated.
            data.putExtra(EXTRA_URL, urlEdit.getText().toString().trim());
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
