/*
 * Shows the string passed under TEXT_KEY in a TextView, and finishes at once when that extra is
 * null or empty.
 */
package com.torrorio.httpcanary.ui.others;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.httpcanary.R;

public class FreeCopyActivity extends BaseActivity {
    public static final String TEXT_KEY = "text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_free_copy);
        final String text = getIntent().getStringExtra(TEXT_KEY);
        // The layout is inflated first, so an empty extra still inflates the view before the
        // activity closes.
        if (TextUtils.isEmpty(text)) {
            finish();
            return;
        }
        final TextView textView = findViewById(R.id.text);
        textView.setText(text);
    }
}
