/*
 * Converts a stored Plugin record into a PluginInfo of type M.
 */
package com.torrorio.httpcanary.plugin;

import com.torrorio.httpcanary.db.Plugin;

public interface PluginMapper<M extends PluginInfo> {

    M map(Plugin plugin);
}
