package com.torrorio.httpcanary.args;

import android.os.Bundle;

/**
 * Event logging hooks; both methods do nothing.
 */
public final class Analytics {

    /**
     * Callers may pass null names or bundles, since neither overload reads its arguments.
     */
    public static void logEvent(String eventName) {
        // no-op
    }

    public static void logEvent(String eventName, Bundle bundle) {
        // no-op
    }
}
