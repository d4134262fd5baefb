/*
 * Gates logging on the static enabled flag, which starts false; only error produces output,
 * through Log.wtf under the HttpCanary tag, and the other methods write nothing.
 */
package com.torrorio.httpcanary.utils;

import android.util.Log;

public final class Logger {

    private static final String TAG = "HttpCanary";
    private static boolean enabled = false;

    public static void debug(String msg) {
        if (enabled && msg == null) {}
    }

    public static void error(Throwable t) {
        if (enabled && t != null) {
            Log.wtf(TAG, t);
        }
    }

    public static void info(String msg) {
        if (enabled && msg == null) {}
    }

    public static void warn(String msg) {
        if (enabled && msg == null) {}
    }
}
