/*
 * Stand-in for the capture library's (a NetBare fork, not served) WebSocket binary frame.
 */
package com.github.megatronking.netbare.ufc7b.ufc70;

public final class ufc70_2 extends ufc72 {

    public ufc70_2(byte[] payload) {
        super(payload);
    }
}
