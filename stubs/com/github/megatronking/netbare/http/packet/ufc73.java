/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP request line packet, with
 * a builder for a copy with another query.
 */
package com.github.megatronking.netbare.http.packet;

import android.net.Uri;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;

import java.nio.charset.StandardCharsets;

public final class ufc73 extends ufc71_2 {

    public final HttpMethod method;
    /** The request target as sent, such as "/a/b?c=d". */
    public final String path;
    public final HttpProtocol protocol;

    public ufc73(HttpMethod method, String path, HttpProtocol protocol) {
        this.method = method;
        this.path = path;
        this.protocol = protocol;
    }

    /** The request target. */
    public Uri ﱳ() {
        return Uri.parse(path);
    }

    public Builder ﱴ() {
        return new Builder(this);
    }

    @Override
    protected byte[] bytes() {
        return (method.name() + " " + path + " " + versionText(protocol) + "\r\n")
                .getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The version as an HTTP/1 message writes it. */
    static String versionText(HttpProtocol protocol) {
        return protocol == HttpProtocol.HTTP_2 ? "HTTP/2" : protocol.toString().toUpperCase();
    }

    public static final class Builder {

        public ufc73 ﱰ;

        Builder(ufc73 line) {
            ﱰ = line;
        }

        /** Replaces the query (already encoded; null or empty drops it). */
        public Builder ﱰ(String encodedQuery) {
            String path = ﱰ.ﱳ().buildUpon().encodedQuery(encodedQuery).build().toString();
            ﱰ = new ufc73(ﱰ.method, path, ﱰ.protocol);
            return this;
        }
    }
}
