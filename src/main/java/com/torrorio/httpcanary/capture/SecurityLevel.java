package com.torrorio.httpcanary.capture;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * How far an app lets the capture read its HTTPS traffic, by whether it trusts the user-installed
 * root certificate: GREEN it does (it targets Android 6 or lower, or the device runs one), YELLOW
 * only if its debug build opts in, RED it trusts system certificates only.
 */
public enum SecurityLevel {
    GREEN, YELLOW, RED;

    /** The level of the installed package, or null when it is not installed. */
    public static SecurityLevel getLevel(Context context, String packageName) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || info.targetSdkVersion < Build.VERSION_CODES.N) {
            return GREEN;
        }
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? YELLOW : RED;
    }
}
