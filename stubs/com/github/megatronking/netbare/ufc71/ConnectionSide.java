/*
 * Stand-in for the capture library's (a NetBare fork, not served) side of a connection (request
 * ufc84 or response ufc85): id, start time, uid, ip, host, port and IP protocol of its session.
 */
package com.github.megatronking.netbare.ufc71;

import com.github.megatronking.netbare.ip.Protocol;
import com.github.megatronking.netbare.ufc78.ufc71_2;

public abstract class ConnectionSide {

    final ufc71_2 session;

    ConnectionSide(ufc71_2 session) {
        this.session = session;
    }

    public String ﱰ() {
        return session.id;
    }

    public long ﱱ() {
        return session.time;
    }

    public int ﱲ() {
        return session.uid;
    }

    public String ﱳ() {
        return session.ip;
    }

    public String ﱴ() {
        return session.host;
    }

    public int ﱵ() {
        return session.port;
    }

    public Protocol ﱶ() {
        return session.protocol;
    }
}
