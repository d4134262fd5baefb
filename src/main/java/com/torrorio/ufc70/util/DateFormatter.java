package com.torrorio.ufc70.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    private DateFormatter() {
    }

    /** Formats the time in milliseconds with the SimpleDateFormat pattern, in the local zone. */
    public static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }
}
