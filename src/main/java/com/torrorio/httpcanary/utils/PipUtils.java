/*
 * Decides whether picture-in-picture can be used: isPipEnabled needs device support on API 26 or
 * later, the settings_window_mode preference and an allowed app-op, checked in that order so later
 * checks are skipped once one fails.
 */
package com.torrorio.httpcanary.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.torrorio.httpcanary.config.AppConfig;

public final class PipUtils {

    public static boolean isPipSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    public static boolean isPipEnabled(Context context) {
        // An unset preference counts as on.
        return isPipSupported(context)
                && AppConfig.getPreferences().getBoolean("settings_window_mode", true)
                && hasPipPermission(context);
    }

    public static boolean hasPipPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only MODE_ALLOWED counts; MODE_DEFAULT or MODE_IGNORED gives false.
            return appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    android.os.Process.myUid(),
                    context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }

        // Below API 26 this op string is unavailable, so the permission is reported as missing.
        return false;
    }
}
