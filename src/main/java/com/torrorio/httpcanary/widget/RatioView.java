package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** This UI widget sets its height from its width. */
public class RatioView extends AppCompatTextView {

    /** Height as a multiple of the width; 0 or less keeps the normal measurement. */
    private float ratio;

    public RatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (ratio > 0) {
            // Uses the spec size rather than the measured width; the spec size may be 0 when
            // unconstrained.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Width 300 and ratio 1.5 give height 450; fractions are truncated.
            setMeasuredDimension(width, (int)(width * ratio));
        }
    }

    /** Sets the height-to-width ratio and relayouts. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }
}
