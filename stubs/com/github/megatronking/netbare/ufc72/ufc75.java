/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP/2 constants: the client
 * connection preface.
 */
package com.github.megatronking.netbare.ufc72;

import java.nio.charset.StandardCharsets;

public final class ufc75 {

    public static final byte[] ﱰ = "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

    private ufc75() {
    }
}
