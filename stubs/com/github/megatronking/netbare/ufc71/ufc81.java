/*
 * Stand-in for the capture library's (a NetBare fork, not served) raw TCP/UDP data.
 */
package com.github.megatronking.netbare.ufc71;

import java.nio.ByteBuffer;

public final class ufc81 extends ufc7c {

    public final ByteBuffer ﱰ;

    public ufc81(ByteBuffer buffer) {
        ﱰ = buffer;
    }
}
