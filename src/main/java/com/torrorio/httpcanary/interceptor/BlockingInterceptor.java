/*
 * Decides, for each HTTP request and response, whether to pass it along the chain or record it as
 * blocked. Rules are read once per instance, in the constructor. They come from two global
 * switches in the settings store and from the extra strings of plugins whose ids start with
 * "block.request." or "block.response.". A blocked packet is handed to capture.recordBlocked
 * instead of being forwarded, unless SpecialApp.contains accepts the packet's ﱲ() value. The ufc84
 * and ufc85 callbacks do nothing.
 */
package com.torrorio.httpcanary.interceptor;

import android.net.Uri;
import android.text.TextUtils;

import com.github.megatronking.netbare.http.ufc7d;
import com.github.megatronking.netbare.http.ufc7e;
import com.github.megatronking.netbare.http.ufc87;
import com.github.megatronking.netbare.http.ufc89;
import com.github.megatronking.netbare.ufc71.ufc7c;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ext.SpecialApp;
import com.torrorio.httpcanary.plugin.PluginInfo;
import com.torrorio.httpcanary.plugin.PluginManager;
import com.torrorio.httpcanary.plugin.info.ExtraPluginInfo;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public final class BlockingInterceptor implements ufc7d {

    /**
     * When true, every request (or response) is blocked, and the URL lists are not consulted.
     */
    private final boolean blockRequests;
    private final boolean blockResponses;
    private final Capture capture;

    private List<String> requestBlockUrls;
    private List<String> responseBlockUrls;

    /**
     * Instances come only from factory(), so each one snapshots the settings and the plugin list
     * at creation time. Later changes need a new instance.
     */
    private BlockingInterceptor() {
        SettingsStore settings = AppConfig.getPreferences();
        blockRequests = settings.getBoolean("settings_block_request", false);
        blockResponses = settings.getBoolean("settings_block_response", false);
        capture = Capture.getInstance();
        requestBlockUrls = new ArrayList<>();
        responseBlockUrls = new ArrayList<>();

        List<PluginInfo> pluginInfos = PluginManager.Holder.get().getPlugins();
        if (!CollectionUtils.isEmpty(pluginInfos)) {
            for (PluginInfo pluginInfo : pluginInfos) {
                if (pluginInfo instanceof ExtraPluginInfo) {
                    ExtraPluginInfo info = (ExtraPluginInfo) pluginInfo;
                    String extra = info.pluginExtra;
                    // Plugins without an extra string add no rule. The extra must equal a URL with
                    // its query removed for a match.
                    if (extra != null) {
                        if (pluginInfo.id().startsWith("block.request.")) {
                            requestBlockUrls.add(extra);
                        }
                        if (pluginInfo.id().startsWith("block.response.")) {
                            responseBlockUrls.add(extra);
                        }
                    }
                }
            }
        }
    }

    public static ufc7e factory() {
        // Each call of the returned factory runs the constructor again, rereading settings and
        // plugins.
        return BlockingInterceptor::new;
    }

    @Override
    public void ﱰ(com.github.megatronking.netbare.ufc71.ufc70_2 chain, ufc7c packet) {
        ufc87 inbound = (ufc87) chain;
        com.github.megatronking.netbare.http.packet.ufc71_2 httpRequest = (com.github.megatronking.netbare.http.packet.ufc71_2) packet;

        String url = inbound.ﱰ().ﱸ();
        boolean block = blockRequests;
        if (!block) {
            // Block rules are matched against the URL without its query
            String baseUrl = Uri.parse(url).buildUpon().clearQuery().toString();
            for (String requestBlockUrl : requestBlockUrls) {
                if (TextUtils.equals(requestBlockUrl, baseUrl)) {
                    block = true;
                    break;
                }
            }
        }
        // In the blocked case the packet is never passed to inbound.ﱰ, so it does not continue
        // along the chain.
        if (block && !SpecialApp.contains(inbound.ﱰ().ﱲ())) {
            capture.recordBlocked(inbound.ﱰ().ﱰ());
        } else {
            inbound.ﱰ(httpRequest);
        }
    }

    @Override
    public void ﱰ(com.github.megatronking.netbare.ufc71.ufc71_2 chain, ufc7c packet) {
        ufc89 inbound = (ufc89) chain;
        com.github.megatronking.netbare.http.packet.ufc71_2 response = (com.github.megatronking.netbare.http.packet.ufc71_2) packet;

        // Same flow as the request side, but it uses the ﱷ() value and the response list.
        String url = inbound.ﱰ().ﱷ();
        boolean block = blockResponses;
        if (!block) {
            String baseUrl = Uri.parse(url).buildUpon().clearQuery().toString();
            for (String requestBlockUrl : responseBlockUrls) {
                if (TextUtils.equals(requestBlockUrl, baseUrl)) {
                    block = true;
                    break;
                }
            }
        }
        if (block && !SpecialApp.contains(inbound.ﱰ().ﱲ())) {
            capture.recordBlocked(inbound.ﱰ().ﱰ());
        } else {
            inbound.ﱰ(response);
        }
    }

    @Override
    public void ﱰ(ufc84 chain) {
        // Do nothing
    }

    @Override
    public void ﱰ(ufc85 chain) {
        // Do nothing
    }
}
