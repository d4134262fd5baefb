package com.torrorio.httpcanary.ui.content;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.github.megatronking.netbare.http.ufc8d;
import com.github.megatronking.netbare.http.ufc8c;
import com.github.megatronking.netbare.ip.Protocol;
import com.github.megatronking.netbare.ufc71.ufc7e;
import com.github.megatronking.netbare.ufc71.ufc81;
import com.github.megatronking.netbare.ufc71.ufc82;
import com.github.megatronking.netbare.ufc71.ufc83;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc78.ufc71_2;
import com.github.megatronking.netbare.ufc7b.ufc70.ufc70_2;
import com.github.megatronking.netbare.ufc7b.ufc70.ufc76;
import com.github.megatronking.netbare.ufc7b.ufc73;
import com.github.megatronking.netbare.ufc7b.ufc77;
import com.github.megatronking.netbare.ufc7b.ufc78;
import com.github.megatronking.netbare.ufc7b.ufc79;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.cache.FileCacheWriter;
import com.torrorio.httpcanary.cache.TrafficNotifier;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.TransportCaptureRecord;
import com.torrorio.httpcanary.db.WebSocketCaptureRecord;
import com.torrorio.httpcanary.interceptor.CaptureInterceptor;
import com.torrorio.httpcanary.interceptor.FileRecorder;
import com.torrorio.httpcanary.websocket.CacheWriter;
import com.torrorio.httpcanary.websocket.TrafficFilter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Records made the way capture makes them: traffic through the gateways and writers the capture
 * service sets up, stored by Capture with their files in the external cache. The ".root" marker
 * must exist first.
 */
public final class CapturedRecords {

    /** The file as the app's FileProvider hands it to other apps. */
    public static Uri contentUri(String path) throws ReflectiveOperationException {
        Screens.forgetProviderRoots();
        return FileProvider.getUriForFile(App.getInstance(), "com.torrorio.httpcanary.provider", new File(path));
    }

    private static File dir() {
        return App.getInstance().getExternalCacheDir();
    }

    static HttpCaptureRecord http(String id, String request, String response) throws IOException {
        ufc8c gateway = new ufc8d(Arrays.asList(CaptureInterceptor.factory(Capture.getInstance()),
                FileRecorder.factory(dir())), null).ﱱ(ufc71_2.ﱰ(Protocol.TCP, "10.0.0.5", 80, id));
        gateway.ﱰ((ufc84) null, ByteBuffer.wrap(request.getBytes()), b -> { });
        gateway.ﱰ((ufc85) null, ByteBuffer.wrap(response.getBytes()), b -> { });
        gateway.ﱰ((ufc84) null);
        gateway.ﱰ((ufc85) null);
        return App.getInstance().daoSession.getHttpCaptureRecordDao().load(id);
    }

    /**
     * The upgrade exchange to ws://w.test/chat, then on the same connection a text frame from the
     * client and a binary one from the server.
     */
    public static WebSocketCaptureRecord webSocket(String id, String text, byte[] binary) throws IOException {
        ufc71_2 session = ufc71_2.ﱰ(Protocol.TCP, "10.0.0.7", 80, id);
        ufc8c upgrade = new ufc8d(Arrays.asList(CaptureInterceptor.factory(Capture.getInstance()),
                FileRecorder.factory(dir())), null).ﱱ(session);
        upgrade.ﱰ((ufc84) null, ByteBuffer.wrap(("GET /chat HTTP/1.1\r\nHost: w.test\r\nUpgrade: websocket\r\n"
                + "Connection: Upgrade\r\n\r\n").getBytes()), b -> { });
        upgrade.ﱰ((ufc85) null, ByteBuffer.wrap("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\n\r\n".getBytes()), b -> { });
        List<ufc73> chain = Arrays.asList(TrafficFilter.forCallback(Capture.getInstance()).ﱰ(), CacheWriter.forDirectory(dir()).ﱰ());
        new ufc77(new com.github.megatronking.netbare.ufc7b.ufc76(session), chain, 0, frame -> { }).ﱱ(new ufc76(text));
        ufc78 response = new ufc78(session);
        new ufc79(response, chain, 0, frame -> { }).ﱱ(new ufc70_2(binary));
        for (ufc73 interceptor : chain) {
            interceptor.ﱰ(response);
        }
        return App.getInstance().daoSession.getWebSocketCaptureRecordDao().load(id);
    }

    /** One body sent, one received. */
    static TransportCaptureRecord transport(String id, byte[] sent, byte[] received) {
        ufc71_2 session = ufc71_2.ﱰ(Protocol.TCP, "10.0.0.9", 443, id);
        List<ufc7e> chain = Arrays.asList(TrafficNotifier.create(Capture.getInstance(), i -> true).ﱰ(),
                FileCacheWriter.create(dir()).ﱰ());
        new ufc82(new ufc84(session), chain, 0, data -> { }).ﱱ(new ufc81(ByteBuffer.wrap(sent)));
        new ufc83(new ufc85(session), chain, 0, data -> { }).ﱱ(new ufc81(ByteBuffer.wrap(received)));
        for (ufc7e interceptor : chain) {
            interceptor.ﱰ(new ufc84(session));
            interceptor.ﱰ(new ufc85(session));
        }
        return App.getInstance().daoSession.getTransportCaptureRecordDao().load(id);
    }
}
