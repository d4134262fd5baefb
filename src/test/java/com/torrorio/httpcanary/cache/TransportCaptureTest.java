package com.torrorio.httpcanary.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.megatronking.netbare.ip.Protocol;
import com.github.megatronking.netbare.ufc71.ufc7e;
import com.github.megatronking.netbare.ufc71.ufc81;
import com.github.megatronking.netbare.ufc71.ufc82;
import com.github.megatronking.netbare.ufc71.ufc83;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc78.ufc71_2;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.db.TransportCaptureRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A TCP connection through the gateway writers is stored as a record and read back from its file. */
@RunWith(RobolectricTestRunner.class)
public class TransportCaptureTest {

    @Test
    public void connectionIsRecordedAndItsFileDecodes() throws Exception {
        new File(App.getInstance().getCacheDir(), ".root").createNewFile();
        File dir = App.getInstance().getExternalCacheDir();
        ufc71_2 session = ufc71_2.ﱰ(Protocol.TCP, "10.0.0.9", 443, "t1");
        List<ufc7e> chain = Arrays.asList(TrafficNotifier.create(Capture.getInstance(), id -> true).ﱰ(),
                FileCacheWriter.create(dir).ﱰ());
        byte[] hello = {0x16, 0x03, 0x01, 0x00, 0x01, 0x01};
        new ufc82(new ufc84(session), chain, 0, data -> { }).ﱱ(new ufc81(ByteBuffer.wrap(hello)));
        new ufc83(new ufc85(session), chain, 0, data -> { }).ﱱ(new ufc81(ByteBuffer.wrap("srv".getBytes())));
        for (ufc7e interceptor : chain) {
            interceptor.ﱰ(new ufc84(session));
            interceptor.ﱰ(new ufc85(session));
        }

        TransportCaptureRecord record = App.getInstance().daoSession.getTransportCaptureRecordDao().load("t1");
        assertEquals("10.0.0.9", record.getRemoteIp());
        assertEquals(443, record.getRemotePort());
        List<String> seen = new ArrayList<>();
        StreamDecoder decoder = new StreamDecoder();
        decoder.decode(new FileInputStream(new File(dir, "10.0.0.9/tcp_t1.tcpcy")), new DecodeListener() {
            public void onTarget(String ip, int port) { seen.add(ip + ":" + port); }
            public void onMessage(boolean request, long time, byte[] body) { seen.add(request + " " + body.length); }
        });
        assertEquals(Arrays.asList("10.0.0.9:443", "true 6", "false 3"), seen);
        assertTrue(decoder.secure);
    }
}
