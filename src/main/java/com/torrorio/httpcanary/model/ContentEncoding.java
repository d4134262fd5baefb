package com.torrorio.httpcanary.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * A Content-Encoding coding the app can undo and redo.
 */
public enum ContentEncoding {

    GZIP, DEFLATE;

    /** The codings a header value names, in the order they were applied; unknown ones are dropped. */
    static List<ContentEncoding> parse(String value) {
        List<ContentEncoding> encodings = new ArrayList<>();
        for (String coding : value.split(",")) {
            coding = coding.trim();
            if (coding.equalsIgnoreCase("gzip") || coding.equalsIgnoreCase("x-gzip")) {
                encodings.add(GZIP);
            } else if (coding.equalsIgnoreCase("deflate")) {
                encodings.add(DEFLATE);
            }
        }
        return encodings;
    }

    /** Undoes the codings, last applied first. */
    public static InputStream wrapInput(List<ContentEncoding> encodings, InputStream in) throws IOException {
        for (int i = encodings == null ? -1 : encodings.size() - 1; i >= 0; i--) {
            in = encodings.get(i) == GZIP ? new GZIPInputStream(in) : new InflaterInputStream(in);
        }
        return in;
    }

    /** Applies the codings to what is written, first named first; closing finishes them. */
    public static OutputStream wrapOutput(List<ContentEncoding> encodings, OutputStream out) throws IOException {
        for (int i = encodings == null ? -1 : encodings.size() - 1; i >= 0; i--) {
            out = encodings.get(i) == GZIP ? new GZIPOutputStream(out) : new DeflaterOutputStream(out);
        }
        return out;
    }
}
