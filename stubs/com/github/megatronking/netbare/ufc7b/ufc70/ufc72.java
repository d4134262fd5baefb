/*
 * Stand-in for the capture library's (a NetBare fork, not served) WebSocket frame: its payload.
 * The kinds are ufc76 text, ufc70_2 binary, ufc73 ping, ufc74 pong and ufc71_2 close.
 */
package com.github.megatronking.netbare.ufc7b.ufc70;

import com.github.megatronking.netbare.ufc71.ufc7c;

import java.nio.ByteBuffer;

public abstract class ufc72 extends ufc7c {

    private final byte[] payload;

    protected ufc72(byte[] payload) {
        this.payload = payload;
    }

    public ByteBuffer ﱰ() {
        return ByteBuffer.wrap(payload);
    }
}
