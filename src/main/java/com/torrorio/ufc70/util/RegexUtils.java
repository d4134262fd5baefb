package com.torrorio.ufc70.util;

import java.util.regex.Pattern;

public final class RegexUtils {

    private RegexUtils() {
    }

    /** True when the whole text matches the regular expression. */
    public static boolean matches(String text, String regex) {
        return text != null && Pattern.matches(regex, text);
    }
}
