/*
 * Edits one keyword passed in the value extra and reports it when back is pressed. A result is set
 * only when the text differs from the starting value. If the field was cleared, it returns OK with
 * no value extra.
 */
package com.torrorio.httpcanary.ui.filter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.httpcanary.R;

public class KeywordInputActivity extends BaseActivity {
    public static final String EXTRA_VALUE = "value";
    private String originalValue;
    private EditText valueEditText;

    @Override
    public void onBackPressed() {
        String value = valueEditText.getText().toString();
        if (!value.equals(originalValue)) {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(value)) {
                intent.putExtra(EXTRA_VALUE, value);
            }
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword_input);

        originalValue = getIntent().getStringExtra(EXTRA_VALUE);
        if (originalValue == null) {
            // A missing extra counts as empty, so opening blank and leaving blank sets no result.
            originalValue = "";
        }
        valueEditText = findViewById(R.id.keywordInput);
        valueEditText.setText(originalValue);
        // Puts the cursor at the end of the prefilled text.
        valueEditText.setSelection(originalValue.length());
    }
}
