package com.torrorio.httpcanary.utils;

import java.util.regex.Pattern;

/**
 * Checks for host names and IPv4 addresses typed by the user.
 */
public final class HostUtils {

    private static final String OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
    private static final Pattern IP = Pattern.compile(OCTET + "(\\." + OCTET + "){3}");
    private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?";
    /** Dot-separated labels, the last one not all digits, 253 characters at most. */
    private static final Pattern HOST = Pattern.compile("(?=.{1,253}$)(" + LABEL + "\\.)*(?![0-9]+$)" + LABEL);

    private HostUtils() {
    }

    /** A dotted IPv4 address such as 192.168.0.1. */
    public static boolean isValidIp(String text) {
        return text != null && IP.matcher(text).matches();
    }

    /** A host name such as example.com or localhost; IP addresses are not host names. */
    public static boolean isValidHost(String text) {
        return text != null && HOST.matcher(text).matches();
    }
}
