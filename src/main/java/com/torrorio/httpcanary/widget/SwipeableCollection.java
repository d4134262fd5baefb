/*
 * Exposes the view operations the swipe-dismiss listener needs, so any list-like widget can supply
 * children, positions, geometry and touch dispatch.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public interface SwipeableCollection {

  Context getContext();

  View getChildAt(int index);

  int getPositionForView(View view);

  void dispatchTouchEvent(MotionEvent event);

  void cancelChildTouches();

  int getChildCount();

  void getLocationOnScreen(int[] location);

  int getWidth();

}
