package com.torrorio.httpcanary.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Capture files opened from outside the app reach the viewer of their kind. */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewResolverActivityTest {

    @Before
    public void setUp() throws Exception {
        new File(App.getInstance().getCacheDir(), ".root").createNewFile();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the file the way a file manager does (a content Uri) and returns the viewer it was routed to. */
    private static Activity open(String path, Class<? extends Activity> viewer) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(CapturedRecords.contentUri(path),
                "application/octet-stream");
        assertEquals(FilePreviewResolverActivity.class.getName(),
                App.getInstance().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity resolver = Screens.start(FilePreviewResolverActivity.class, view);
        assertTrue(resolver.isFinishing());
        Intent routed = shadowOf(resolver).getNextStartedActivity();
        assertEquals(viewer.getName(), routed.getComponent().getClassName());
        return Screens.start(viewer, routed);
    }

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
    }

    @Test
    public void httpFileShowsItsMessage() throws Exception {
        String path = CapturedRecords.http("f1", "POST /form HTTP/1.1\r\nHost: a.test\r\nContent-Length: 3\r\n\r\na=1",
                "HTTP/1.1 204 No Content\r\n\r\n").getReqFilePath();
        Activity viewer = open(path, HttpFilePreviewActivity.class);
        Wait.until(() -> viewer.findViewById(R.id.headerTextView) != null);
        assertEquals("POST /form HTTP/1.1", ((TextView) viewer.findViewById(R.id.headerTextView)).getText().toString());
        TextView body = viewer.findViewById(R.id.content_body).findViewById(R.id.content_text);
        Wait.until(() -> "a=1".contentEquals(body.getText()));
    }

    @Test
    public void webSocketFileListsItsFrames() throws Exception {
        String path = CapturedRecords.webSocket("f2", "hello", new byte[]{7}).getCachePath();
        ListView frames = open(path, WebSocketFilePreviewActivity.class).findViewById(R.id.preview_list);
        Wait.until(() -> frames.getAdapter().getCount() == 2);
        assertEquals(0, Screens.row(frames, "hello"));
    }

    @Test
    public void tcpFileListsItsBodies() throws Exception {
        String path = CapturedRecords.transport("f3", "ping".getBytes(), "pong".getBytes()).getCachePath();
        Activity viewer = open(path, TransportFilePreviewActivity.class);
        ListView bodies = viewer.findViewById(R.id.transport_preview_list);
        Wait.until(() -> bodies.getAdapter().getCount() == 2);
        assertEquals(1, Screens.row(bodies, "pong"));
        assertEquals("10.0.0.9:443", viewer.getTitle().toString());
    }
}
