/*
 * Edits one query parameter's key and value and returns them to the caller. Starting values come
 * from the EXTRA_KEY and EXTRA_VALUE extras. One shared watcher enables Save only when the key is
 * non-empty and either field differs from those starting values. The encode and decode buttons
 * rewrite a field in place using UTF-8 form URL encoding, which fires the watcher again. Saving
 * returns RESULT_OK with the edited pair and the EXTRA_POSITION that was received.
 */
package com.torrorio.httpcanary.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.httpcanary.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class HttpEditorQueryParameterActivity extends BaseActivity {

    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_VALUE = "value";

    /**
     * These stay null when the Activity is opened without the extras, as it is when a parameter is
     * being added.
     */
    private String originalKey;
    private String originalValue;

    private EditText keyEdit, valueEdit;

    private MenuItem saveItem;

    private TextWatcher textWatcher = new TextWatcher() {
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
            String key = keyEdit.getText().toString(), value = valueEdit.getText().toString();
            // Example: with original key "q" and value "1", retyping the same text leaves Save
            // off, and an empty key turns it off whatever the value is. With null originals,
            // equals is always false, so any non-empty key enables Save.
            saveItem.setEnabled(!key.isEmpty() && (!key.equals(originalKey) || !value.equals(originalValue)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http_editor_query_param);

        originalKey = getIntent().getStringExtra(EXTRA_KEY);
        originalValue = getIntent().getStringExtra(EXTRA_VALUE);

        keyEdit = findViewById(R.id.key);
        // The text is set before the watcher is attached, and saveItem is still null at this point
        // anyway; the first real check happens in onCreateOptionsMenu.
        keyEdit.setText(originalKey);
        keyEdit.addTextChangedListener(textWatcher);
        findViewById(R.id.key_encode)
                .setOnClickListener(this::onEncodeKeyClick);
        findViewById(R.id.key_decode)
                .setOnClickListener(this::onDecodeKeyClick);

        valueEdit = findViewById(R.id.value);
        valueEdit.setText(originalValue);
        valueEdit.addTextChangedListener(textWatcher);
        findViewById(R.id.value_encode)
                .setOnClickListener(this::onEncodeValueClick);
        findViewById(R.id.value_decode)
                .setOnClickListener(this::onDecodeValueClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_editor_edit, menu);
        saveItem = menu.findItem(R.id.action_save);
        // Text restored on re-creation may already differ, so evaluate the current state.
        textWatcher.afterTextChanged(null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == saveItem) {
            Intent data = new Intent();
            // The position is echoed back unchanged and defaults to 0 when it is absent.
            // HttpEditorURLView launches adds and edits with separate request codes, so that 0 is
            // not mistaken for an edit of the first row.
            data.putExtra(EXTRA_POSITION, getIntent().getIntExtra(EXTRA_POSITION, 0));
            data.putExtra(EXTRA_KEY, keyEdit.getText().toString());
            data.putExtra(EXTRA_VALUE, valueEdit.getText().toString());
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onEncodeKeyClick(View view) {
        encodeText(keyEdit);
    }

    private void onDecodeKeyClick(View view) {
        decodeText(keyEdit);
    }

    private void onEncodeValueClick(View view) {
        encodeText(valueEdit);
    }

    private void onDecodeValueClick(View view) {
        decodeText(valueEdit);
    }

    private static void encodeText(EditText editText) {
        final String originalText = editText.getText().toString();
        // Empty text is left alone. Encoding is form-style: "a b&c" becomes "a+b%26c".
        if (TextUtils.isEmpty(originalText)) return;
        String encodedText;
        try {
            encodedText = URLEncoder.encode(originalText, ENCODING);
        } catch (UnsupportedEncodingException e) {
            return;
        }
        editText.setText(encodedText);
    }

    private static void decodeText(EditText editText) {
        final String originalText = editText.getText().toString();
        if (TextUtils.isEmpty(originalText)) return;
        String encodedText;
        try {
            // Decoding reverses the encoding, so "a+b%26c" becomes "a b&c". A stray percent sign
            // such as "50%" throws IllegalArgumentException.
            encodedText = URLDecoder.decode(originalText, ENCODING);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Malformed escape sequences leave the text unchanged
            return;
        }
        editText.setText(encodedText);
    }

    /**
     * The same charset is used in both directions, so encoding followed by decoding gives back the
     * original text.
     */
    private static final String ENCODING = "UTF-8";
}
