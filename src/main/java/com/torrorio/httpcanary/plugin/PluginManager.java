package com.torrorio.httpcanary.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plugins that are on, which the interceptors read when a connection starts.
 */
public final class PluginManager {

    private final List<PluginInfo> plugins = new CopyOnWriteArrayList<>();

    private PluginManager() {
    }

    public static final class Holder {

        private static final PluginManager INSTANCE = new PluginManager();

        public static PluginManager get() {
            return INSTANCE;
        }

        public static PluginManager getInstance() {
            return INSTANCE;
        }
    }

    /** A copy, in the order the plugins were turned on. */
    public List<PluginInfo> getPlugins() {
        return new ArrayList<>(plugins);
    }

}
