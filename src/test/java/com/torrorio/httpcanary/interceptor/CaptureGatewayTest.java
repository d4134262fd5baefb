package com.torrorio.httpcanary.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.github.megatronking.netbare.http.ufc7e;
import com.github.megatronking.netbare.http.ufc8d;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc72.ufc74;
import com.github.megatronking.netbare.ufc72.ufc75;
import com.github.megatronking.netbare.ufc72.ufc79;
import com.github.megatronking.netbare.ufc72.ufc7a;
import com.github.megatronking.netbare.ufc78.ufc71_2;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.io.BodyInputStream;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.ufc70.util.IoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** Real exchanges with a local server, read by the capture gateways into the app's interceptors. */
@RunWith(RobolectricTestRunner.class)
public class CaptureGatewayTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        new File(App.getInstance().getCacheDir(), ".root").createNewFile();
        dir = new File(App.getInstance().getCacheDir(), "http");
    }

    private List<ufc7e> interceptors() {
        return Arrays.asList(CaptureInterceptor.factory(Capture.getInstance()), FileRecorder.factory(dir));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void http1ExchangeIsRecordedToFilesAndCapture() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip")
                .setChunkedBody(new okio.Buffer().write(gzip("hello world")), 5)
                .setSocketPolicy(SocketPolicy.DISCONNECT_AT_END));
        server.start();
        ufc71_2 session = ufc71_2.ﱰ(com.github.megatronking.netbare.ip.Protocol.TCP, "127.0.0.1", server.getPort(), "h1");
        com.github.megatronking.netbare.http.ufc8c gateway = new ufc8d(interceptors(), null).ﱱ(session);
        try (Socket socket = new Socket("127.0.0.1", server.getPort())) {
            socket.setSoTimeout(5000);
            String request = "GET /hi?a=1 HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n";
            gateway.ﱰ((ufc84) null, ByteBuffer.wrap(request.getBytes()), b -> socket.getOutputStream().write(b.array(), b.position(), b.remaining()));
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[7];
            for (int n; (n = in.read(buffer)) > 0; ) {
                gateway.ﱰ((ufc85) null, ByteBuffer.wrap(Arrays.copyOf(buffer, n)), b -> { });
            }
        }
        assertEquals("/hi?a=1", server.takeRequest().getPath());
        gateway.ﱰ((ufc84) null);
        gateway.ﱰ((ufc85) null);
        HttpCaptureRecord record = App.getInstance().daoSession.getHttpCaptureRecordDao().load("h1");
        assertEquals(1, record.getStatus());
        assertEquals(200, record.getCode());
        assertEquals("http://127.0.0.1/hi?a=1", record.getUrl());

        assertTrue(read(new File(dir, "127.0.0.1/http_req_h1.hcy")).startsWith("GET /hi?a=1 HTTP/1.1\r\nHost: 127.0.0.1\r\n"));
        File responseFile = new File(dir, "127.0.0.1/http_res_h1.hcy");
        assertTrue(read(responseFile).startsWith("HTTP/1.1 200 OK\r\n"));
        try (InputStream body = new BodyInputStream(new FileInputStream(responseFile),
                ContentInfo.parse(record.getResHeaders()), record.getResBodyOffset())) {
            assertEquals("hello world", new String(IoUtils.toByteArray(body), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void http2RequestIsAcceptedByARealServerAndItsReplyRead() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setProtocols(Collections.singletonList(Protocol.H2_PRIOR_KNOWLEDGE));
        server.enqueue(new MockResponse().setBody("over h2"));
        server.start();
        String url = "http://127.0.0.1:" + server.getPort() + "/two?x=y";
        ufc74.Request request = new ufc74.Request() {
            public HttpMethod method() { return HttpMethod.GET; }
            public String url() { return url; }
            public List<HttpHeader> headers() { return Collections.singletonList(new HttpHeader("X-Drop", "1")); }
        };
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frames.write(ufc75.ﱰ);
        frames.write(new byte[]{0, 0, 0, 4, 0, 0, 0, 0, 0});
        byte[] block = new ufc74().ﱰ(request);
        frames.write(new byte[]{0, 0, (byte) block.length, 1, 5, 0, 0, 0, 3});
        frames.write(block);

        ufc71_2 session = ufc71_2.ﱰ(com.github.megatronking.netbare.ip.Protocol.TCP, "127.0.0.1", server.getPort(), "h2");
        ufc79 gateway = new ufc7a(interceptors()).ﱱ(session);
        try (Socket socket = new Socket("127.0.0.1", server.getPort())) {
            socket.setSoTimeout(5000);
            gateway.ﱰ((ufc84) null, ByteBuffer.wrap(frames.toByteArray()), b -> socket.getOutputStream().write(b.array(), b.position(), b.remaining()));
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[1024];
            File responseFile = new File(dir, "127.0.0.1/http_res_h2.hcy");
            while (!responseFile.exists() || !read(responseFile).endsWith("over h2")) {
                int n = in.read(buffer);
                gateway.ﱰ((ufc85) null, ByteBuffer.wrap(Arrays.copyOf(buffer, n)), b -> { });
            }
        }
        assertEquals(200, App.getInstance().daoSession.getHttpCaptureRecordDao().load("h2").getCode());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("/two?x=y", recorded.getPath());
        assertEquals("1", recorded.getHeader("X-Drop"));
        assertTrue(read(new File(dir, "127.0.0.1/http_req_h2.hcy")).startsWith("GET /two?x=y HTTP/2\r\nx-drop: 1\r\n"));
        assertTrue(read(new File(dir, "127.0.0.1/http_res_h2.hcy")).startsWith("HTTP/2 200 \r\n"));
    }

    private static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
