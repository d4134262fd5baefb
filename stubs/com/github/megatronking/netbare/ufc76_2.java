/*
 * Stand-in for the capture library's (a NetBare fork, not served) utility class, called by its
 * obfuscated name: the header/body separator and a quiet close.
 */
package com.github.megatronking.netbare;

import java.io.Closeable;
import java.io.IOException;

public final class ufc76_2 {

    /** The bytes that end an HTTP/1 header block. */
    public static final byte[] ﱱ = {'\r', '\n', '\r', '\n'};

    private ufc76_2() {
    }

    /** Closes, ignoring null and errors. */
    public static void ﱰ(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
