/*
 * Turns a stored Plugin record into a PluginInfo, choosing the type from its description.
 */
package com.torrorio.httpcanary.plugin;

import com.torrorio.httpcanary.db.Plugin;

public final class PluginFactory implements PluginMapper<PluginInfo> {

    @Override
    public final PluginInfo map(final Plugin plugin) {
        String des = plugin.getDescription();
        PluginInfo result;
        // A description beginning with "http", including "https", yields RemotePluginInfo; a null
        // description throws NullPointerException here.
        if (des.startsWith("http")) {
            result = new com.torrorio.httpcanary.plugin.info.RemotePluginInfo(
                plugin.getName(), plugin.getPluginId(), des);
        } else {
            result = new com.torrorio.httpcanary.plugin.info.PluginDescriptor(
                    plugin.getName(), plugin.getPluginId(), des);
        }
        return result;
    }

}
