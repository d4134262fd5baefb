package com.torrorio.httpcanary.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;
import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.db.HttpCaptureRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** cURL commands become requests to send, and a record becomes a command that parses back. */
@RunWith(RobolectricTestRunner.class)
public class CurlParserTest {

    private static String header(List<HttpHeader> headers, String name) {
        for (HttpHeader header : headers) {
            if (header.name.equals(name)) return header.value;
        }
        return null;
    }

    private static String body(CaptureRequest request) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(request.filePath).toPath());
        return new String(bytes, request.bodyOffset, bytes.length - request.bodyOffset);
    }

    @Test
    public void optionsHeadersAndBodyFileMakeTheRequest() throws Exception {
        File file = new File(App.getInstance().getCacheDir(), "payload");
        Files.write(file.toPath(), "k=v".getBytes());
        CaptureRequest request = CurlParser.parse("curl -X PUT -H 'X-A:1' --compressed --connect-timeout 2.5 "
                + "--data-binary @" + file + " localhost:8080/p?q=1");
        assertEquals("http://127.0.0.1:8080/p?q=1", request.url);
        assertEquals(HttpMethod.PUT, request.method);
        assertEquals(HttpProtocol.HTTP_1_1, request.protocol);
        assertEquals(2500, request.timeout);
        assertEquals("1", header(request.headers, "X-A"));
        assertEquals("127.0.0.1", header(request.headers, "Host"));
        assertEquals("deflate, gzip", header(request.headers, "Accept-Encoding"));
        assertEquals("3", header(request.headers, "Content-Length"));
        assertEquals("k=v", body(request));
    }

    @Test
    public void dataBinaryAloneMakesAPostAndOnlyTheLocalhostNameIsRewritten() throws Exception {
        File file = new File(App.getInstance().getCacheDir(), "raw");
        Files.write(file.toPath(), "raw".getBytes());
        CaptureRequest request = CurlParser.parse("curl --data-binary @" + file + " http://localhost.test/p");
        assertEquals("http://localhost.test/p", request.url);
        assertEquals(HttpMethod.POST, request.method);
        assertEquals("raw", body(request));
    }

    @Test
    public void badCommandsAreRefusedWithTheirReason() {
        for (String[] c : Arrays.asList(
                new String[]{"curl -X 1 http://a/", "The request method is not valid"},
                new String[]{"curl -F novalue http://a/", "Bad form data: novalue"},
                new String[]{"curl -v", "This is not a valid cURL command"},
                new String[]{"curl -H", "This is not a valid cURL command: Missing argument for option: H"})) {
            try {
                CurlParser.parse(c[0]);
                fail(c[0]);
            } catch (ResourceException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }

    @Test
    public void recordAsCurlParsesBackToTheSameRequest() throws Exception {
        File file = new File(App.getInstance().getCacheDir(), "http_req");
        Files.write(file.toPath(), "POST /f HTTP/2\r\n\r\na=1&b=2".getBytes());
        HttpCaptureRecord record = new HttpCaptureRecord();
        record.setUrl("https://h.test/f?x=a%20b");
        record.setMethod(HttpMethod.POST);
        record.setReqProtocol(HttpProtocol.HTTP_2);
        record.setReqHeaders(HttpCaptureRecord.Entry.convert(Arrays.asList(new HttpHeader("X-B", "2"))));
        record.setReqFilePath(file.getPath());
        record.setReqBodyOffset(18);

        CaptureRequest request = CurlParser.parse(CurlParser.toCurl(record));
        assertEquals(record.getUrl(), request.url);
        assertEquals(HttpMethod.POST, request.method);
        assertEquals(HttpProtocol.HTTP_2, request.protocol);
        assertEquals("2", header(request.headers, "X-B"));
        assertEquals("a=1&b=2", body(request));
    }
}
