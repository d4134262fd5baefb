package com.torrorio.httpcanary.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.ui.action.AdvancedRepeatActivity;
import com.torrorio.httpcanary.ui.action.RewritePluginNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** An HTTP record, captured through the gateway, opened in its record pages. */
@RunWith(RobolectricTestRunner.class)
public class HttpContentActivityTest {

    private static final String BODY = "{\"k\":[1,true]}";

    private HttpContentActivity screen;

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        new File(App.getInstance().getCacheDir(), ".root").createNewFile();
        HttpCaptureRecord record = CapturedRecords.http("h1",
                "GET /api?a=1 HTTP/1.1\r\nHost: a.test\r\nCookie: s=1\r\n\r\n",
                "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + BODY.length()
                        + "\r\n\r\n" + BODY);
        screen = Screens.start(HttpContentActivity.class, new Intent().putExtra("capture_record", record));
    }

    @Test
    public void pagesShowTheDetailHeadersBodyHexAndPreview() throws Exception {
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
        List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
        ListView details = pages.get(0).getView().findViewById(R.id.list);
        assertTrue(Screens.row(details, "http://a.test/api?a=1") >= 0);

        View response = pages.get(2).getView();
        assertTrue(((TextView) response.findViewById(R.id.headerTextView)).getText().toString().endsWith(" 200 OK"));
        assertTrue(Screens.withText(response.findViewById(R.id.listView), "Content-Type: application/json") != null);
        TextView body = response.findViewById(R.id.content_body).findViewById(R.id.content_text);
        Wait.until(() -> BODY.contentEquals(body.getText()));
        ListView hex = response.findViewById(R.id.content_hex).findViewById(R.id.hexListView);
        Wait.until(() -> hex.getAdapter() != null && hex.getAdapter().getCount() > 0);
        response.findViewById(R.id.content_preview_tab).performClick();
        ViewGroup preview = response.findViewById(R.id.content_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        Wait.until(() -> preview.findViewById(R.id.preview_json) != null);
        assertTrue(((TextView) preview.findViewById(R.id.preview_json)).getText().toString().contains("\"k\": ["));
    }

    @Test
    public void requestPageKeepsTheOriginRepeatedInTheQuery() throws Exception {
        HttpCaptureRecord record = CapturedRecords.http("h2", "GET /go?to=http://a.test/b HTTP/1.1\r\nHost: a.test\r\n\r\n",
                "HTTP/1.1 204 No Content\r\n\r\n");
        HttpContentActivity page = Screens.start(HttpContentActivity.class, new Intent().putExtra("capture_record", record));
        View request = page.getSupportFragmentManager().getFragments().get(1).getView();
        assertTrue(((TextView) request.findViewById(R.id.headerTextView)).getText().toString().startsWith("GET /go?to=http://a.test/b "));
    }

    @Test
    public void recordIsFavoritedExportedAndShared() throws Exception {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.action_favorite));
        Wait.until(() -> App.getInstance().daoSession.getFavoriteDao().load("h1") != null);
        assertTrue(App.getInstance().daoSession.getHttpCaptureRecordDao().load("h1").getResFilePath().contains("favorites"));

        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.export(screen, menu.findItem(R.id.action_export), R.string.export_as_hcap, "rec");
        Wait.until(() -> new File(AppConfig.STORAGE_DIR, "download/rec/response.json").exists());

        Screens.shareTarget(screen, Intent.ACTION_SEND_MULTIPLE);
        screen.onOptionsItemSelected(menu.findItem(R.id.action_share));
        Screens.click(ShadowDialog.getLatestDialog(), screen.getString(R.string.action_share_all));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void menuOpensTheRepeatAndRewritePluginScreensWithTheRecord() {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        int[] items = {R.id.action_repeat, R.id.action_rewrite_plugin};
        Class<?>[] opened = {AdvancedRepeatActivity.class, RewritePluginNameActivity.class};
        for (int i = 0; i < items.length; i++) {
            screen.onOptionsItemSelected(menu.findItem(items[i]));
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(opened[i].getName(), intent.getComponent().getClassName());
            assertEquals("h1", ((HttpCaptureRecord) intent.getParcelableExtra("record")).getSessionId());
        }
    }
}
