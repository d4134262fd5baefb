/*
 * Image view that implements Checkable and, while checked, adds state_checked to its drawable
 * state so selectors can show a checked image.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

public class CheckedImageView extends androidx.appcompat.widget.AppCompatImageView implements Checkable {
    private static final int CHECKED_STATE_SET[] = {
            android.R.attr.state_checked
    };

    private boolean checked;

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot so the checked state can be merged in without overflowing the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        final int[] checkedStateSet = checked ? CHECKED_STATE_SET : null;
        if (checkedStateSet != null) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshes only on an actual change, so setting the same value again does not redraw.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
