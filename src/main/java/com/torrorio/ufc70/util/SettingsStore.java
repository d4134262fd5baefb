package com.torrorio.ufc70.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preference file. Writes are chained and take effect on apply() or commit().
 */
public final class SettingsStore {

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private SettingsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SettingsStore of(Context context, String name) {
        return new SettingsStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /** Returns null when the key is not set. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public SettingsStore putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    public SettingsStore putInt(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    public SettingsStore putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public SettingsStore remove(String key) {
        edit().remove(key);
        return this;
    }

    public void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    public boolean commit() {
        boolean done = editor == null || editor.commit();
        editor = null;
        return done;
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
