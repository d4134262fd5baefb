package com.torrorio.httpcanary.ui.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.ui.preview.PreviewBinaryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A captured WebSocket session opened in its record screen, favorited and shared. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketContentActivityTest {

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
    }

    @Test
    public void framesAreListedOpenedAndTheSessionFavorited() throws Exception {
        new File(App.getInstance().getCacheDir(), ".root").createNewFile();
        WebSocketContentActivity screen = Screens.start(WebSocketContentActivity.class, new Intent().putExtra(
                "capture_record", CapturedRecords.webSocket("w1", "hello-ws", new byte[]{1, 2, 3})));
        ListView frames = screen.findViewById(R.id.list);
        Wait.until(() -> frames.getAdapter().getCount() == 2);
        assertEquals(0, Screens.row(frames, "hello-ws"));

        frames.performItemClick(null, 1, 1);
        Intent binary = shadowOf(screen).getNextStartedActivity();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(binary.getStringExtra("binary_file"))));
        PreviewBinaryActivity preview = Screens.start(PreviewBinaryActivity.class, binary);
        ListView hex = preview.findViewById(R.id.hexListView);
        Wait.until(() -> hex.getAdapter() != null && Screens.row(hex, "01 02 03") == 0);

        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.favorite));
        Wait.until(() -> App.getInstance().daoSession.getFavoriteDao().load("w1") != null);

        // The favorite's own copy is what is shared then.
        Screens.shareTarget(screen, Intent.ACTION_SEND);
        screen.onOptionsItemSelected(menu.findItem(R.id.share));
        assertEquals(Uri.parse("content://com.torrorio.httpcanary.provider/favorites/ws_w1.wscy"),
                shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
