/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP response: its connection
 * and the exchange state it shares with the request, in ﱱ.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc78.ufc71_2;

import java.util.ArrayList;
import java.util.List;

public class ufc88 extends ufc85 {

    public final HttpSession ﱱ;

    public ufc88(ufc71_2 session, HttpSession http) {
        super(session);
        ﱱ = http;
    }

    /** The URL of the request this answers. */
    public String ﱷ() {
        return ufc86.url(this, ﱱ);
    }

    /** Where the body starts in the response bytes. */
    public int ﱸ() {
        return ﱱ.responseBodyOffset;
    }

    /** The response headers of that name, ignoring case. */
    public List<HttpHeader> ﱰ(String name) {
        List<HttpHeader> headers = new ArrayList<>();
        for (HttpHeader header : ﱱ.ﱶ) {
            if (header.name.equalsIgnoreCase(name)) {
                headers.add(header);
            }
        }
        return headers;
    }
}
