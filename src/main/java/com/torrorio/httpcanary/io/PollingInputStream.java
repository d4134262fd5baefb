/*
 * Wraps a stream that may still be growing: when the wrapped stream reports end of data, each read
 * sleeps 100 ms and retries instead of returning -1. Only after close() has set the volatile flag
 * does a read pass -1 back to the caller.
 */
package com.torrorio.httpcanary.io;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps polling the wrapped stream at its end until this stream is closed.
 */
public final class PollingInputStream extends InputStream {

    private InputStream stream;
    private volatile boolean closed;

    public PollingInputStream(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public final int available() throws IOException {
        return stream.available();
    }

    @Override
    public final void close() throws IOException {
        super.close();
        // Set before the wrapped stream is closed, and volatile, so a read looping on another
        // thread sees it on its next retry and returns -1.
        closed = true;
        stream.close();
    }

    @Override
    public final int read() throws IOException {
        int read;
        // A caller blocks here while no data exists. For example, an empty file that is later
        // appended to returns its first byte within about 100 ms of it being written.
        while ((read = stream.read()) == -1) {
            if (closed) return -1;
            SystemClock.sleep(100);
        }
        return read;
    }

    @Override
    public final int read(byte[] b) throws IOException {
        int read;
        while ((read = stream.read(b)) == -1) {
            if (closed) return -1;
            SystemClock.sleep(100);
        }
        return read;
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        int read;
        while ((read = stream.read(b, off, len)) == -1) {
            if (closed) return -1;
            SystemClock.sleep(100);
        }
        return read;
    }

}
