/*
 * List view that tracks a checked state across its Checkable2 descendants and lets that state
 * intercept clicks and scrolling. Item click listeners are wrapped so that a click made while any
 * descendant is checked clears every check instead of reaching the listener. The scroll listener
 * installed in the constructor clears all checks when scrolling starts. One recursive walk over
 * the view tree serves both the check test and the reset, while onOpen and onClose toggle whether
 * parents may intercept touches.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class SelectionListView extends ListView implements OnItemClickListener, StateListener {

    public SelectionListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Passing null still installs the wrapping scroll listener, so clearing on scroll start
        // works even if no caller ever sets one.
        setOnScrollListener(null);
    }

    @Override
    public final void onOpen() {
        requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public final void onItemClick(View view, int position) {
        // Goes through ListView's click handling, which ends at the wrapped listener, so the
        // selection reset in handleItemClick applies to these calls too.
        performItemClick(view, position, getItemIdAtPosition(position));
    }

    @Override
    public final void onClose() {
        requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Depth-first over the whole subtree. ViewGroups are only descended into, so a view that is
     * both a ViewGroup and Checkable2 is never set itself.
     */
    private void setSelectedRecursive(View view, boolean checked) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                setSelectedRecursive(((ViewGroup) view).getChildAt(i), checked);
            }
        } else if (view instanceof Checkable2) {
            ((Checkable2) view).setChecked(checked);
        }
    }

    // A click while any item is checked only resets the selection instead of reaching the listener.
    private void handleItemClick(OnItemClickListener listener,
                                 AdapterView<?> parent, View view, int position, long id) {
        if (hasSelectedRecursive(this)) {
            setSelectedRecursive(this, false);
        } else if (listener != null) {
            listener.onItemClick(parent, view, position ,id);
        }
    }

    /**
     * Stops at the first checked descendant. Empty groups and views that are not Checkable2 count
     * as unchecked.
     */
    private boolean hasSelectedRecursive(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                if (hasSelectedRecursive(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        } else if (view instanceof Checkable2) {
            return ((Checkable2) view).isChecked();
        }
        return false;
    }

    /**
     * Marks every descendant checked only when at least one already is, and returns whether it
     * did. With nothing checked it changes nothing and returns false.
     */
    public final boolean trySetSelected() {
        if (hasSelectedRecursive(this)) {
            setSelectedRecursive(this, true);
            return true;
        }
        return false;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Wraps even a null listener, so the reset on click still runs when no listener is given.
        super.setOnItemClickListener((parent ,view, position, id) ->
                handleItemClick(listener, parent, view, position, id));
    }

    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change to touch scrolling or flinging clears all checks. Returning to idle
                // leaves them as they are.
                if (scrollState != SCROLL_STATE_IDLE) {
                    setSelectedRecursive(SelectionListView.this, false);
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }
}
