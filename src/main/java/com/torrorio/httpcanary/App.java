package com.torrorio.httpcanary;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;

/**
 * The application: holds the state that the whole app shares.
 */
public class App extends Application {

    private static App instance;
    private static final Engine engine = new Engine();
    private static final Gson gson = new Gson();

    public static App getInstance() {
        return instance;
    }

    public static Engine getEngine() {
        return engine;
    }

    /** The Gson that reads and writes the app's stored JSON. */
    public static Gson getSharedState() {
        return gson;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Tokens and the update check.
     */
    public static final class Engine {

        /** No licence token is issued to this build. */
        public String getPrimaryToken() {
            return null;
        }

        public String getSecondaryToken() {
            return null;
        }

        public void checkUpdate(Context context) {
        }
    }
}
