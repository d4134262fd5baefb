/*
 * Stand-in for the capture library's (a NetBare fork, not served) WebSocket close (status code and reason) frame.
 */
package com.github.megatronking.netbare.ufc7b.ufc70;

public final class ufc71_2 extends ufc72 {

    public ufc71_2(byte[] payload) {
        super(payload);
    }
}
