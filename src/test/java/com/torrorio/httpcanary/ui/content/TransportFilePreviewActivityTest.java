package com.torrorio.httpcanary.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Bodies of a TCP capture: a long press selects part of one, and its actions act on the selection. */
@RunWith(RobolectricTestRunner.class)
public class TransportFilePreviewActivityTest {

    private static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static String copiedBySelectingAll(TransportFilePreviewActivity screen, View body) {
        longPress(body);
        Screens.click(ShadowDialog.getLatestDialog(), screen.getString(R.string.select_all));
        Screens.click(ShadowDialog.getLatestDialog(), screen.getString(R.string.copy));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
    }

    @Test
    public void selectedTextAndBytesAreCopied() throws Exception {
        new File(App.getInstance().getCacheDir(), ".root").createNewFile();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String path = CapturedRecords.transport("t1", "hello there".getBytes(), "AB".getBytes()).getCachePath();
        TransportFilePreviewActivity screen = Screens.start(TransportFilePreviewActivity.class,
                new Intent().setData(Uri.fromFile(new File(path))).putExtra("protocol", "TCP"));
        ListView bodies = screen.findViewById(R.id.transport_preview_list);
        Wait.until(() -> bodies.getChildCount() == 2);

        assertEquals("hello there", copiedBySelectingAll(screen, bodies.getChildAt(0).findViewById(R.id.item_capture_body_text)));

        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.action_show_hex));
        ShadowLooper.idleMainLooper();
        assertEquals("AB", copiedBySelectingAll(screen, bodies.getChildAt(1).findViewById(R.id.item_capture_body_hex)));
    }

    @Test
    public void captureIsExportedWithTheTimeOfItsFirstMessage() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        cache.write(new byte[]{1, 8});
        cache.write("10.0.0.3".getBytes());
        cache.write(new byte[]{2, 2, '5', '3', 0});
        for (String time : new String[]{"1600000000000", "1600000100000"}) {
            cache.write(new byte[]{4, 1, 13});
            cache.write(time.getBytes());
            cache.write(new byte[]{0, 0, 0, 2, 'h', 'i'});
        }
        TransportFilePreviewActivity screen = Screens.start(TransportFilePreviewActivity.class,
                new Intent().setData(Screens.file("udp", cache.toByteArray())).putExtra("protocol", "UDP"));
        ListView bodies = screen.findViewById(R.id.transport_preview_list);
        Wait.until(() -> bodies.getAdapter().getCount() == 2);

        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        Screens.export(screen, menu.findItem(R.id.action_export), R.string.export_as_tcap, "udp");
        File dir = new File(AppConfig.STORAGE_DIR, "download/udp");
        Wait.until(() -> new File(dir, "1.bin").exists());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1600000000000L));
        assertTrue(new String(Files.readAllBytes(new File(dir, "transport.json").toPath())).contains("\"time\":\"" + time + "\""));
    }
}
