/*
 * Maps a stored Plugin to a runnable HttpStaticInjectPlugin by looking up injector rows with the
 * same name. It returns null when none exists, and uses the first row when several do.
 */
package com.torrorio.httpcanary.plugin.injector;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.db.HttpStaticInjector;
import com.torrorio.httpcanary.db.HttpStaticInjectorDao;
import com.torrorio.httpcanary.db.Plugin;
import com.torrorio.httpcanary.plugin.PluginInfo;
import com.torrorio.httpcanary.plugin.PluginMapper;
import com.torrorio.ufc70.util.CollectionUtils;

import java.util.List;

/**
 * The plugin mapper of {@link HttpStaticInjector}.
 */
public final class InjectorPluginMapper implements PluginMapper {

  /**
   * Fetched once in the constructor, so App.getInstance().daoSession must already be set when the
   * mapper is created.
   */
  private HttpStaticInjectorDao daoHolder;

  public InjectorPluginMapper() {
    App app = App.getInstance();
    daoHolder = app.daoSession.getHttpStaticInjectorDao();
  }

  @Override
  public final PluginInfo map(Plugin plugin) {
    List<HttpStaticInjector> list = daoHolder.queryBuilder()
        .where(HttpStaticInjectorDao.Properties.Name
            .eq(plugin.getName()))
        .build()
        .list();
    if (CollectionUtils.isEmpty(list)) {
      return null;
    }
    // Only the first row in query order is used, even if others share the name.
    return new HttpStaticInjectPlugin(plugin.getPluginId(), list.get(0));
  }
}
