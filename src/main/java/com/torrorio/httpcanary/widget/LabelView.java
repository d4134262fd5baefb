/*
 * A text view whose label name is its current text as a String, so it follows every setText call.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LabelView extends AppCompatTextView {

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getLabelName() {
        return getText().toString();
    }
}
