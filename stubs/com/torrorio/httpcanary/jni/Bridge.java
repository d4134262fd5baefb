/*
 * Stand-in for the app's native library (its .so is not available): a plain class with only the
 * members the code calls directly. It does no native work.
 */
package com.torrorio.httpcanary.jni;

import android.content.Context;

public final class Bridge {

    private Bridge() {
    }

    /** Called once the splash has moved on. */
    public static void c() {
    }

    public static Bridge random() {
        return new Bridge();
    }

    /** Called by the side menu, which drops the result. */
    public Object z(Context context) {
        return null;
    }
}
