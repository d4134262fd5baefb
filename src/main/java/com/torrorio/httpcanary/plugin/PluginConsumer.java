/*
 * Callback that receives one stored Plugin record per call to accept.
 */
package com.torrorio.httpcanary.plugin;

import com.torrorio.httpcanary.db.Plugin;

public interface PluginConsumer {

    void accept(Plugin plugin);

}
