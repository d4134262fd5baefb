package com.torrorio.httpcanary.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.dialog.SelectionActionDialog;

/**
 * Shows a body as text. A tap is a click; a long press selects the word under the finger and opens
 * the selection's actions (selectionDialog). It is checked while a selection shows.
 */
public class TextItemView extends AppCompatTextView implements Checkable2 {

    public int selectionStart;
    public int selectionEnd;
    public SelectionActionDialog selectionDialog;
    /** The screen's content view: the actions window is placed at the selection's height in it. */
    public View anchorView;
    private final Paint highlightPaint = new Paint();
    private final TouchGestureListener gestureListener;

    public TextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        highlightPaint.setColor(context.getResources().getColor(R.color.hex_highlight));
        // Turns gestures detected on this view into click and long-click calls on it.
        gestureListener = new TouchGestureListener(context) {
            // Guard values read by the opaque checks after each call.
            private static int[] onLongPressConstantGuard = {42850510, 95295694, 29787067};

            private static int[] onSingleTapUpConstantGuard = {7982892};

            private static int[] handleTouchConstantGuard = {333150};

            /**
             * These are view-relative coordinates from MotionEvent, passed on unchanged.
             */
            public static float getEventX(MotionEvent e) {
                return e.getX();
            }

            public static float getEventY(MotionEvent e) {
                return e.getY();
            }

            public static boolean performLongClickView(TextItemView view) {
                return view.performLongClick();
            }

            public static boolean performLongClickAt(TextItemView view, float x, float y) {
                return view.performLongClick(x, y);
            }

            public static void handleTouchAt(TextItemView view, float x, float y) {
                view.selectAt(x, y);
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
                // Each pass re-reads the same event, so a repeated pass long-clicks and handles the same
                // position again. The method returns only after handleTouchAt once the final guard check
                // fails.
                while (true) {
                    float x = getEventX(e);
                    float y = getEventY(e);
                    // performLongClick(x, y) only exists from API 24, so older versions fall back to the
                    // no-arg form without a position.
                    if (Build.VERSION.SDK_INT < 24) {
                        TextItemView view = TextItemView.this;
                        performLongClickView(view);
                        int value = onLongPressConstantGuard[0];
                        if (value >= 0 && value % (0x69cde3 ^ value) == 0) {
                            continue;
                        }
                    } else {
                        TextItemView view2 = TextItemView.this;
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
                    TextItemView view3 = TextItemView.this;
                    handleTouchAt(view3, x, y);
                    int value = onLongPressConstantGuard[2];
                    if (value < 0 || value % (0x4d343cb ^ value) != 0) {
                        return;
                    }
                }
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
                TextItemView view = TextItemView.this;
                performClickView(view);
                int value = onSingleTapUpConstantGuard[0];
                return true;
            }
        };
    }

    public SelectionActionDialog getOptionsWindow() {
        return selectionDialog;
    }

    /** Shows the bytes as text in the default charset, or nothing for null; any selection goes. */
    public void setData(byte[] data) {
        clearSelection(false);
        setText(data == null ? null : new String(data));
    }

    public CharSequence getSelectionText() {
        return getText().subSequence(selectionStart, selectionEnd);
    }

    /** Draws the selection anew and opens its actions at this height of the anchor view. */
    public void refreshSelection(float offset) {
        invalidate();
        showOptions(selectionDialog, offset);
    }

    public void clearSelection(boolean redraw) {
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
            clearSelection(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureListener.handleTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSelection(this, canvas, highlightPaint, selectionStart, selectionEnd);
        super.onDraw(canvas);
    }

    private void selectAt(float x, float y) {
        CharSequence text = getText();
        int start = getOffsetForPosition(x, y);
        int end = start;
        while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
            end++;
        }
        if (start == end && end < text.length()) {
            end++;
        }
        selectionStart = start;
        selectionEnd = end;
        refreshSelection(anchorOffset(this, anchorView, y));
    }

    /** The view's height y measured from the top of its anchor view (from its own top without one). */
    static float anchorOffset(View view, View anchor, float y) {
        if (anchor == null) {
            return y;
        }
        int[] own = new int[2];
        int[] other = new int[2];
        view.getLocationInWindow(own);
        anchor.getLocationInWindow(other);
        return own[1] - other[1] + y;
    }

    /** Shows the actions window with its top at the offset, if the view has one. */
    static void showOptions(Dialog window, float offset) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = (int) offset;
        window.getWindow().setAttributes(params);
        window.show();
    }

    /** Paints the background of the characters from start to end, before the text is drawn. */
    static void drawSelection(TextView view, Canvas canvas, Paint paint, int start, int end) {
        if (end <= start || view.getLayout() == null) {
            return;
        }
        Path path = new Path();
        view.getLayout().getSelectionPath(start, end, path);
        canvas.save();
        canvas.translate(view.getTotalPaddingLeft(), view.getTotalPaddingTop());
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
