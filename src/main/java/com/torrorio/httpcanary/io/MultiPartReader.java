package com.torrorio.httpcanary.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a multipart body part by part: each part's header text, then its body up to the next
 * boundary line.
 */
public final class MultiPartReader {

    private final InputStream in;
    private final byte[] delimiter;
    private boolean atFirst;

    /** The last argument is an option the callers leave 0; it has no use here. */
    public MultiPartReader(InputStream in, byte[] boundary, byte unused) {
        this.in = in;
        delimiter = ("\r\n--" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) {
                break;
            }
            line.write(b);
        }
        return line.toString("ISO-8859-1").replaceAll("\r$", "");
    }

    /** Whether the body starts with the first boundary line (which this reads). */
    public boolean hasParts() throws IOException {
        atFirst = readLine().equals(new String(delimiter, 2, delimiter.length - 2, StandardCharsets.ISO_8859_1));
        return atFirst;
    }

    /** Moves to the next part; false after the closing boundary. */
    public boolean nextPart() throws IOException {
        if (atFirst) {
            atFirst = false;
            return true;
        }
        int a = in.read();
        int b = in.read();
        if (a == '\r' && b == '\n') {
            return true;
        }
        return false;
    }

    /** The part's header lines, CRLF-separated. */
    public String readHeaders() throws IOException {
        StringBuilder headers = new StringBuilder();
        for (String line; !(line = readLine()).isEmpty(); ) {
            headers.append(line).append("\r\n");
        }
        return headers.toString();
    }

    /** Writes the part's body, up to (not with) the next boundary, which it reads. */
    public void readBody(OutputStream out) throws IOException {
        byte[] window = new byte[delimiter.length];
        int matched = 0;
        for (int b; matched < delimiter.length; ) {
            if ((b = in.read()) == -1) {
                out.write(window, 0, matched);
                return;
            }
            window[matched++] = (byte) b;
            // On a mismatch, the first byte is body; the rest may still start the delimiter.
            while (matched > 0 && !startsDelimiter(window, matched)) {
                out.write(window[0]);
                System.arraycopy(window, 1, window, 0, --matched);
            }
        }
    }

    private boolean startsDelimiter(byte[] bytes, int length) {
        for (int i = 0; i < length; i++) {
            if (bytes[i] != delimiter[i]) {
                return false;
            }
        }
        return true;
    }
}
