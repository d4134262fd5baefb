package com.torrorio.httpcanary.capture;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.github.megatronking.netbare.http.ufc7e;
import com.github.megatronking.netbare.ufc71.ufc7f;
import com.github.megatronking.netbare.ufc7b.ufc74;
import com.torrorio.httpcanary.cache.BlockInterceptor;
import com.torrorio.httpcanary.cache.FileCacheWriter;
import com.torrorio.httpcanary.cache.TrafficNotifier;
import com.torrorio.httpcanary.interceptor.BlockingInterceptor;
import com.torrorio.httpcanary.interceptor.CaptureInterceptor;
import com.torrorio.httpcanary.interceptor.FileRecorder;
import com.torrorio.httpcanary.model.CaptureStopEvent;
import com.torrorio.httpcanary.plugin.NamedPlugin;
import com.torrorio.httpcanary.plugin.PluginInfo;
import com.torrorio.httpcanary.plugin.PluginInterceptorFactory;
import com.torrorio.httpcanary.plugin.PluginManager;
import com.torrorio.httpcanary.websocket.CacheWriter;
import com.torrorio.httpcanary.websocket.TrafficFilter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The capture service: while it runs, capture is active, the plugins are attached and the
 * interceptor chains of each layer are set up for the VPN. The VPN device is a stand-in here: it
 * opens no interface, so no connection reaches the chains. A CaptureStopEvent stops it.
 */
public class CaptureService extends Service {

    /** The chains a connection would pass, per layer. */
    List<ufc7f> gatewayInterceptors;
    List<ufc7e> httpInterceptors;
    List<ufc74> webSocketInterceptors;
    private List<PluginInfo> plugins;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (plugins == null) {
            Capture capture = Capture.getInstance();
            File dir = getExternalCacheDir();
            gatewayInterceptors = Arrays.asList(BlockInterceptor.create(),
                    TrafficNotifier.create(capture, id -> !capture.isFlagged(id)), FileCacheWriter.create(dir));
            httpInterceptors = Arrays.asList(BlockingInterceptor.factory(), CaptureInterceptor.factory(capture),
                    FileRecorder.factory(dir), PluginInterceptorFactory.createFactory());
            webSocketInterceptors = Arrays.asList(TrafficFilter.forCallback(capture), CacheWriter.forDirectory(dir));
            plugins = PluginManager.Holder.get().getPlugins();
            for (PluginInfo plugin : plugins) {
                if (plugin instanceof NamedPlugin) {
                    ((NamedPlugin) plugin).onAttached();
                }
            }
            capture.setActive(true);
            EventBus.getDefault().register(this);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (plugins != null) {
            EventBus.getDefault().unregister(this);
            Capture.getInstance().setActive(false);
            for (PluginInfo plugin : plugins) {
                if (plugin instanceof NamedPlugin) {
                    ((NamedPlugin) plugin).onDetached();
                }
            }
        }
        super.onDestroy();
    }

    @Subscribe
    public void onStopEvent(CaptureStopEvent event) {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
