/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP/1 virtual gateway: reads a
 * connection's request and response bytes as HTTP/1 messages (line, header block, body pieces;
 * Content-Length, chunked or to the close), passes each part through the HTTP interceptors and
 * writes what comes out to the given output.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc72;
import com.github.megatronking.netbare.http.packet.ufc73;
import com.github.megatronking.netbare.http.packet.ufc74;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc78.ufc71_2;
import com.github.megatronking.netbare.ufc79.ufc79;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class ufc8c extends HttpGateway {

    private final Reader requestReader = new Reader(true);
    private final Reader responseReader = new Reader(false);

    ufc8c(List<? extends ufc7e> factories, ufc71_2 session) {
        super(factories, session);
        http.https = session.port == 443;
    }

    /** Request bytes from the client; the request object argument is not used. */
    public void ﱰ(ufc84 unused, ByteBuffer buffer, ufc79 out) throws IOException {
        requestReader.read(buffer, packet -> sendRequest(packet, p -> out.ﱰ(p.ﱰ())));
    }

    /** Response bytes from the server. */
    public void ﱰ(ufc85 unused, ByteBuffer buffer, ufc79 out) throws IOException {
        responseReader.read(buffer, packet -> sendResponse(packet, p -> out.ﱰ(p.ﱰ())));
    }

    public void ﱰ(ufc84 unused) {
        finishRequest();
    }

    public void ﱰ(ufc85 unused) {
        finishResponse();
    }

    private interface Sender {
        void send(com.github.megatronking.netbare.http.packet.ufc71_2 packet);
    }

    /** Splits one direction's bytes into message parts. */
    private final class Reader {

        private final boolean isRequest;
        private final ByteArrayOutputStream head = new ByteArrayOutputStream();
        private boolean inBody;
        private boolean chunked;
        /** Bytes left in a Content-Length body or chunk; -1 for a body read to the close. */
        private long left;
        /** Chunked state: 0 size line, 1 data, 2 data's CRLF, 3 trailer. */
        private int state;
        private final StringBuilder line = new StringBuilder();

        Reader(boolean isRequest) {
            this.isRequest = isRequest;
        }

        void read(ByteBuffer buffer, Sender sender) {
            while (buffer.hasRemaining()) {
                if (!inBody) {
                    head.write(buffer.get());
                    byte[] bytes = head.toByteArray();
                    if (bytes.length >= 4 && Arrays.equals(Arrays.copyOfRange(bytes, bytes.length - 4, bytes.length),
                            new byte[]{'\r', '\n', '\r', '\n'})) {
                        head.reset();
                        readHead(new String(bytes, StandardCharsets.ISO_8859_1), bytes.length, sender);
                    }
                    continue;
                }
                int start = buffer.position();
                boolean done = chunked ? scanChunks(buffer) : scanLength(buffer);
                if (done) {
                    inBody = false;
                    setEnded();
                }
                sender.send(new ufc72(Arrays.copyOfRange(buffer.array(), buffer.arrayOffset() + start,
                        buffer.arrayOffset() + buffer.position())));
            }
        }

        private void setEnded() {
            if (isRequest) {
                http.ﱿ = true;
            } else {
                http.ﲀ = true;
            }
        }

        private void readHead(String text, int length, Sender sender) {
            String[] lines = text.split("\r\n");
            String[] first = lines[0].split(" ", 3);
            List<HttpHeader> headers = HttpHeader.parse(lines, 1);
            String contentLength = null;
            chunked = false;
            for (HttpHeader header : headers) {
                if (header.name.equalsIgnoreCase("Content-Length")) {
                    contentLength = header.value;
                } else if (header.name.equalsIgnoreCase("Transfer-Encoding")) {
                    chunked = header.value.toLowerCase().contains("chunked");
                }
            }
            state = 0;
            left = contentLength != null ? Long.parseLong(contentLength.trim()) : chunked ? 0 : -1;
            com.github.megatronking.netbare.http.packet.ufc71_2 firstPacket;
            if (isRequest) {
                http.ﱳ = HttpMethod.parse(first[0]);
                http.path = first.length > 1 ? first[1] : "/";
                http.ﱱ = HttpProtocol.parse(first.length > 2 ? first[2] : "HTTP/1.0");
                http.ﱵ = headers;
                http.authority = new ufc70_2(headers).ﱰ("Host");
                http.requestBodyOffset = length;
                http.ﱿ = false;
                if (session.host == null && http.authority != null) {
                    session.host = http.authority.split(":")[0];
                }
                // A request has a body only when its length is given or it is chunked.
                inBody = chunked || left > 0;
                firstPacket = new ufc73(http.ﱳ, http.path, http.ﱱ);
            } else {
                http.ﱲ = HttpProtocol.parse(first[0]);
                http.ﱹ = first.length > 1 ? Integer.parseInt(first[1].trim()) : 0;
                http.ﱺ = first.length > 2 ? first[2] : "";
                http.ﱶ = headers;
                http.responseBodyOffset = length;
                http.ﲀ = false;
                boolean noBody = http.ﱹ < 200 || http.ﱹ == 204 || http.ﱹ == 304 || http.ﱳ == HttpMethod.HEAD;
                inBody = !noBody && (chunked || left != 0);
                firstPacket = new ufc74(http.ﱲ, http.ﱹ, http.ﱺ);
            }
            if (!inBody) {
                setEnded();
            }
            sender.send(firstPacket);
            sender.send(new ufc70_2(headers));
        }

        /** Moves past the body bytes of a Content-Length (or to-the-close) body; true at its end. */
        private boolean scanLength(ByteBuffer buffer) {
            int n = left < 0 ? buffer.remaining() : (int) Math.min(left, buffer.remaining());
            buffer.position(buffer.position() + n);
            if (left > 0) {
                left -= n;
            }
            return left == 0;
        }

        /** Moves past chunked body bytes; true once the last chunk and trailer are read. */
        private boolean scanChunks(ByteBuffer buffer) {
            while (buffer.hasRemaining()) {
                if (state == 1) {
                    int n = (int) Math.min(left, buffer.remaining());
                    buffer.position(buffer.position() + n);
                    left -= n;
                    if (left == 0) {
                        state = 2;
                    }
                    continue;
                }
                char c = (char) buffer.get();
                if (c != '\n') {
                    if (c != '\r') {
                        line.append(c);
                    }
                    continue;
                }
                String text = line.toString().trim();
                line.setLength(0);
                if (state == 0) {
                    int ext = text.indexOf(';');
                    left = Long.parseLong(ext < 0 ? text : text.substring(0, ext).trim(), 16);
                    state = left == 0 ? 3 : 1;
                } else if (state == 2) {
                    state = 0;
                } else if (text.isEmpty()) {
                    return true;
                }
            }
            return false;
        }
    }
}
