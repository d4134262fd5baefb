package com.torrorio.ufc70.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers. None of them closes the streams it is given, except the close methods.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /** Closes the stream, ignoring null and any error. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Flushes what the output still holds, then closes it quietly. */
    public static void closeOutput(OutputStream output) {
        if (output != null) {
            try {
                output.flush();
            } catch (IOException ignored) {
            }
            closeQuietly(output);
        }
    }

    /** Copies the rest of the input to the output and returns the number of bytes copied. */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    /** Reads the rest of the input as UTF-8 text. */
    public static String readToString(InputStream input) throws IOException {
        return new String(toByteArray(input), StandardCharsets.UTF_8);
    }
}
