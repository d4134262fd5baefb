/*
 * A flow layout of clickable text labels. addLabel inflates a LabelView from the given layout
 * without attaching it, sets its text, routes its click to the one registered listener and appends
 * it as the last child.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LabelLayout extends FlowLayout {

    private OnLabelClickListener labelClickListener;

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the label captured in addLabel; while no listener is registered the click is ignored.
     */
    private void dispatchLabelClick(LabelView v, View labelView) {
        if (labelClickListener != null) {
            labelClickListener.onClickLabel(v);
        }
    }


    /**
     * Casts every child, so the layout must hold only LabelViews, or this throws
     * ClassCastException.
     */
    public List<LabelView> getLabelViews() {
        List<LabelView> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            views.add((LabelView) getChildAt(i));
        }
        return views;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.labelClickListener = listener;
    }

    public final LabelView addLabel(CharSequence name, int layoutResId) {
        final LabelView v = (LabelView) LayoutInflater.from(getContext()).inflate(layoutResId, this, false);

        v.setText(name);

        v.setOnClickListener(labelView -> dispatchLabelClick(v, labelView));

        addView(v);
        requestLayout();

        return v;
    }

    public interface OnLabelClickListener {
        void onClickLabel(LabelView view);
    }
}
