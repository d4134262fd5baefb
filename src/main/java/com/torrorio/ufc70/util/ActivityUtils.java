package com.torrorio.ufc70.util;

import android.app.Activity;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** True when the activity is gone or going: no UI should be shown for it any more. */
    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
