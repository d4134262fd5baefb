/*
 * Frame layout that, given a ratio above zero, forces its measured height to be its width spec
 * size times that ratio. With a ratio of zero or below it keeps the normal frame measurement.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout {

    private float ratio;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 400 and a ratio of 0.75 give a height of 300. The cast truncates
            // any fraction, and children keep the sizes measured by super.
            int height = (int) (width * ratio);
            setMeasuredDimension(width, height);
        }
    }

    public void setRatio(float ratio){
        this.ratio = ratio;
        // Asks for a new measure pass so the new ratio takes effect.
        requestLayout();
    }
}
