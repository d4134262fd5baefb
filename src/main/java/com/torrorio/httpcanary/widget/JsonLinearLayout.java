/*
 * Draws one indent marker over the row for each indent level in markedIndices, after the normal
 * drawing; markedIndices and markerSpacing are package fields set by other code.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torrorio.httpcanary.R;

import java.util.Set;

public class JsonLinearLayout extends LinearLayout {

    private final Drawable markerDrawable;
    private final int markerOffset;

    Set<Integer> markedIndices;
    int markerSpacing;

    public JsonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerDrawable = context.getResources().getDrawable(R.drawable.ic_indent_marker);
        markerOffset = context.getResources().getDimensionPixelOffset(R.dimen.json_indent_marker_offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (markedIndices != null && !markedIndices.isEmpty()) {
            for (int indent : markedIndices) {
                canvas.save();
                // Each marker is shifted right by markerOffset plus indent times markerSpacing,
                // for example offset 8 and spacing 24 put indent 2 at x = 56; save and restore
                // keep the shifts from adding up across markers.
                canvas.translate(markerOffset + indent * markerSpacing, 0);
                markerDrawable.setBounds(0, 0, getWidth(), getHeight());
                markerDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
