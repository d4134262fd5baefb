package com.torrorio.httpcanary.plugin.info;

/**
 * A stored plugin whose extra is a URL.
 */
public final class RemotePluginInfo extends ExtraPluginInfo {

    public RemotePluginInfo(String name, String id, String url) {
        super(name, id, url);
    }
}
