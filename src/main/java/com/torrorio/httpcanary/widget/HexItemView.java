package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.dialog.HexItemActions;

import java.util.Arrays;

/**
 * Shows a body as hex, eight bytes a row. A tap is a click; a long press selects the byte under
 * the finger and opens the selection's actions. Selections count bytes of data. It is checked while
 * a selection shows.
 */
public class HexItemView extends AppCompatTextView implements Checkable2 {

    private static final int BYTES_PER_ROW = 8;

    public byte[] data;
    public int selectionStart;
    public int selectionEnd;
    public HexItemActions actions;
    /** The screen's content view: the actions window is placed at the selection's height in it. */
    public View anchorView;
    private final Paint highlightPaint = new Paint();
    private final TouchGestureListener gestureListener;

    public HexItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        highlightPaint.setColor(context.getResources().getColor(R.color.hex_highlight));
        // Turns gestures detected on this view into click and long-click calls on it.
        gestureListener = new TouchGestureListener(context) {
            // Guard values read by the opaque checks after each call.
            private static int[] onLongPressConstantGuard = {2084862, 85292259, 12838532};

            private static int[] onSingleTapUpConstantGuard = {32842129};

            private static int[] handleTouchConstantGuard = {15030789};

            /**
             * These are view-relative coordinates from MotionEvent, passed on unchanged.
             */
            public static float getEventX(MotionEvent e) {
                return e.getX();
            }

            public static float getEventY(MotionEvent e) {
                return e.getY();
            }

            public static boolean performLongClickView(HexItemView view) {
                return view.performLongClick();
            }

            public static boolean performLongClickAt(HexItemView view, float x, float y) {
                return view.performLongClick(x, y);
            }

            public static void handleTouchAt(HexItemView view, float x, float y) {
                view.selectAt(x, y);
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
                    performLongClickView(HexItemView.this);
                    int value = onLongPressConstantGuard[0];
                    if (value >= 0) {
                        int bits;
                        do {
                            bits = value & (0x4103f11 ^ value);
                            value = 1032430;
                        } while (bits != 1032430);
                    }
                } else {
                    performLongClickAt(HexItemView.this, x, y);
                    int value = onLongPressConstantGuard[1];
                }
                // The press coordinates go to the view on both API branches, after the long click has run.
                handleTouchAt(HexItemView.this, x, y);
                int value = onLongPressConstantGuard[2];
                if (value >= 0 && value % (0xf3566a ^ value) == 74444) {}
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
                HexItemView view = HexItemView.this;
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
        };
    }

    public HexItemActions getOptionsWindow() {
        return actions;
    }

    /** Shows the bytes as two hex digits each, or nothing for null; any selection goes. */
    public void setData(byte[] data) {
        this.data = data;
        reInvoke(false);
        if (data == null) {
            setText(null);
            return;
        }
        // Every byte takes three characters: its digits and a space, or a line break after the
        // last byte of a row.
        StringBuilder hex = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            hex.append(String.format("%02X", data[i] & 0xff));
            hex.append(i % BYTES_PER_ROW == BYTES_PER_ROW - 1 ? '\n' : ' ');
        }
        setText(hex);
    }

    public byte[] getSelectionData() {
        return Arrays.copyOfRange(data, selectionStart, selectionEnd);
    }

    /** Draws the selection anew and opens its actions at this height of the anchor view. */
    public void setScrollOffset(float offset) {
        invalidate();
        TextItemView.showOptions(actions, offset);
    }

    /** Clears the selection. */
    public void reInvoke(boolean redraw) {
        selectionStart = 0;
        selectionEnd = 0;
        if (redraw) {
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return selectionEnd > selectionStart;
    }

    /** Unchecking clears the selection; a selection is only made by a long press. */
    @Override
    public void setChecked(boolean checked) {
        if (!checked) {
            reInvoke(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureListener.handleTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The last selected byte's separator stays unpainted.
        TextItemView.drawSelection(this, canvas, highlightPaint, selectionStart * 3, selectionEnd * 3 - 1);
        super.onDraw(canvas);
    }

    private void selectAt(float x, float y) {
        if (data == null || data.length == 0) {
            return;
        }
        selectionStart = Math.min(getOffsetForPosition(x, y) / 3, data.length - 1);
        selectionEnd = selectionStart + 1;
        setScrollOffset(TextItemView.anchorOffset(this, anchorView, y));
    }
}
