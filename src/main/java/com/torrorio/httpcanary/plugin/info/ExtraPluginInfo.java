package com.torrorio.httpcanary.plugin.info;

import com.torrorio.httpcanary.plugin.PluginInfo;

/**
 * A stored plugin that is data, not code: its name, id and the extra text it acts on (a host,
 * or a URL for a remote one).
 */
public abstract class ExtraPluginInfo implements PluginInfo {

    private final String name;
    private final String id;
    public final String pluginExtra;

    ExtraPluginInfo(String name, String id, String pluginExtra) {
        this.name = name;
        this.id = id;
        this.pluginExtra = pluginExtra;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String name() {
        return name;
    }
}
