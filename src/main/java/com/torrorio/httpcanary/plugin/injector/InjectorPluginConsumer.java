/*
 * Handles Plugin objects by deleting every stored HttpStaticInjector whose name equals the
 * plugin's name, but only for plugins of type 1; other types are ignored.
 */
package com.torrorio.httpcanary.plugin.injector;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.db.HttpStaticInjector;
import com.torrorio.httpcanary.db.HttpStaticInjectorDao;
import com.torrorio.httpcanary.db.Plugin;
import com.torrorio.httpcanary.plugin.PluginConsumer;
import com.torrorio.ufc70.util.CollectionUtils;

import java.util.List;

public final class InjectorPluginConsumer implements PluginConsumer {
  @Override
  public final void accept(Plugin plugin) {
    // Only type 1 is handled here; any other value returns without touching the database.
    if (plugin.getType() != 1) {
      return;
    }
    /* Delete associated injector settings from local database */
    HttpStaticInjectorDao dao = App.getInstance().daoSession.getHttpStaticInjectorDao();
    List<HttpStaticInjector> list = dao.queryBuilder()
        .where(HttpStaticInjectorDao.Properties.Name.eq(plugin.getName()))
        .build().list();
    // When no rows match, the delete call is skipped.
    if (CollectionUtils.isEmpty(list)) {
      return;
    }
    // All matching rows are deleted in a single transaction, so several injectors that share a
    // name go together.
    dao.deleteInTx(list);
  }
}
