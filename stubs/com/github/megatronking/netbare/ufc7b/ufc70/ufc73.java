/*
 * Stand-in for the capture library's (a NetBare fork, not served) WebSocket ping frame.
 */
package com.github.megatronking.netbare.ufc7b.ufc70;

public final class ufc73 extends ufc72 {

    public ufc73(byte[] payload) {
        super(payload);
    }
}
