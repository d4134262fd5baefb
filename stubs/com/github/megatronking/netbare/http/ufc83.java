/*
 * Stand-in for the capture library's (a NetBare fork, not served) input stream over the bytes of
 * body packets, in order.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.http.packet.ufc71_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class ufc83 extends ByteArrayInputStream {

    public ufc83(List<ufc71_2> packets) {
        super(concat(packets));
    }

    public ufc83(ufc71_2 packet) {
        this(Collections.singletonList(packet));
    }

    private static byte[] concat(List<ufc71_2> packets) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (ufc71_2 packet : packets) {
            bytes.write(packet.ﱰ().array(), 0, packet.ﱱ());
        }
        return bytes.toByteArray();
    }
}
