package com.torrorio.httpcanary.model;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A Transfer-Encoding coding. Only chunked changes the bytes; other codings pass through.
 */
public enum TransferEncoding {

    CHUNKED, IDENTITY;

    /** The codings a header value names, in the order they were applied; unknown ones are dropped. */
    static List<TransferEncoding> parse(String value) {
        List<TransferEncoding> encodings = new ArrayList<>();
        for (String coding : value.split(",")) {
            if (coding.trim().equalsIgnoreCase("chunked")) {
                encodings.add(CHUNKED);
            }
        }
        return encodings;
    }

    /** Whether a message with this Transfer-Encoding value marks its own end, so needs no Content-Length. */
    public static boolean implicitLength(String value) {
        return value != null && parse(value).contains(CHUNKED);
    }

    /** Undoes the codings, last applied first. */
    public static InputStream wrapInput(List<TransferEncoding> encodings, InputStream in) {
        if (encodings != null && encodings.contains(CHUNKED)) {
            return new ChunkedInputStream(in);
        }
        return in;
    }

    /** Applies the codings to what is written; closing ends the body. */
    public static OutputStream wrapOutput(List<TransferEncoding> encodings, OutputStream out) {
        if (encodings != null && encodings.contains(CHUNKED)) {
            return new ChunkedOutputStream(out);
        }
        return out;
    }

    /** Reads the data of chunks until the last (empty) chunk and its trailer. */
    static final class ChunkedInputStream extends InputStream {

        private final InputStream in;
        private long left;
        private boolean done;

        ChunkedInputStream(InputStream in) {
            this.in = in;
        }

        /** Whether the last chunk has been read. */
        boolean isComplete() {
            return done;
        }

        private String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != '\n') {
                if (b == -1) {
                    throw new EOFException("Unexpected end of chunked body");
                }
                if (b != '\r') {
                    line.write(b);
                }
            }
            return line.toString();
        }

        private boolean nextChunk() throws IOException {
            if (left > 0) {
                return true;
            }
            if (done) {
                return false;
            }
            String size = readLine();
            if (size.isEmpty()) {
                size = readLine();
            }
            int ext = size.indexOf(';');
            left = Long.parseLong((ext < 0 ? size : size.substring(0, ext)).trim(), 16);
            if (left == 0) {
                while (!readLine().isEmpty()) {
                    // trailer fields
                }
                done = true;
            }
            return !done;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (!nextChunk()) {
                return -1;
            }
            int read = in.read(b, off, (int) Math.min(len, left));
            if (read == -1) {
                throw new EOFException("Unexpected end of chunk");
            }
            left -= read;
            return read;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }

    /** Writes each write as one chunk and the last chunk on close. */
    static final class ChunkedOutputStream extends FilterOutputStream {

        ChunkedOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (len > 0) {
                out.write((Integer.toHexString(len) + "\r\n").getBytes());
                out.write(b, off, len);
                out.write("\r\n".getBytes());
            }
        }

        @Override
        public void close() throws IOException {
            out.write("0\r\n\r\n".getBytes());
            super.close();
        }
    }
}
