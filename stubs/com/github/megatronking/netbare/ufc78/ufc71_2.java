/*
 * Stand-in for the capture library's (a NetBare fork, not served) connection session: the
 * remote end of one connection and when it began.
 */
package com.github.megatronking.netbare.ufc78;

import com.github.megatronking.netbare.ip.Protocol;

public final class ufc71_2 {

    public final String id;
    public final long time = System.currentTimeMillis();
    public final Protocol protocol;
    public final String ip;
    public final int port;
    /** The app that opened the connection; -1 when unknown. */
    public int uid = -1;
    /** The server's name, when known (from the Host header or the TLS server name). */
    public String host;

    private ufc71_2(Protocol protocol, String ip, int port, String id) {
        this.protocol = protocol;
        this.ip = ip;
        this.port = port;
        this.id = id;
    }

    public static ufc71_2 ﱰ(Protocol protocol, String ip, int port, String id) {
        return new ufc71_2(protocol, ip, port, id);
    }
}
