package com.torrorio.httpcanary;

/**
 * The app's hidden strings pass through here. Nothing is decoded: each value is returned as it is.
 */
public final class StringDecryptor {

    private StringDecryptor() {
    }

    public static String decrypt(String value) {
        return value;
    }
}
