package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

/**
 * Turns gestures detected on a TextItemView into click and long-click calls on that view.
 */
final class TextItemView$1 extends ViewGestureListener {
    // Guard values read by the opaque checks after each call.
    private static int[] onLongPressConstantGuard = {42850510, 95295694, 29787067};

    private static int[] onSingleTapUpConstantGuard = {7982892};

    private static int[] handleTouchConstantGuard = {333150};

    final TextItemView outerView;

    TextItemView$1(TextItemView this$0, Context context) {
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

    public static TextItemView outerView(TextItemView$1 this$1) {
        return this$1.outerView;
    }

    public static boolean performLongClickView(TextItemView view) {
        return view.performLongClick();
    }

    public static TextItemView outerViewForLongPress(TextItemView$1 this$1) {
        return this$1.outerView;
    }

    public static boolean performLongClickAt(TextItemView view, float x, float y) {
        return view.performLongClick(x, y);
    }

    public static TextItemView outerViewForOffset(TextItemView$1 this$1) {
        return this$1.outerView;
    }

    public static void handleTouchAt(TextItemView view, float x, float y) {
        TextItemView.access$1000(view, x, y);
        int value = handleTouchConstantGuard[0];
        if (value >= 0) {
            int remainder;
            do {
                remainder = value % (0x312c864 ^ value);
                value = 333150;
            } while (remainder != 333150);
            return;
        }
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        TextItemView$1 inst = this;
        // Each pass re-reads the same event, so a repeated pass long-clicks and handles the same
        // position again. The method returns only after handleTouchAt once the final guard check
        // fails.
        while (true) {
            float x = getEventX(e);
            float y = getEventY(e);
            // performLongClick(x, y) only exists from API 24, so older versions fall back to the
            // no-arg form without a position.
            if (Build.VERSION.SDK_INT < 24) {
                TextItemView view = outerView(inst);
                performLongClickView(view);
                int value = onLongPressConstantGuard[0];
                if (value >= 0 && value % (0x69cde3 ^ value) == 0) {
                    continue;
                }
            } else {
                TextItemView view2 = outerViewForLongPress(inst);
                performLongClickAt(view2, x, y);
                int value = onLongPressConstantGuard[1];
                if (value >= 0) {
                    int remainder;
                    do {
                        remainder = value % (0x1367a60 ^ value);
                        value = 18200096;
                    } while (remainder != 18200096);
                }
            }
            // handleTouchAt runs after the long click on both API branches, using the press
            // coordinates.
            TextItemView view3 = outerViewForOffset(inst);
            handleTouchAt(view3, x, y);
            int value = onLongPressConstantGuard[2];
            if (value < 0 || value % (0x4d343cb ^ value) != 0) {
                return;
            }
        }
    }

    public static TextItemView outerViewForTap(TextItemView$1 this$1) {
        return this$1.outerView;
    }

    public static boolean performClickView(TextItemView view) {
        return view.performClick();
    }

    /**
     * The outer view's performClick is invoked so its click listener runs. True is always
     * returned, which consumes the tap.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        TextItemView view = outerViewForTap(this);
        performClickView(view);
        int value = onSingleTapUpConstantGuard[0];
        return true;
    }
}
