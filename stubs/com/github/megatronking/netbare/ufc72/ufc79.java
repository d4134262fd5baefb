/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP/2 gateway: reads a
 * connection's frames (after the client preface), turns a stream's HEADERS (HPACK, decoded by
 * Twitter's HPACK library) and DATA into HTTP packets in HTTP/1 form for the interceptors, and
 * writes what comes out as frames again; other frames pass unchanged. It follows one stream at a
 * time, the last one that sent HEADERS.
 */
package com.github.megatronking.netbare.ufc72;

import com.github.megatronking.netbare.http.HttpGateway;
import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;
import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc72;
import com.github.megatronking.netbare.http.packet.ufc73;
import com.github.megatronking.netbare.http.packet.ufc74;
import com.github.megatronking.netbare.http.ufc7e;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;

import com.twitter.hpack.Decoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ufc79 extends HttpGateway {

    private static final int DATA = 0, HEADERS = 1, CONTINUATION = 9;
    private static final int END_STREAM = 1, END_HEADERS = 4, PADDED = 8, PRIORITY = 0x20;
    private static final int MAX_FRAME = 16384;

    private final Side requestSide = new Side(true);
    private final Side responseSide = new Side(false);

    ufc79(List<? extends ufc7e> factories, com.github.megatronking.netbare.ufc78.ufc71_2 session) {
        super(factories, session);
    }

    public void ﱰ(ufc84 unused, ByteBuffer buffer, com.github.megatronking.netbare.ufc79.ufc79 out) throws IOException {
        requestSide.read(buffer, out);
    }

    public void ﱰ(ufc85 unused, ByteBuffer buffer, com.github.megatronking.netbare.ufc79.ufc79 out) throws IOException {
        responseSide.read(buffer, out);
    }

    public void ﱰ(ufc84 unused) {
        finishRequest();
    }

    public void ﱰ(ufc85 unused) {
        finishResponse();
    }

    private static void writeFrame(com.github.megatronking.netbare.ufc79.ufc79 out, int type, int flags, int stream, byte[] payload, int off, int len)
            throws IOException {
        ByteBuffer frame = ByteBuffer.allocate(9 + len);
        frame.put((byte) (len >>> 16)).put((byte) (len >>> 8)).put((byte) len).put((byte) type).put((byte) flags)
                .putInt(stream & Integer.MAX_VALUE).put(payload, off, len).flip();
        out.ﱰ(frame);
    }

    /** One direction: its frame reader, HPACK decoder and encoder. */
    private final class Side {

        private final boolean isRequest;
        private final Decoder decoder = new Decoder(65536, 4096);
        private final com.github.megatronking.netbare.ufc72.ufc74 encoder = new com.github.megatronking.netbare.ufc72.ufc74();
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private final ByteArrayOutputStream block = new ByteArrayOutputStream();
        private boolean prefaceRead;
        private int stream;
        private int blockFlags;
        private ufc71_2 heldLine;

        Side(boolean isRequest) {
            this.isRequest = isRequest;
            prefaceRead = !isRequest;
        }

        void read(ByteBuffer buffer, com.github.megatronking.netbare.ufc79.ufc79 out) throws IOException {
            pending.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
            buffer.position(buffer.limit());
            byte[] bytes = pending.toByteArray();
            int at = 0;
            if (!prefaceRead) {
                if (bytes.length < ufc75.ﱰ.length) {
                    return;
                }
                prefaceRead = true;
                if (Arrays.equals(Arrays.copyOf(bytes, ufc75.ﱰ.length), ufc75.ﱰ)) {
                    out.ﱰ(ByteBuffer.wrap(ufc75.ﱰ));
                    at = ufc75.ﱰ.length;
                }
            }
            while (bytes.length - at >= 9) {
                int len = (bytes[at] & 0xff) << 16 | (bytes[at + 1] & 0xff) << 8 | bytes[at + 2] & 0xff;
                if (bytes.length - at < 9 + len) {
                    break;
                }
                int type = bytes[at + 3];
                int flags = bytes[at + 4];
                int id = ByteBuffer.wrap(bytes, at + 5, 4).getInt() & Integer.MAX_VALUE;
                int start = at + 9;
                int end = start + len;
                if ((type == HEADERS || type == DATA) && (flags & PADDED) != 0) {
                    end -= bytes[start++] & 0xff;
                }
                if (type == HEADERS && (flags & PRIORITY) != 0) {
                    start += 5;
                }
                if (type == HEADERS || type == CONTINUATION) {
                    if (type == HEADERS) {
                        stream = id;
                        blockFlags = flags;
                        block.reset();
                    }
                    block.write(bytes, start, end - start);
                    if ((flags & END_HEADERS) != 0) {
                        readHeaders((blockFlags & END_STREAM) != 0, out);
                    }
                } else if (type == DATA && id == stream) {
                    setEnded((flags & END_STREAM) != 0);
                    send(new ufc72(Arrays.copyOfRange(bytes, start, end)), out);
                } else {
                    out.ﱰ(ByteBuffer.wrap(bytes, at, 9 + len));
                }
                at += 9 + len;
            }
            pending.reset();
            pending.write(bytes, at, bytes.length - at);
        }

        private void setEnded(boolean ended) {
            if (isRequest) {
                http.ﱿ = ended;
            } else {
                http.ﲀ = ended;
            }
        }

        private void readHeaders(boolean ended, com.github.megatronking.netbare.ufc79.ufc79 out) throws IOException {
            List<HttpHeader> headers = new ArrayList<>();
            List<HttpHeader> pseudo = new ArrayList<>();
            decoder.decode(new ByteArrayInputStream(block.toByteArray()), (name, value, sensitive) -> {
                String n = new String(name, StandardCharsets.ISO_8859_1);
                (n.startsWith(":") ? pseudo : headers).add(new HttpHeader(n, new String(value, StandardCharsets.ISO_8859_1)));
            });
            decoder.endHeaderBlock();
            ufc71_2 line;
            if (isRequest) {
                http.ﱱ = HttpProtocol.HTTP_2;
                http.ﱳ = HttpMethod.parse(find(pseudo, ":method"));
                http.path = find(pseudo, ":path");
                http.authority = find(pseudo, ":authority");
                http.https = "https".equals(find(pseudo, ":scheme"));
                http.ﱵ = headers;
                if (session.host == null && http.authority != null) {
                    session.host = http.authority.split(":")[0];
                }
                line = new ufc73(http.ﱳ, http.path, HttpProtocol.HTTP_2);
            } else {
                http.ﱲ = HttpProtocol.HTTP_2;
                http.ﱹ = Integer.parseInt(find(pseudo, ":status"));
                http.ﱺ = "";
                http.ﱶ = headers;
                line = new ufc74(HttpProtocol.HTTP_2, http.ﱹ, "");
            }
            ufc70_2 header = new ufc70_2(headers);
            if (isRequest) {
                http.requestBodyOffset = line.ﱱ() + header.ﱱ();
            } else {
                http.responseBodyOffset = line.ﱱ() + header.ﱱ();
            }
            setEnded(ended);
            send(line, out);
            send(header, out);
        }

        private String find(List<HttpHeader> headers, String name) {
            return new ufc70_2(headers).ﱰ(name);
        }

        private void send(ufc71_2 packet, com.github.megatronking.netbare.ufc79.ufc79 out) {
            if (isRequest) {
                sendRequest(packet, p -> write(p, out));
            } else {
                sendResponse(packet, p -> write(p, out));
            }
        }

        /** Writes a packet that passed the interceptors as frames of the followed stream. */
        private void write(ufc71_2 packet, com.github.megatronking.netbare.ufc79.ufc79 out) throws IOException {
            boolean ended = isRequest ? http.ﱿ : http.ﲀ;
            if (packet instanceof ufc73 || packet instanceof ufc74) {
                heldLine = packet;
            } else if (packet instanceof ufc70_2) {
                List<HttpHeader> pseudo;
                if (heldLine instanceof ufc73) {
                    ufc73 requestLine = (ufc73) heldLine;
                    pseudo = com.github.megatronking.netbare.ufc72.ufc74.request(requestLine.method.name(), http.https ? "https" : "http",
                            http.authority, requestLine.path);
                } else {
                    pseudo = new ArrayList<>();
                    pseudo.add(new HttpHeader(":status", String.valueOf(((ufc74) heldLine).ﱱ)));
                }
                byte[] encoded = encoder.encode(pseudo, ((ufc70_2) packet).ﱰ);
                writeFrame(out, HEADERS, END_HEADERS | (ended ? END_STREAM : 0), stream, encoded, 0, encoded.length);
            } else {
                byte[] data = Arrays.copyOfRange(packet.ﱰ().array(), 0, packet.ﱱ());
                int off = 0;
                do {
                    int len = Math.min(MAX_FRAME, data.length - off);
                    boolean last = off + len == data.length;
                    writeFrame(out, DATA, last && ended ? END_STREAM : 0, stream, data, off, len);
                    off += len;
                } while (off < data.length);
            }
        }
    }
}
