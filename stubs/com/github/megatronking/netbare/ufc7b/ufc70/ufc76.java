/*
 * Stand-in for the capture library's (a NetBare fork, not served) WebSocket text frame.
 */
package com.github.megatronking.netbare.ufc7b.ufc70;

import java.nio.charset.StandardCharsets;

public final class ufc76 extends ufc72 {

    public final String ﱰ;

    public ufc76(String text) {
        super(text.getBytes(StandardCharsets.UTF_8));
        ﱰ = text;
    }
}
