package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the section row of the rows on screen drawn over its top while they scroll
 * by. The adapter tells which rows are section rows.
 */
public class PinnedSectionListView extends ListView {

    private View pinnedView;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof SectionAdapter) || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = first;
        while (section >= 0 && (section >= adapter.getCount() || !((SectionAdapter) adapter).isItemPinned(section))) {
            section--;
        }
        // The section row drawn in place needs no copy.
        if (section < 0 || section == first && getChildAt(0).getTop() >= 0) {
            return;
        }
        // Section rows share one view type, so the last drawn one is bound again.
        pinnedView = adapter.getView(section, pinnedView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinnedView.draw(canvas);
        canvas.restore();
    }

    /** The adapter of a PinnedSectionListView: which rows are section rows. */
    public interface SectionAdapter {
        boolean isItemPinned(int position);
    }
}
