/*
 * On API 22 and earlier, looks up the static sCached array of android.text.TextLine by reflection
 * once at class load; clear then sets every slot of that array to null so the cached objects are
 * released.
 */
package com.torrorio.httpcanary.utils;

import android.os.Build;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public final class TextLineCache {

    private static final String TEXT_LINE_CLASS = "android.text.TextLine";
    private static final String CACHE_FIELD_NAME = "sCached";
    private static Field cacheField;

    static {
        // On later versions cacheField stays null, so clear returns at once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Field tmp = null;
            try {
                Class<?> klass = Class.forName(TEXT_LINE_CLASS);
                tmp = klass.getDeclaredField(CACHE_FIELD_NAME);
                tmp.setAccessible(true);
            } catch (ClassNotFoundException | NoSuchFieldException ex) {
                Logger.error(ex);
            }
            // Stays null when the lookup failed, which also makes clear do nothing.
            cacheField = tmp;
        }
    }

    public static void clear() {
        if (cacheField == null) {
            return;
        }

        Object cache = null;
        try {
            // The field is static, so no instance is passed.
            cache = cacheField.get(null);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            Logger.error(e);
        }

        if (cache != null) {
            int length = Array.getLength(cache);
            for (int i = 0; i < length; ++i) {
                Array.set(cache, i, null);
            }
        }
    }
}
