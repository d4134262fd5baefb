package com.torrorio.ufc70.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Base64Util {

    private Base64Util() {
    }

    /** Standard Base64 on one line. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Base64 of the text's UTF-8 bytes. */
    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }
}
