/*
 * Runs FrameDecoder over a stream on its own thread and sends decoded frames to the listener.
 * start must come before run, since it wraps the stream in a PollingInputStream and creates the
 * decoder.
 */
package com.torrorio.httpcanary.websocket;

import com.torrorio.httpcanary.io.PollingInputStream;
import com.torrorio.ufc70.util.IoUtils;

import java.io.InputStream;

public final class WebSocketReader implements Runnable {

    private final FrameListener listener;
    private Thread thread;
    private InputStream stream;
    private FrameDecoder decoder;

    public WebSocketReader(InputStream stream, FrameListener listener) {
        this.stream = stream;
        this.listener = listener;
    }

    @Override
    public void run() {
        decoder.decode(stream, listener);
    }

    public void start() {
        stream = new PollingInputStream(stream);
        decoder = new FrameDecoder();
        thread = new Thread(this, "WebSocketCacheAsyncDecoder");
        thread.start();
    }

    /**
     * The flag is read only between records; an IOException from the closed stream also ends
     * decode. Before start, only the unwrapped stream is closed.
     */
    public void stop() {
        if (decoder != null) {
            decoder.stopped = true;
        }
        if (thread != null) {
            thread.interrupt();
        }
        IoUtils.closeQuietly(stream);
    }

}
