/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP request method.
 */
package com.github.megatronking.netbare.http;

public enum HttpMethod {

    UNKNOWN, GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH, CONNECT;

    /** The method named by the text, ignoring case; UNKNOWN for anything else. */
    public static HttpMethod parse(String text) {
        for (HttpMethod method : values()) {
            if (method != UNKNOWN && method.name().equalsIgnoreCase(text)) {
                return method;
            }
        }
        return UNKNOWN;
    }

    /** Whether a request with this method may carry a body. */
    public static boolean permitsRequestBody(HttpMethod method) {
        return method == POST || method == PUT || method == PATCH || method == DELETE
                || method == OPTIONS;
    }
}
