package com.torrorio.httpcanary.io;

import com.torrorio.httpcanary.model.ContentEncoding;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.model.TransferEncoding;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The decoded body of a stored message: skips the bytes before the body (the offset), then undoes
 * the transfer and content codings the content info names. A null content info reads the bytes as
 * they are.
 */
public final class BodyInputStream extends InputStream {

    private final InputStream source;
    private final ContentInfo info;
    private final int offset;
    private InputStream body;

    public BodyInputStream(InputStream source, ContentInfo info, int offset) {
        this.source = source;
        this.info = info;
        this.offset = offset;
    }

    private InputStream body() throws IOException {
        if (body == null) {
            for (long left = offset; left > 0; ) {
                long skipped = source.skip(left);
                if (skipped <= 0) {
                    if (source.read() == -1) {
                        throw new EOFException("Body offset beyond the end");
                    }
                    skipped = 1;
                }
                left -= skipped;
            }
            body = info == null ? source : ContentEncoding.wrapInput(info.contentEncodings,
                    TransferEncoding.wrapInput(info.transferEncodings, source));
        }
        return body;
    }

    @Override
    public int read() throws IOException {
        return body().read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return body().read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        return body().available();
    }

    @Override
    public void close() throws IOException {
        (body == null ? source : body).close();
    }
}
