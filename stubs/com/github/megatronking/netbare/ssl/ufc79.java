/*
 * Stand-in for the capture library's (a NetBare fork, not served) TLS record check.
 */
package com.github.megatronking.netbare.ssl;

import java.nio.ByteBuffer;

public final class ufc79 {

    private ufc79() {
    }

    /**
     * 3 when the bytes start with a TLS handshake record (type 22, version 3.x), 2 when there are
     * too few bytes to tell, 1 otherwise. The buffer's position does not move.
     */
    public static int ﱰ(ByteBuffer buffer) {
        if (buffer.remaining() < 3) {
            return 2;
        }
        int at = buffer.position();
        return buffer.get(at) == 22 && buffer.get(at + 1) == 3 && buffer.get(at + 2) <= 4 ? 3 : 1;
    }
}
