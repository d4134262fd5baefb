package com.torrorio.httpcanary.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.github.megatronking.netbare.http.ufc7b;
import com.github.megatronking.netbare.http.ufc8c;
import com.github.megatronking.netbare.http.ufc8d;
import com.github.megatronking.netbare.ip.Protocol;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc78.ufc71_2;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.DaoSession;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.HttpStaticInjectorDao;
import com.torrorio.httpcanary.db.Plugin;
import com.torrorio.httpcanary.db.PluginDao;
import com.torrorio.httpcanary.plugin.PluginInfo;
import com.torrorio.httpcanary.plugin.PluginManager;
import com.torrorio.httpcanary.plugin.injector.HttpStaticInjectPlugin;
import com.torrorio.httpcanary.plugin.injector.InjectorPluginMapper;
import com.torrorio.httpcanary.ui.editor.HttpEditorHeaderActivity;
import com.torrorio.httpcanary.ui.editor.HttpEditorQueryParameterActivity;
import com.torrorio.httpcanary.widget.SimulateListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/** A rewrite plugin made from a record through the plugin screens is stored, renamed and rewrites a matching reply. */
@RunWith(RobolectricTestRunner.class)
public class RewritePluginScreensTest {

    private static MenuItem item(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(id);
    }

    private static <T extends Activity> T typeName(Class<T> type, Intent intent, String name, int save) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        MenuItem item = item(screen, save);
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        screen.onOptionsItemSelected(item);
        return screen;
    }

    @Test
    public void pluginMadeFromARecordIsStoredRenamedAndRewritesTheReply() throws Exception {
        App app = App.getInstance();
        DaoSession db = app.daoSession;
        HttpCaptureRecord record = new HttpCaptureRecord();
        record.setSessionId("s1");
        record.setStatus(1);
        record.setUrl("http://a.test/page?x=1");
        record.setReqHeaders(Arrays.asList(new HttpCaptureRecord.Entry("Host", "a.test")));
        record.setResHeaders(Arrays.asList(new HttpCaptureRecord.Entry("Content-Type", "text/plain")));
        record.setCode(200);
        record.setMessage("OK");

        Activity name = typeName(RewritePluginNameActivity.class,
                new Intent(app, RewritePluginNameActivity.class).putExtra("record", record), "rule", R.id.next);
        RewritePluginCreateActivity create = Robolectric.buildActivity(RewritePluginCreateActivity.class,
                shadowOf(name).getNextStartedActivity()).setup().get();
        ResponseEditorFragment response = null;
        for (Fragment fragment : create.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResponseEditorFragment) {
                response = (ResponseEditorFragment) fragment;
            }
        }
        SimulateListView headers = response.headersEditor.findViewById(R.id.list);
        headers.getChildAt(headers.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(create).getNextStartedActivityForResult();
        HttpEditorHeaderActivity editor = Robolectric.buildActivity(HttpEditorHeaderActivity.class, edit.intent).setup().get();
        MenuItem save = item(editor, R.id.action_save);
        ((EditText) editor.findViewById(R.id.header_name)).setText("X-Served");
        ((EditText) editor.findViewById(R.id.header_value)).setText("rewritten");
        editor.onOptionsItemSelected(save);
        shadowOf(create).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        create.onOptionsItemSelected(item(create, R.id.mm_save));

        Plugin plugin = db.getPluginDao().queryBuilder().where(PluginDao.Properties.Name.eq("rule")).unique();
        assertEquals(Plugin.TYPE_REWRITE, plugin.getType());
        assertEquals("http://a.test/page", db.getHttpStaticInjectorDao().queryBuilder()
                .where(HttpStaticInjectorDao.Properties.Name.eq("rule")).unique().getSchema());
        // A made rewrite plugin is a paid one: without a licence the capture leaves it off.
        assertEquals(Plugin.AUDIENCE_PREMIUM, plugin.getAudience());
        for (PluginInfo on : PluginManager.Holder.get().getPlugins()) {
            assertNotEquals("rule", on.name());
        }

        Activity rename = typeName(RewritePluginRenameActivity.class,
                new Intent(app, RewritePluginRenameActivity.class).putExtra("name", "rule"), "page rule", R.id.save);
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        plugin = db.getPluginDao().queryBuilder().where(PluginDao.Properties.Name.eq("page rule")).unique();

        HttpStaticInjectPlugin rule = (HttpStaticInjectPlugin) new InjectorPluginMapper().map(plugin);
        ufc8c gateway = new ufc8d(Arrays.asList(() -> new ufc7b(rule)), null)
                .ﱱ(ufc71_2.ﱰ(Protocol.TCP, "10.0.0.3", 80, "r1"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        gateway.ﱰ((ufc84) null, ByteBuffer.wrap("GET /page?x=1 HTTP/1.1\r\nHost: a.test\r\n\r\n".getBytes()), b -> { });
        gateway.ﱰ((ufc85) null, ByteBuffer.wrap("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 2\r\n\r\nhi".getBytes()),
                b -> out.write(b.array(), b.position(), b.remaining()));
        assertTrue(out.toString(), out.toString().contains("\r\nX-Served: rewritten\r\n"));
    }

    @Test
    public void nameScreenGoesOnOnlyWithAName() {
        HttpCaptureRecord record = new HttpCaptureRecord();
        record.setUrl("http://a.test/");
        Activity name = Robolectric.buildActivity(RewritePluginNameActivity.class,
                new Intent(App.getInstance(), RewritePluginNameActivity.class).putExtra("record", record)).setup().get();
        // A record of no known app gives no name to start with.
        MenuItem next = item(name, R.id.next);
        assertFalse(next.isEnabled());
        ((EditText) name.findViewById(R.id.name)).setText("rule");
        assertTrue(next.isEnabled());
    }

    @Test
    public void queryParameterSetInItsEditorIsStoredWithTheRule() {
        HttpCaptureRecord record = new HttpCaptureRecord();
        record.setSessionId("q1");
        record.setUrl("http://a.test/page?x=1");
        record.setReqHeaders(Arrays.asList(new HttpCaptureRecord.Entry("Host", "a.test")));
        RewritePluginCreateActivity create = Robolectric.buildActivity(RewritePluginCreateActivity.class,
                new Intent(App.getInstance(), RewritePluginCreateActivity.class).putExtra("record", record)
                        .putExtra("name", "query rule")).setup().get();
        ((SimulateListView) create.findViewById(R.id.rewrite_query_list)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(create).getNextStartedActivityForResult();
        // Turning the device re-creates the editor with the text it shows.
        ActivityController<HttpEditorQueryParameterActivity> editor = Robolectric.buildActivity(
                HttpEditorQueryParameterActivity.class, edit.intent).setup().recreate();
        MenuItem save = item(editor.get(), R.id.action_save);
        ((EditText) editor.get().findViewById(R.id.value)).setText("2");
        editor.get().onOptionsItemSelected(save);
        shadowOf(create).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor.get()).getResultIntent());
        create.onOptionsItemSelected(item(create, R.id.mm_save));

        List<RewriteKeyValue> stored = App.getInstance().daoSession.getHttpStaticInjectorDao().queryBuilder()
                .where(HttpStaticInjectorDao.Properties.Name.eq("query rule")).unique().getQueryParameters();
        assertEquals(1, stored.size());
        assertEquals("x", stored.get(0).key);
        assertEquals("2", stored.get(0).value);
        assertEquals(RewriteKeyValue.TYPE_CUSTOM, stored.get(0).type);
    }
}
