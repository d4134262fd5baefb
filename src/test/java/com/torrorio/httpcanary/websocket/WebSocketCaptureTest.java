package com.torrorio.httpcanary.websocket;

import static org.junit.Assert.assertEquals;

import com.github.megatronking.netbare.ip.Protocol;
import com.github.megatronking.netbare.ufc78.ufc71_2;
import com.github.megatronking.netbare.ufc7b.ufc70.ufc70_2;
import com.github.megatronking.netbare.ufc7b.ufc70.ufc76;
import com.github.megatronking.netbare.ufc7b.ufc73;
import com.github.megatronking.netbare.ufc7b.ufc77;
import com.github.megatronking.netbare.ufc7b.ufc78;
import com.github.megatronking.netbare.ufc7b.ufc79;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.capture.Capture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** WebSocket frames through the writers are stored as a session record and read back from its file. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketCaptureTest {

    @Test
    public void framesAreRecordedAndDecode() throws Exception {
        new File(App.getInstance().getCacheDir(), ".root").createNewFile();
        File dir = App.getInstance().getExternalCacheDir();
        ufc71_2 session = ufc71_2.ﱰ(Protocol.TCP, "10.0.0.7", 80, "w1");
        List<ufc73> chain = Arrays.asList(TrafficFilter.forCallback(Capture.getInstance()).ﱰ(), CacheWriter.forDirectory(dir).ﱰ());
        new ufc77(new com.github.megatronking.netbare.ufc7b.ufc76(session), chain, 0, frame -> { }).ﱱ(new ufc76("hi"));
        ufc78 response = new ufc78(session);
        new ufc79(response, chain, 0, frame -> { }).ﱱ(new ufc70_2(new byte[]{1, 2, 3}));
        for (ufc73 interceptor : chain) {
            interceptor.ﱰ(response);
        }

        assertEquals("10.0.0.7", App.getInstance().daoSession.getWebSocketCaptureRecordDao().load("w1").getRemoteIp());
        List<String> seen = new ArrayList<>();
        new FrameDecoder().decode(new FileInputStream(new File(dir, "10.0.0.7/ws_w1.wscy")), new FrameListener() {
            public void onClose(boolean client, long time, int code, String reason) { seen.add("close"); }
            public void onText(boolean client, long time, String text) { seen.add(client + " " + text); }
            public void onBinary(boolean client, long time, byte[] bytes) { seen.add(client + " " + bytes.length); }
            public void onPing(boolean client, long time, byte[] bytes) { seen.add("ping"); }
            public void onPong(boolean client, long time, byte[] bytes) { seen.add("pong"); }
        });
        assertEquals(Arrays.asList("true hi", "false 3"), seen);
    }
}
