/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP protocol version. Its text
 * is the protocol's ALPN identifier, which the code offers and reads back during TLS handshakes.
 */
package com.github.megatronking.netbare.http;

public enum HttpProtocol {

    HTTP_1_0("http/1.0"), HTTP_1_1("http/1.1"), HTTP_2("h2");

    private final String text;

    HttpProtocol(String text) {
        this.text = text;
    }

    /**
     * The protocol of an ALPN identifier or a request/status line version ("HTTP/1.1",
     * "HTTP/2"), ignoring case; null for anything else.
     */
    public static HttpProtocol parse(String text) {
        if ("HTTP/2".equalsIgnoreCase(text) || "HTTP/2.0".equalsIgnoreCase(text)) {
            return HTTP_2;
        }
        for (HttpProtocol protocol : values()) {
            if (protocol.text.equalsIgnoreCase(text)) {
                return protocol;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return text;
    }
}
