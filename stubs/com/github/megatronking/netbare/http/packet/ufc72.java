/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP body packet.
 */
package com.github.megatronking.netbare.http.packet;

public final class ufc72 extends ufc71_2 {

    private final byte[] data;

    public ufc72(byte[] data) {
        this.data = data;
    }

    @Override
    protected byte[] bytes() {
        return data;
    }
}
