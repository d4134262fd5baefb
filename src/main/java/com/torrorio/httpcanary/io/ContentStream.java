package com.torrorio.httpcanary.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A decoded body read so far; complete once it has been read to its end without error (a body
 * cut short fails instead, as its decoders throw at the missing bytes).
 */
public final class ContentStream extends FilterInputStream {

    private boolean complete;

    public ContentStream(InputStream in) {
        super(in);
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        complete |= b == -1;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        complete |= n == -1;
        return n;
    }
}
