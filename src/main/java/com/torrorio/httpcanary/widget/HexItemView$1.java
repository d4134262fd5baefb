package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

/**
 * Turns gestures detected on a HexItemView into click and long-click calls on that view.
 */
final class HexItemView$1 extends ViewGestureListener {
    // Guard values read by the opaque checks after each call.
    private static int[] onLongPressConstantGuard = {2084862, 85292259, 12838532};

    private static int[] onSingleTapUpConstantGuard = {32842129};

    private static int[] handleTouchConstantGuard = {15030789};

    final HexItemView outerView;

    HexItemView$1(HexItemView this$0, Context context) {
        this.outerView = this$0;
        super(context);
    }

    /**
     * These are view-relative coordinates from MotionEvent, passed on unchanged.
     */
    public static float getEventX(MotionEvent e) {
        return e.getX();
    }

    public static float getEventY(MotionEvent e) {
        return e.getY();
    }

    public static HexItemView outerView(HexItemView$1 listener) {
        return listener.outerView;
    }

    public static boolean performLongClickView(HexItemView view) {
        return view.performLongClick();
    }

    public static HexItemView outerViewForLongPress(HexItemView$1 listener) {
        return listener.outerView;
    }

    public static boolean performLongClickAt(HexItemView view, float x, float y) {
        return view.performLongClick(x, y);
    }

    public static HexItemView outerViewForOffset(HexItemView$1 listener) {
        return listener.outerView;
    }

    public static void handleTouchAt(HexItemView view, float x, float y) {
        HexItemView.access$1000(view, x, y);
        int value = handleTouchConstantGuard[0];
        if (value >= 0) {
            while (value % (0x350172e ^ value) <= 0) {}
        }
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        float x = getEventX(e);
        float y = getEventY(e);
        // performLongClick(x, y) only exists from API 24, so older versions call the no-arg form
        // and lose the press position.
        if (Build.VERSION.SDK_INT < 24) {
            performLongClickView(outerView(this));
            int value = onLongPressConstantGuard[0];
            if (value >= 0) {
                int bits;
                do {
                    bits = value & (0x4103f11 ^ value);
                    value = 1032430;
                } while (bits != 1032430);
            }
        } else {
            performLongClickAt(outerViewForLongPress(this), x, y);
            int value = onLongPressConstantGuard[1];
        }
        // The press coordinates go to the view on both API branches, after the long click has run.
        handleTouchAt(outerViewForOffset(this), x, y);
        int value = onLongPressConstantGuard[2];
        if (value >= 0 && value % (0xf3566a ^ value) == 74444) {}
    }

    public static HexItemView outerViewForTap(HexItemView$1 listener) {
        return listener.outerView;
    }

    public static boolean performClickView(HexItemView view) {
        return view.performClick();
    }

    /**
     * The outer view's performClick is invoked so its click listener runs. True is always
     * returned, which consumes the tap.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        HexItemView view = outerViewForTap(this);
        performClickView(view);
        int value = onSingleTapUpConstantGuard[0];
        if (value >= 0) {
            int remainder;
            do {
                remainder = value % (0x4edbec4 ^ value);
                value = 32842129;
            } while (remainder != 32842129);
            return true;
        }
        return true;
    }
}
