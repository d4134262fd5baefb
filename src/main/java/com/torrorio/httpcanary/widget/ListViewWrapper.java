/*
 * Forwards each SwipeableCollection call to one wrapped ListView, so swipe handling can read
 * positions, children, width and screen location through one interface.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/** Adapts a ListView to SwipeableCollection. */
public final class ListViewWrapper implements SwipeableCollection {
    private final ListView listView;

    public ListViewWrapper(ListView listView) {
        this.listView = listView;
    }

    @Override
    public final int getPositionForView(View targetView) {
        return listView.getPositionForView(targetView);
    }

    @Override
    public final Context getContext() {
        return listView.getContext();
    }

    @Override
    public final View getChildAt(int i) {
        return listView.getChildAt(i);
    }

    @Override
    public final void dispatchTouchEvent(MotionEvent motionEvent) {
        // Calls the list's own onTouchEvent, so the event bypasses dispatch to child views and
        // interception.
        listView.onTouchEvent(motionEvent);
    }

    @Override
    public final void getLocationOnScreen(int[] location) {
        listView.getLocationOnScreen(location);
    }

    @Override
    public final int getWidth() {
        return listView.getWidth();
    }

    @Override
    public final int getChildCount() {
        return listView.getChildCount();
    }

    @Override
    public final void cancelChildTouches() {
        // Asks the list and its ancestors not to intercept touch events for the rest of the
        // current gesture.
        listView.requestDisallowInterceptTouchEvent(true);
    }
}
