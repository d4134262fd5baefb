/*
 * Finds the first EditText inside this Material text input layout after inflation and exposes its
 * text for reading and writing. The getters and setters all use the field that onFinishInflate
 * sets, so they rely on inflation having finished.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class SingleInputLayout extends TextInputLayout {

    private EditText editText;

    public SingleInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Depth-first search in child order that returns the first EditText, descending into nested
     * groups, or null when none exists.
     */
    private View findEditText(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof EditText) {
                return child;
            } else if (child instanceof ViewGroup) {
                View result = findEditText(((ViewGroup) child));
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    public String getInput() {
        Editable editable = editText.getText();
        return editable != null ? editable.toString() : null;
    }

    public EditText getInputView() {
        return editText;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The field stays null if the inflated children hold no EditText.
        editText = (EditText) findEditText(this);
    }

    /**
     * EditText.setText(int) treats the value as a string resource id, not a number to display.
     */
    public void setText(int input) {
        editText.setText(input);
    }

    public void setText(CharSequence input) {
        editText.setText(input);
    }

}
