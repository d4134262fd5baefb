/*
 * Hands buildInterceptors to the superclass constructor; it wraps each NamedPlugin that
 * PluginManager holds in a ufc7b. createFactory returns the private constructor as a ufc7e.
 */
package com.torrorio.httpcanary.plugin;

import com.github.megatronking.netbare.http.ufc7e;
import com.torrorio.ufc70.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PluginInterceptorFactory extends com.github.megatronking.netbare.http.ufc70_2 {

    private PluginInterceptorFactory() {
        super(PluginInterceptorFactory::buildInterceptors);
    }

    public static ufc7e createFactory() {
        return (ufc7e) PluginInterceptorFactory::new;
    }

    private static List buildInterceptors() {
        List interceptors = new ArrayList<>();
        List<PluginInfo> plugins = PluginManager.Holder.get().getPlugins();
        if (!CollectionUtils.isEmpty(plugins)) {
            // Reverses the list returned by getPlugins in place, so plugins [A, B, C] give
            // interceptors for C, B, A. Entries that are not NamedPlugin are skipped.
            Collections.reverse(plugins);
            for (PluginInfo pluginInfo : plugins) {
                if (pluginInfo instanceof NamedPlugin) {
                    interceptors.add(new com.github.megatronking.netbare.http.ufc7b((NamedPlugin) pluginInfo));
                }
            }
        }
        return interceptors;
    }

}
