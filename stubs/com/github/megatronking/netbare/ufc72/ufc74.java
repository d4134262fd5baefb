/*
 * Stand-in for the capture library's (a NetBare fork, not served) HPACK header encoder, handing
 * the coding to Twitter's HPACK library. One encoder serves one connection, as its table is
 * shared with the peer's decoder.
 */
package com.github.megatronking.netbare.ufc72;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.twitter.hpack.Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ufc74 {

    /** What a request gives the encoder. */
    public interface Request {
        HttpMethod method();

        String url();

        List<HttpHeader> headers();
    }

    /** Headers HTTP/2 does not carry (RFC 9113, 8.2.2), and Host, which becomes :authority. */
    private static final List<String> DROPPED = Arrays.asList("connection", "keep-alive",
            "proxy-connection", "transfer-encoding", "upgrade", "host");

    private final Encoder encoder = new Encoder(4096);

    /** The HEADERS block of a request: its pseudo-headers, then its own headers. */
    public byte[] ﱰ(Request request) throws IOException {
        URI uri = URI.create(request.url());
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        return encode(request(request.method().name(), uri.getScheme(), uri.getRawAuthority(),
                uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery()), request.headers());
    }

    static List<HttpHeader> request(String method, String scheme, String authority, String path) {
        List<HttpHeader> pseudo = new ArrayList<>();
        pseudo.add(new HttpHeader(":method", method));
        pseudo.add(new HttpHeader(":scheme", scheme));
        pseudo.add(new HttpHeader(":authority", authority));
        pseudo.add(new HttpHeader(":path", path));
        return pseudo;
    }

    /** Encodes the pseudo-headers, then the headers with lower-case names. */
    byte[] encode(List<HttpHeader> pseudo, List<HttpHeader> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (HttpHeader header : pseudo) {
            if (header.value != null) {
                encoder.encodeHeader(out, bytes(header.name), bytes(header.value), false);
            }
        }
        for (HttpHeader header : headers) {
            String name = header.name.toLowerCase();
            if (!DROPPED.contains(name)) {
                encoder.encodeHeader(out, bytes(name), bytes(header.value), false);
            }
        }
        return out.toByteArray();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
