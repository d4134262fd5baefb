/*
 * Stand-in for the capture library's (a NetBare fork, not served) state of one HTTP exchange, as
 * the gateway reads it from the bytes; the request and response objects share it.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.http.packet.HttpHeader;

import java.util.ArrayList;
import java.util.List;

public final class HttpSession {

    /** Request and response protocol. */
    public HttpProtocol ﱱ;
    public HttpProtocol ﱲ;
    public HttpMethod ﱳ;
    /** Request and response headers. */
    public List<HttpHeader> ﱵ = new ArrayList<>();
    public List<HttpHeader> ﱶ = new ArrayList<>();
    /** Status code and reason phrase. */
    public int ﱹ;
    public String ﱺ;
    /** Whether the request and the response have been read to their end. */
    public boolean ﱿ;
    public boolean ﲀ;

    public boolean https;
    /** The request target and the server's authority (Host header or :authority). */
    public String path;
    public String authority;
    public int requestBodyOffset;
    public int responseBodyOffset;
}
