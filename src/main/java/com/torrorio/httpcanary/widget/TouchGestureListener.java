/*
 * A base gesture listener that owns its own GestureDetector: subclasses override the gesture
 * callbacks, and the owning view feeds raw events in through handleTouchEvent.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Based on SimpleOnGestureListener.
 */
public abstract class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final GestureDetector gestureDetector;

    public TouchGestureListener(Context context) {
        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Mandatory for further detection
        return true;
    }

    public final boolean handleTouchEvent(MotionEvent motionEvent) {
        // Returns whether the detector consumed the event.
        return gestureDetector.onTouchEvent(motionEvent);
    }
}
