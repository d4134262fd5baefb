/*
 * Builds a PluginInfo from a stored Plugin record by reflection. It loads the class named by
 * getImplementation() and calls its one-String constructor with the plugin id.
 */
package com.torrorio.httpcanary.plugin.experiment;

import com.torrorio.httpcanary.db.Plugin;
import com.torrorio.httpcanary.plugin.PluginInfo;
import com.torrorio.httpcanary.plugin.PluginMapper;
import com.torrorio.httpcanary.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class PluginFactory implements PluginMapper<PluginInfo> {

    @Override
    public final PluginInfo map(Plugin plugin) {
        PluginInfo info;
        try {
            Class<?> clazz = Class.forName(plugin.getImplementation());
            final Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
            // setAccessible lets constructors that are not public be used as well.
            constructor.setAccessible(true);
            info = (PluginInfo) constructor.newInstance(plugin.getPluginId());
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException
                | NoSuchMethodException | InvocationTargetException e) {
            // Any of these reflective failures yields null after logging the plugin name, so
            // callers must handle a null result.
            info = null;
            Logger.info("Can not create plugin impl: " + plugin.getName());
        }
        return info;
    }
}
