package com.torrorio.httpcanary.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ui.content.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The full-screen previews of cookies set, images, audio and video. */
@RunWith(RobolectricTestRunner.class)
public class PreviewScreensTest {

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
    }

    @Test
    public void setCookiesAreListedAndOneOpensItsFields() {
        Activity screen = Screens.start(PreviewSetCookiesActivity.class, new Intent().putExtra("host", "a.test")
                .putStringArrayListExtra("set-cookies", new ArrayList<>(Arrays.asList("id=7; Path=/; HttpOnly", "x"))));
        ListView cookies = screen.findViewById(R.id.cookie_listView);
        assertEquals(1, cookies.getAdapter().getCount());
        cookies.performItemClick(null, 0, 0);
        assertTrue(Screens.row(screen.findViewById(R.id.cookie_detail_listView), "a.test") >= 0);

        ListView single = Screens.start(PreviewSetCookiesActivity.class, new Intent().putExtra("set-cookie", "id=7; Secure"))
                .findViewById(R.id.set_cookie_listView);
        assertEquals(View.VISIBLE, single.getVisibility());
        assertTrue(Screens.row(single, "7") >= 0);
    }

    @Test
    public void imageShowsAndIsExported() throws Exception {
        File png = new File(App.getInstance().getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreviewImageActivity screen = Screens.start(PreviewImageActivity.class, new Intent().putExtra("uri", Uri.fromFile(png))
                .putExtra("mime-type", "PNG"));
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.action_export));
        File dir = new File(AppConfig.STORAGE_DIR, "image");
        Wait.until(() -> dir.list() != null && dir.list().length == 1);
    }

    @Test
    public void audioPlaysAndPauses() throws Exception {
        Uri uri = Screens.file("a.mp3", new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri.toString()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity screen = Screens.start(PreviewAudioActivity.class, new Intent().putExtra("uri", uri).putExtra("mime-type", "audio/mpeg"));
        TextView duration = screen.findViewById(R.id.preview_audio_duration);
        Wait.until(() -> "00:03".contentEquals(duration.getText()));
        View play = screen.findViewById(R.id.preview_audio_play);
        assertTrue(((android.widget.Checkable) play).isChecked());
        play.performClick();
        assertTrue(!((android.widget.Checkable) play).isChecked());
    }

    @Test
    public void videoPlaysAtTheThumbnailSize() throws Exception {
        Uri uri = Screens.file("a.mp4", new byte[16]);
        Activity screen = Screens.start(PreviewVideoActivity.class, new Intent().putExtra("uri", uri).putExtra("width", 320)
                .putExtra("height", 180).putExtra("mime-type", "MP4"));
        VideoView video = (VideoView) ((android.view.ViewGroup) screen.findViewById(R.id.container)).getChildAt(0);
        video.measure(0, 0);
        assertEquals(320, video.getMeasuredWidth());
        assertEquals(180, video.getMeasuredHeight());
        assertEquals(uri.getPath(), shadowOf(video).getVideoPath());
    }
}
