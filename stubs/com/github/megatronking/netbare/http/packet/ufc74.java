/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP status line packet, with
 * a builder for an edited copy.
 */
package com.github.megatronking.netbare.http.packet;

import com.github.megatronking.netbare.http.HttpProtocol;

import java.nio.charset.StandardCharsets;

public final class ufc74 extends ufc71_2 {

    public final HttpProtocol protocol;
    /** The status code. */
    public int ﱱ;
    /** The reason phrase. */
    public String ﱲ;

    public ufc74(HttpProtocol protocol, int code, String message) {
        this.protocol = protocol;
        ﱱ = code;
        ﱲ = message;
    }

    @Override
    protected byte[] bytes() {
        return (ufc73.versionText(protocol) + " " + ﱱ + " " + ﱲ + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Holds in ﱰ a copy of a status line to edit. */
    public static final class ufc70_2 {

        public final ufc74 ﱰ;

        public ufc70_2(ufc74 line, byte flags) {
            ﱰ = new ufc74(line.protocol, line.ﱱ, line.ﱲ);
        }
    }
}
