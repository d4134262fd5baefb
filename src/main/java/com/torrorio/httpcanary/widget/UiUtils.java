/*
 * Small UI helpers: one makes icons visible in overflow menus, the other attaches a touch listener
 * that reports only confirmed single taps.
 */
package com.torrorio.httpcanary.widget;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GestureDetectorCompat;

import com.torrorio.httpcanary.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class UiUtils {

  @SuppressLint("RestrictedApi")
  public static void showOptionalIcons(Menu menu) {
    // The androidx MenuBuilder is called directly. Another class with the same simple name is
    // reached through reflection, and any failure there is only logged.
    if (menu instanceof MenuBuilder) {
      ((MenuBuilder) menu).setOptionalIconsVisible(true);
    } else if (menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
      try {
        Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
        m.setAccessible(true);
        m.invoke(menu, true);
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
        Logger.error(e);
      }
    }
  }

  public static void setSingleTapListener(View v, View.OnClickListener listener) {
    // This replaces any touch listener already set on v.
    v.setOnTouchListener(new View.OnTouchListener() {
      private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(v.getContext(),
          new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
              // A view that does not consume the down itself would otherwise get no further events.
              return !v.isClickable() && !v.isLongClickable();
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
              listener.onClick(v);
              return true;
            }
          });
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View view, MotionEvent event) {
        // When the detector does not consume an event, the view's own touch handling still runs.
        return gestureDetector.onTouchEvent(event);
      }
    });
  }
}
