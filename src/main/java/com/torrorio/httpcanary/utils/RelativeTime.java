/*
 * Turns a millisecond timestamp into a short label whose form depends on how old it is.
 */
package com.torrorio.httpcanary.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.torrorio.ufc70.util.DateFormatter;
import com.torrorio.httpcanary.R;

public final class RelativeTime {

    public static String formatRelativeTime(Context context, long time) {
        long current = System.currentTimeMillis();

        long delta = current - time;
        // Up to one hour old, including future times whose delta is negative, shows the clock
        // time.
        if (delta <= DateUtils.HOUR_IN_MILLIS) {
            return DateFormatter.format("HH:mm:ss", time);
        } else if (delta <= DateUtils.DAY_IN_MILLIS) {
            // Whole hours, rounded down: a delta of 150 minutes gives 2.
            int hours = (int) (delta / DateUtils.HOUR_IN_MILLIS);
            return String.format(context.getString(R.string.capture_hours_format), hours);
        } else if (delta <= DateUtils.WEEK_IN_MILLIS) {
            int days = (int) (delta / DateUtils.DAY_IN_MILLIS);
            return String.format(context.getString(R.string.capture_days_format), days);
        }

        // Anything older than a week uses the localized short date format.
        return DateFormatter.format(context.getString(R.string.short_date_time_format), time);
    }
}
