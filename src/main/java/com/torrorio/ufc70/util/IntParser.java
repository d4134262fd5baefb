package com.torrorio.ufc70.util;

/**
 * Parses numbers typed by users or read from files, with a fallback instead of an exception.
 */
public final class IntParser {

    private IntParser() {
    }

    /** The decimal int in the text (surrounding spaces allowed), or the fallback. */
    public static int parseOrDefault(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The decimal long in the text, or -1. */
    public static long parseLong(String text) {
        if (text == null) {
            return -1;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A number of seconds, fractions allowed (e.g. "2.5"), or 0. */
    public static float parseSeconds(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
