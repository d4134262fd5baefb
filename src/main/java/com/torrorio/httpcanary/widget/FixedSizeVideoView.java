/*
 * Video view that always measures itself as videoWidth by videoHeight and ignores the parent's
 * measure specs. Both fields start at 0, so they must be set before a layout pass.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.widget.VideoView;

public final class FixedSizeVideoView extends VideoView {
    public int videoWidth, videoHeight;

    public FixedSizeVideoView(Context context) {
        super(context);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(videoWidth, videoHeight);
    }
}
