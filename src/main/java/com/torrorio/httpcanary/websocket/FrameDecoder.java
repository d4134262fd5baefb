/*
 * Parses the record stream that CacheWriter writes and reports each frame to a FrameListener.
 * decode reads one full record per pass: direction byte, length-prefixed decimal timestamp, type
 * byte, four-byte big-endian length and payload, then dispatches by type. It runs until stopped is
 * set or any IOException occurs. stopped is checked only between records, so a read blocked inside
 * a record returns only when the stream yields data or fails.
 */
package com.torrorio.httpcanary.websocket;

import com.torrorio.ufc70.util.IntParser;
import com.torrorio.httpcanary.utils.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.nio.ByteBuffer;

public final class FrameDecoder {

    public boolean stopped;

    public void decode(InputStream inputStream, FrameListener listener) {
        while (!stopped) {
            try {
                // 0x01: from client, 0x02: from server
                int clientOrServer = inputStream.read();
                // At end of stream read returns -1, which fails this check and is logged as a
                // ProtocolException.
                if (clientOrServer != 0x01 && clientOrServer != 0x02) {
                    throw new ProtocolException("Flag is invalid: " + clientOrServer);
                }
                boolean clientProvided = (clientOrServer == 0x01);

                // time
                int timeLength = inputStream.read();
                // Also catches -1 from end of stream; a zero length is refused since there would
                // be no digits.
                if (timeLength <= 0) {
                    throw new ProtocolException("Time length is invalid: " + timeLength);
                }
                byte[] timeBytes = new byte[timeLength];
                readFully(inputStream, timeBytes);
                long frameTimeMillis = IntParser.parseLong(new String(timeBytes));
                if (frameTimeMillis <= 0) {
                    throw new ProtocolException("Time value is invalid: " + new String(timeBytes));
                }

                // type
                int type = inputStream.read();
                if (type <= 0 || type > 5) {
                    throw new ProtocolException("Type is invalid: " + type);
                }

                // message
                int m1 = inputStream.read() & 0xff;
                int m2 = inputStream.read() & 0xff;
                int m3 = inputStream.read() & 0xff;
                int m4 = inputStream.read() & 0xff;
                int length = (m1 << 24) | (m2 << 16) | (m3 << 8) | m4;
                if (length < 0) {
                    throw new ProtocolException("Message length is invalid: " + length);
                }
                // A zero length is allowed; readFully returns at once on an empty array.
                byte[] messageBytes = new byte[length];
                readFully(inputStream, messageBytes);

                if (type == 0x01) {
                    listener.onText(clientProvided, frameTimeMillis, new String(messageBytes));
                } else if (type == 0x02) {
                    listener.onBinary(clientProvided, frameTimeMillis, messageBytes);
                } else if (type == 0x03) {
                    listener.onPing(clientProvided, frameTimeMillis, messageBytes);
                } else if (type == 0x04) {
                    listener.onPong(clientProvided, frameTimeMillis, messageBytes);
                } else {
                    ByteBuffer buffer = ByteBuffer.wrap(messageBytes);
                    if (buffer.remaining() < 2) {
                        throw new ProtocolException("Close packet buffer length is invalid: " + buffer.remaining());
                    }
                    // getShort reads the first two bytes as a signed big-endian value: 03 E8 gives
                    // 1000, and a code above 32767 comes out negative.
                    int code = buffer.getShort();
                    String reason = "";
                    if (buffer.hasRemaining()) {
                        reason = new String(buffer.array(), buffer.position(), buffer.remaining());
                    }
                    listener.onClose(clientProvided, frameTimeMillis, code, reason);
                }
            } catch (IOException e) {
                // Only format errors are logged; an EOFException from readFully or another stream
                // error ends decoding quietly.
                if (e instanceof ProtocolException) {
                    Logger.error(e);
                }
                break;
            }
        }
    }

    /**
     * Returns once the buffer is full; throws EOFException if the stream ends first.
     */
    private static void readFully(InputStream inputStream, byte[] buffer) throws IOException {
        int cur = 0;
        int total = 0;
        do {
            // read may return fewer bytes than asked, so the loop keeps filling from cur. On an
            // empty buffer the single read asks for zero bytes and the loop exits with total 0.
            int len = inputStream.read(buffer, cur, buffer.length - cur);
            if (len == -1) {
                throw new EOFException();
            } else {
                total += len;
                cur += len;
            }
        } while (total != buffer.length);
    }

}
