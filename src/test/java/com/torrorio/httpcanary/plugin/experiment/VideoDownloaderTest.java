package com.torrorio.httpcanary.plugin.experiment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.github.megatronking.netbare.http.ufc7b;
import com.github.megatronking.netbare.http.ufc8c;
import com.github.megatronking.netbare.http.ufc8d;
import com.github.megatronking.netbare.ip.Protocol;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc78.ufc71_2;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Collections;

/** The video plugin, run by the HTTP gateway, saves a video reply and passes it on unchanged. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderTest {

    @Test
    public void savesVideoBodyAndForwardsTheReply() throws Exception {
        Shadows.shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoDownloader plugin = new VideoDownloader("experiment.video");
        ufc8c gateway = new ufc8d(Collections.singletonList(() -> new ufc7b(plugin)), null)
                .ﱱ(ufc71_2.ﱰ(Protocol.TCP, "10.0.0.2", 80, "v1"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        gateway.ﱰ((ufc84) null, ByteBuffer.wrap("GET /v HTTP/1.1\r\nHost: a\r\n\r\n".getBytes()), b -> { });
        String head = "HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: 6\r\n\r\nab";
        gateway.ﱰ((ufc85) null, ByteBuffer.wrap(head.getBytes()), b -> out.write(b.array(), b.position(), b.remaining()));
        gateway.ﱰ((ufc85) null, ByteBuffer.wrap("cdef".getBytes()), b -> out.write(b.array(), b.position(), b.remaining()));
        gateway.ﱰ((ufc85) null);

        assertArrayEquals((head + "cdef").getBytes(), out.toByteArray());
        File[] saved = new File(AppConfig.STORAGE_DIR, "plugins/" + plugin.name()).listFiles();
        assertEquals(1, saved.length);
        assertEquals("abcdef", new String(Files.readAllBytes(saved[0].toPath())));
    }
}
