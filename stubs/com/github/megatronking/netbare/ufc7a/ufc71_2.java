/*
 * Stand-in for the capture library's (a NetBare fork, not served) file helper: sends a file's
 * content as packets to a plugin's sink.
 */
package com.github.megatronking.netbare.ufc7a;

import com.github.megatronking.netbare.http.ufc7c;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ufc71_2 {

    /** Makes a packet of len bytes of buffer from off. */
    public interface PacketMaker {
        com.github.megatronking.netbare.http.packet.ufc71_2 make(byte[] buffer, int off, int len);
    }

    private ufc71_2() {
    }

    /** Sends the file in pieces of up to 8 KiB; the last one ends the stream. */
    public static void ﱰ(File file, ufc7c sink, PacketMaker maker) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            long left = file.length();
            int read;
            while ((read = in.read(buffer)) > 0) {
                left -= read;
                sink.ﱰ(maker.make(buffer, 0, read), left <= 0);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }
}
