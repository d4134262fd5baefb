/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP request: its connection
 * (id, time, uid, ip, host, port) and its exchange state in ﱱ.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc78.ufc71_2;

public class ufc86 extends ufc84 {

    public final HttpSession ﱱ;

    public ufc86(ufc71_2 session, HttpSession http) {
        super(session);
        ﱱ = http;
    }

    /** Whether the exchange runs over TLS. */
    public boolean ﱷ() {
        return ﱱ.https;
    }

    /** The URL: scheme, authority (else the ip and port) and target. */
    public String ﱸ() {
        return url(this, ﱱ);
    }

    /** Where the body starts in the request bytes. */
    public int ﱹ() {
        return ﱱ.requestBodyOffset;
    }

    static String url(com.github.megatronking.netbare.ufc71.ConnectionSide request, HttpSession http) {
        String authority = http.authority != null ? http.authority : request.ﱳ() + ":" + request.ﱵ();
        String path = http.path == null ? "/" : http.path;
        // A target in absolute form (as sent to a proxy) is the URL itself.
        return !path.startsWith("/") && path.contains("://") ? path : (http.https ? "https://" : "http://") + authority + path;
    }
}
