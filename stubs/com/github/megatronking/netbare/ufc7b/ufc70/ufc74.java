/*
 * Stand-in for the capture library's (a NetBare fork, not served) WebSocket pong frame.
 */
package com.github.megatronking.netbare.ufc7b.ufc70;

public final class ufc74 extends ufc72 {

    public ufc74(byte[] payload) {
        super(payload);
    }
}
