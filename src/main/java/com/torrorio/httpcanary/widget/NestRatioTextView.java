/*
 * Applies to a RatioView the same touch rule as NestRatioEditText, stopping the parent from
 * intercepting while the text has room to scroll.
 */
package com.torrorio.httpcanary.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NestRatioTextView extends RatioView {

    public NestRatioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing blocks the parent until a move re-evaluates the scroll room or the
                // finger lifts.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                final int offset = getScrollY();
                // When the text exactly fills its inner box, range is 0 and the parent may
                // intercept; with range 50 and scroll 49, the test 49 > 0 still blocks it.
                int range = getLayout().getHeight() - (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom());

                boolean scrollBar = (range != 0) && (offset > 0 || offset < range - 1);
                if (scrollBar) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.onTouchEvent(event);
    }
}
