package com.torrorio.httpcanary.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.DaoSession;
import com.torrorio.httpcanary.db.HttpStaticInjector;
import com.torrorio.httpcanary.db.Plugin;
import com.torrorio.httpcanary.plugin.PluginManager;
import com.torrorio.httpcanary.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The plugin list, from the home menu, renames a stored rewrite plugin and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class PluginListScreenTest {

    @Test
    public void storedRewritePluginIsListedRenamedAndDeleted() {
        DaoSession db = App.getInstance().daoSession;
        HttpStaticInjector injector = new HttpStaticInjector();
        injector.setName("rule");
        db.getHttpStaticInjectorDao().insert(injector);
        Plugin plugin = Plugin.createStaticInjectorPlugin("rule", "Rewrites a.test");
        PluginManager.Holder.get().add(plugin);

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(home.get()).clickMenuItem(R.id.action_plugins);
        PluginListActivity plugins = Robolectric.buildActivity(PluginListActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        ListView list = plugins.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult rename = shadowOf(plugins).getNextStartedActivityForResult();
        RewritePluginRenameActivity renamer = Robolectric.buildActivity(RewritePluginRenameActivity.class,
                rename.intent).setup().get();
        RoboMenu menu = new RoboMenu(renamer);
        renamer.onCreateOptionsMenu(menu);
        ((EditText) renamer.findViewById(R.id.name)).setText("page rule");
        renamer.onOptionsItemSelected(menu.findItem(R.id.save));
        shadowOf(plugins).receiveResult(rename.intent, shadowOf(renamer).getResultCode(), null);
        assertEquals("page rule", ((Plugin) list.getAdapter().getItem(0)).getName());
        assertEquals("page rule", db.getHttpStaticInjectorDao().load(injector.getId()).getName());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertNull(db.getPluginDao().load(plugin.getId()));
        assertNull(db.getHttpStaticInjectorDao().load(injector.getId()));
        home.destroy();
    }
}
