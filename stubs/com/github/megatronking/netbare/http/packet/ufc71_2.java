/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP packet: one part of an
 * HTTP message (request or status line, header block, body piece) as it is sent in HTTP/1 form.
 */
package com.github.megatronking.netbare.http.packet;

import com.github.megatronking.netbare.ufc71.ufc7c;

import java.nio.ByteBuffer;

public abstract class ufc71_2 extends ufc7c {

    /** The packet's bytes. */
    protected abstract byte[] bytes();

    public ByteBuffer ﱰ() {
        return ByteBuffer.wrap(bytes());
    }

    public int ﱱ() {
        return bytes().length;
    }
}
