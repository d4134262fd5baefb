package com.torrorio.httpcanary.ui.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.ip.Protocol;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.base.StringItemSelectListActivity;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.db.FilterLabel;
import com.torrorio.httpcanary.db.FilterLabelDao;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.TransportCaptureRecord;
import com.torrorio.httpcanary.model.HttpFilterOptions;
import com.torrorio.httpcanary.model.ServerFilterOptions;
import com.torrorio.httpcanary.ui.capture.RecordAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Filter labels through the filter screens, and what a label lets through on a record list. */
@RunWith(RobolectricTestRunner.class)
public class FilterScreensTest {

    /** Starts the picker the row opens, picks the item and hands the result back. */
    private static void pick(Activity screen, int row, Class<? extends Activity> picker, int item) {
        screen.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(picker, started.intent).setup().get();
        shadowOf((ListView) list.findViewById(R.id.list_view)).performItemClick(item);
        list.onBackPressed();
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    @Test
    public void labelIsStoredRenamedListedAndDeleted() throws Exception {
        ServerFilterOptions offered = new ServerFilterOptions();
        offered.hosts = new ArrayList<>(Arrays.asList("a.test", "b.test"));
        Activity edit = FilterOptionsScreensTest.newLabel(offered, "Mine");
        pick(edit, R.id.filter_host_button, FilterHostActivity.class, 1);
        pick(edit, R.id.layout_http_type, StringItemSelectListActivity.class, 2);
        assertEquals("b.test", ((TextView) edit.findViewById(R.id.filter_host_text)).getText().toString());
        assertEquals("HTTPS", ((TextView) edit.findViewById(R.id.text_http_type)).getText().toString());
        shadowOf(edit).clickMenuItem(R.id.save);

        FilterLabelDao dao = App.getInstance().daoSession.getFilterLabelDao();
        FilterLabel stored = dao.queryBuilder().unique();
        assertEquals("Mine", stored.getName());
        assertEquals(Arrays.asList("b.test"), stored.getServerFilterOptions().hosts);
        assertEquals(2, stored.getHttpFilterOptions().httpType);

        // Turning the device re-creates the screen with the name it shows.
        FilterLabelRenameActivity rename = Robolectric.buildActivity(FilterLabelRenameActivity.class,
                new Intent().putExtra("name", "Mine")).setup().recreate().get();
        ((EditText) rename.findViewById(R.id.nameEditText)).setText("Yours");
        rename.onOptionsItemSelected(shadowOf(rename).getOptionsMenu().findItem(R.id.save));
        assertEquals("Yours", dao.load(stored.getId()).getName());

        FilterMoreLabelsActivity labels = Robolectric.buildActivity(FilterMoreLabelsActivity.class).setup().get();
        ListView list = labels.findViewById(R.id.list_view);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Yours", ((FilterLabel) list.getAdapter().getItem(0)).getName());
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, dao.count());
        assertEquals(0, list.getAdapter().getCount());
    }

    private static HttpCaptureRecord http(String id, String url, HttpMethod method, int code, String ip, int port) {
        HttpCaptureRecord record = new HttpCaptureRecord();
        record.setSessionId(id);
        record.setUrl(url);
        record.setHost(url.split("/")[2]);
        record.setMethod(method);
        record.setStatus(1);
        record.setCode(code);
        record.setRemoteIp(ip);
        record.setRemotePort(port);
        return record;
    }

    private static List<String> shown(RecordAdapter adapter, int protocol, ServerFilterOptions server, HttpFilterOptions http) {
        adapter.setLabel(new FilterLabel(1L, "l", 0, protocol, server, http));
        List<String> ids = new ArrayList<>();
        for (CaptureRecord record : adapter.getItems()) {
            ids.add(record.getSessionId());
        }
        ids.sort(null);
        return ids;
    }

    @Test
    public void labelsSelectTheRightRecords() {
        TransportCaptureRecord tcp = new TransportCaptureRecord();
        tcp.setSessionId("t");
        tcp.setHost("b.test");
        tcp.setRemoteIp("10.0.0.2");
        tcp.setRemotePort(443);
        tcp.setProtocol(Protocol.TCP);
        RecordAdapter adapter = new RecordAdapter(App.getInstance());
        adapter.setRecords(Arrays.asList(http("a", "http://a.test/x?q", HttpMethod.GET, 200, "10.0.0.1", 80),
                http("b", "https://b.test/y", HttpMethod.POST, 404, "10.0.0.2", 443), tcp));

        ServerFilterOptions server = new ServerFilterOptions();
        server.hosts = new ArrayList<>(List.of("b.test"));
        assertEquals(List.of("b", "t"), shown(adapter, -1, server, null));
        assertEquals(List.of("b"), shown(adapter, 0, server, null));
        server = new ServerFilterOptions();
        server.ips = new ArrayList<>(List.of("10.0.0.1"));
        assertEquals(List.of("a"), shown(adapter, -1, server, null));
        server = new ServerFilterOptions();
        server.ports = new ArrayList<>(List.of(443));
        assertEquals(List.of("b", "t"), shown(adapter, -1, server, null));

        HttpFilterOptions options = new HttpFilterOptions();
        options.httpType = 1;
        assertEquals(List.of("a"), shown(adapter, 0, null, options));
        options = new HttpFilterOptions();
        options.methods = new ArrayList<>(List.of(HttpMethod.POST));
        options.statusCodes = new ArrayList<>(List.of(404));
        assertEquals(List.of("b"), shown(adapter, 0, null, options));
        options = new HttpFilterOptions();
        options.keyword = "x?q";
        assertEquals(List.of("a", "t"), shown(adapter, -1, null, options));
        adapter.setLabel(null);
        assertEquals(3, adapter.getCount());
    }
}
