/*
 * Receives tap notifications and scroll notifications that carry two float values.
 */
package com.torrorio.httpcanary.widget;

public interface GestureCallback {
    void onTap();
    void onScroll(float x, float y);
}
