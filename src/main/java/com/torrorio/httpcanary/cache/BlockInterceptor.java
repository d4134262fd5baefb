package com.torrorio.httpcanary.cache;

import android.text.TextUtils;

import com.github.megatronking.netbare.ufc71.ufc70_2;
import com.github.megatronking.netbare.ufc71.ufc71_2;
import com.github.megatronking.netbare.ufc71.ufc7c;
import com.github.megatronking.netbare.ufc71.ufc7e;
import com.github.megatronking.netbare.ufc71.ufc7f;
import com.github.megatronking.netbare.ufc71.ufc81;
import com.github.megatronking.netbare.ufc71.ufc82;
import com.github.megatronking.netbare.ufc71.ufc83;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.SettingsStore;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ext.SpecialApp;
import com.torrorio.httpcanary.plugin.PluginInfo;
import com.torrorio.httpcanary.plugin.PluginManager;
import com.torrorio.httpcanary.plugin.info.PluginDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocks requests and responses, either all of them by settings or those
 * matching the hosts given by block plugins.
 */
public final class BlockInterceptor implements ufc7e {

  private final Capture capture;

  private final boolean blockRequests;
  private final boolean blockResponses;
  private List<String> requestBlockList;
  private List<String> responseBlockList;

  /**
   * Settings and plugin lists are read once here, so later changes only reach instances built
   * afterwards.
   */
  private BlockInterceptor() {
    SettingsStore preferences = AppConfig.getPreferences();
    blockRequests = preferences.getBoolean("settings_block_request", false);
    blockResponses = preferences.getBoolean("settings_block_response", false);
    capture = Capture.getInstance();

    requestBlockList = new ArrayList<>();
    responseBlockList = new ArrayList<>();
    List<PluginInfo> pluginInfos = PluginManager.Holder.get().getPlugins();
    if (!CollectionUtils.isEmpty(pluginInfos)) {
      for (PluginInfo pluginInfo : pluginInfos) {
        // Only PluginDescriptor plugins with a non-null extra count; the id prefix picks the list.
        if (pluginInfo instanceof PluginDescriptor) {
          String extra = ((PluginDescriptor) pluginInfo).pluginExtra;
          if (extra == null) {
            continue;
          }
          if (pluginInfo.id().startsWith("block.request.")) {
            requestBlockList.add(extra);
          }
          if (pluginInfo.id().startsWith("block.response.")) {
            responseBlockList.add(extra);
          }
        }
      }
    }
  }

  /**
   * Each call of the returned constructor reference builds a fresh instance, re-reading settings
   * and plugins.
   */
  public static ufc7f create() {
    return BlockInterceptor::new;
  }

  @Override
  public void ﱰ(ufc70_2 event, ufc7c chain) {
    ufc82 httpRequest = (ufc82) event;
    ufc81 __httpRequest = (ufc81) chain;

    String domain = httpRequest.ﱱ.ﱳ();
    String ip = httpRequest.ﱱ.ﱴ();
    // The global setting blocks everything; otherwise a list entry must equal the domain or ip
    // exactly, with no wildcards. Entries are never null, so a null domain or ip never matches.
    boolean blocked = blockRequests || requestBlockList.stream()
      .anyMatch(e -> TextUtils.equals(e, domain) || TextUtils.equals(e, ip));
    // Events whose ﱲ() is in SpecialApp are exempt, even from the global setting.
    if (blocked && !SpecialApp.contains(httpRequest.ﱱ.ﱲ())) {
      // A blocked event is recorded and returns before httpRequest.ﱱ(__httpRequest), which only
      // unblocked events reach.
      capture.recordBlocked(httpRequest.ﱱ.ﱰ());
      return;
    } else {
      httpRequest.ﱱ(__httpRequest);
    }
  }

  @Override
  public void ﱰ(ufc71_2 event, ufc7c chain) {
    ufc83 httpResponse = (ufc83) event;
    ufc81 __httpResponse = (ufc81) chain;

    String domain = httpResponse.ﱱ.ﱳ();
    String ip = httpResponse.ﱱ.ﱴ();
    // Same rule as for requests, using the response setting and list.
    boolean blocked = blockResponses || responseBlockList.stream()
      .anyMatch(e -> TextUtils.equals(e, domain) || TextUtils.equals(e, ip));
    if (blocked && !SpecialApp.contains(httpResponse.ﱱ.ﱲ())) {
      capture.recordBlocked(httpResponse.ﱱ.ﱰ());
      return;
    } else {
      httpResponse.ﱱ(__httpResponse);
    }
  }

  /**
   * Nothing to release here; the lists live as long as the instance.
   */
  @Override
  public void ﱰ(ufc84 httpRequest) {

  }

  @Override
  public void ﱰ(ufc85 httpResponse) {

  }
}
