package com.torrorio.httpcanary.plugin.info;

/**
 * A stored plugin whose extra is a host or IP.
 */
public final class PluginDescriptor extends ExtraPluginInfo {

    public PluginDescriptor(String name, String id, String extra) {
        super(name, id, extra);
    }
}
