/*
 * Adds a plugin's id and name to BasePluginInfo.
 */
package com.torrorio.httpcanary.plugin;

public interface PluginInfo extends BasePluginInfo {

    String id();

    String name();

}
