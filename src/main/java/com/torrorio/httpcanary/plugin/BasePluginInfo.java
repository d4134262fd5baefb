package com.torrorio.httpcanary.plugin;

/**
 * What every plugin is known by.
 */
public interface BasePluginInfo {
}
