package com.torrorio.httpcanary.ui.content;

import static org.junit.Assert.assertEquals;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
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
}
