/*
 * Draws the inherited text drawable scaled up by 1.2 in both directions, then restores the canvas.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.graphics.Canvas;

public final class EnlargedDrawable extends TextDrawable {
    public EnlargedDrawable(Context context) {
        super(context);
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.save();
        // The pivot is half the bounds' width and height, measured from the canvas origin. The
        // save/restore pair keeps the scale off anything drawn after this drawable.
        canvas.scale(1.2f, 1.2f, getBounds().width() >> 1, getBounds().height() >> 1);
        super.draw(canvas);
        canvas.restore();
    }
}
