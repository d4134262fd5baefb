package com.torrorio.httpcanary.parser.stream;

import com.torrorio.httpcanary.cache.DecodeListener;
import com.torrorio.httpcanary.cache.StreamDecoder;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.db.TransportCaptureRecord;
import com.torrorio.httpcanary.db.WebSocketCaptureRecord;
import com.torrorio.httpcanary.websocket.FrameDecoder;
import com.torrorio.httpcanary.websocket.FrameListener;
import com.torrorio.ufc70.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the cache file of a WebSocket or TCP/UDP record into a ChunkListener: every frame or
 * message payload as a body, a WebSocket close as a status. Other records have no such file.
 */
public final class StreamParser {

    private StreamParser() {
    }

    public static void parse(CaptureRecord record, ChunkListener listener) {
        InputStream in = null;
        try {
            if (record instanceof WebSocketCaptureRecord) {
                in = new BufferedInputStream(new FileInputStream(((WebSocketCaptureRecord) record).getCachePath()));
                new FrameDecoder().decode(in, new FrameListener() {
                    @Override
                    public void onClose(boolean clientProvided, long frameTimeMillis, int code, String reason) {
                        listener.onStatus(reason, code);
                    }

                    @Override
                    public void onText(boolean clientProvided, long frameTimeMillis, String text) {
                        listener.onBody(clientProvided, frameTimeMillis, text.getBytes(StandardCharsets.UTF_8));
                    }

                    @Override
                    public void onBinary(boolean clientProvided, long frameTimeMillis, byte[] bytes) {
                        listener.onBody(clientProvided, frameTimeMillis, bytes);
                    }

                    @Override
                    public void onPing(boolean clientProvided, long frameTimeMillis, byte[] bytes) {
                        listener.onBody(clientProvided, frameTimeMillis, bytes);
                    }

                    @Override
                    public void onPong(boolean clientProvided, long frameTimeMillis, byte[] bytes) {
                        listener.onBody(clientProvided, frameTimeMillis, bytes);
                    }
                });
            } else if (record instanceof TransportCaptureRecord) {
                in = new BufferedInputStream(new FileInputStream(((TransportCaptureRecord) record).getCachePath()));
                new StreamDecoder().decode(in, new DecodeListener() {
                    @Override
                    public void onTarget(String ip, int port) {
                    }

                    @Override
                    public void onMessage(boolean request, long time, byte[] body) {
                        listener.onBody(request, time, body);
                    }
                });
            }
        } catch (IOException e) {
            // No file: nothing to hear.
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
