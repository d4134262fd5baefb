package com.torrorio.httpcanary.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrorio.httpcanary.db.Plugin;
import com.torrorio.httpcanary.model.ExperimentPlugin;
import com.torrorio.httpcanary.plugin.experiment.VideoDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Stored plugins come on when enabled and free; paid ones stay off. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    private static Plugin experiment(String id, int audience) {
        ExperimentPlugin o = new ExperimentPlugin();
        o.id = id;
        o.name = id;
        o.audience = audience;
        o.implementation = VideoDownloader.class.getName();
        return Plugin.createExperimentPlugin(o);
    }

    @Test
    public void onlyEnabledFreePluginsAreMade() {
        PluginManager manager = PluginManager.Holder.get();
        manager.add(experiment("free", Plugin.AUDIENCE_FREE));
        manager.add(experiment("trial", Plugin.AUDIENCE_FREE_TRIAL));
        manager.add(experiment("paid", Plugin.AUDIENCE_PREMIUM));
        List<PluginInfo> plugins = manager.getPlugins();
        assertEquals(1, plugins.size());
        assertTrue(plugins.get(0) instanceof VideoDownloader);
        assertEquals("free", plugins.get(0).id());
    }
}
