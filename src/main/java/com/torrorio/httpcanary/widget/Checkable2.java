/*
 * Contract for views whose checked state can be set and read.
 */
package com.torrorio.httpcanary.widget;

public interface Checkable2 {
    void setChecked(boolean action);
    boolean isChecked();
}
