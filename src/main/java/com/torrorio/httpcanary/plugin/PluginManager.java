package com.torrorio.httpcanary.plugin;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.db.Plugin;
import com.torrorio.httpcanary.plugin.injector.InjectorPluginConsumer;
import com.torrorio.httpcanary.plugin.injector.InjectorPluginMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The plugins that are on: the enabled free plugins stored in the database, each made once (rewrite
 * plugins from their stored injectors), which the interceptors read when a connection starts.
 */
public final class PluginManager {

    private final PluginMapper<PluginInfo> infoMapper = new PluginFactory();
    private final PluginMapper<PluginInfo> experimentMapper = new com.torrorio.httpcanary.plugin.experiment.PluginFactory();
    private final PluginConsumer removedConsumer = new InjectorPluginConsumer();
    private List<PluginInfo> plugins;

    private PluginManager() {
    }

    public static final class Holder {

        private static final PluginManager INSTANCE = new PluginManager();

        public static PluginManager get() {
            return INSTANCE;
        }
    }

    /** A copy, in stored order. */
    public synchronized List<PluginInfo> getPlugins() {
        if (plugins == null) {
            plugins = new ArrayList<>();
            for (Plugin plugin : App.getInstance().daoSession.getPluginDao().loadAll()) {
                load(plugin);
            }
        }
        return new ArrayList<>(plugins);
    }

    /** Stores a new plugin and turns it on. */
    public synchronized void add(Plugin plugin) {
        App.getInstance().daoSession.getPluginDao().insert(plugin);
        if (plugins != null) {
            load(plugin);
        }
    }

    /** Deletes a stored plugin with what it keeps beside it (a rewrite plugin's injectors) and turns it off. */
    public synchronized void remove(Plugin plugin) {
        App.getInstance().daoSession.getPluginDao().delete(plugin);
        removedConsumer.accept(plugin);
        if (plugins != null) {
            plugins.removeIf(info -> Objects.equals(info.id(), plugin.getPluginId()));
        }
    }

    /** Paid plugins stay off: this build holds no licence. */
    private void load(Plugin plugin) {
        if (plugin.getStatus() != Plugin.STATUS_ENABLED || plugin.getAudience() != Plugin.AUDIENCE_FREE) {
            return;
        }
        // A rewrite plugin is made from its stored injector, found by the plugin's name.
        PluginInfo info = (plugin.getType() == Plugin.TYPE_EXPERIMENT ? experimentMapper
                : plugin.getType() == Plugin.TYPE_REWRITE ? new InjectorPluginMapper() : infoMapper).map(plugin);
        if (info != null) {
            plugins.add(info);
        }
    }
}
