/*
 * An edit text whose height can follow its width: after normal measurement, a positive ratio
 * replaces the height with width times ratio, while zero (the default) keeps the measured size.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class RatioEditText extends AppCompatEditText {

    private float ratio;

    public RatioEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // E.g. a width of 400 with ratio 0.5 gives 200; the cast truncates.
            setMeasuredDimension(width, (int)(width * ratio));
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }
}
