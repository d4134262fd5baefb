package com.torrorio.httpcanary.ext;

/**
 * The app's own senders of replayed requests, recorded as the "app" of what they send. Each has a
 * uid no real app has, sent with the request so capture can tell it.
 */
public enum SpecialApp {

    URL("special.url", -2), CURL("special.curl", -3), REPEAT("special.repeat", -4), COMPOSE("special.compose", -5);

    private final String app;
    private final int uid;

    SpecialApp(String app, int uid) {
        this.app = app;
        this.uid = uid;
    }

    public String getApp() {
        return app;
    }

    public static boolean contains(int uid) {
        for (SpecialApp special : values()) {
            if (special.uid == uid) {
                return true;
            }
        }
        return false;
    }

    /** The uid of the special app of that name; -1 for any other. */
    public static int findUidByApp(String app) {
        for (SpecialApp special : values()) {
            if (special.app.equals(app)) {
                return special.uid;
            }
        }
        return -1;
    }
}
