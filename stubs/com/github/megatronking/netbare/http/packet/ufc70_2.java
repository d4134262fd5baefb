/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP header block packet, with
 * its builder for edited copies.
 */
package com.github.megatronking.netbare.http.packet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ufc70_2 extends ufc71_2 {

    /** The headers in order. */
    public final List<HttpHeader> ﱰ;

    public ufc70_2(List<HttpHeader> headers) {
        ﱰ = headers;
    }

    /** The first value of the named header (ignoring case), or null. */
    public String ﱰ(String name) {
        for (HttpHeader header : ﱰ) {
            if (header.name.equalsIgnoreCase(name)) {
                return header.value;
            }
        }
        return null;
    }

    /** A builder of edited copies, starting from this block. */
    public ufc70_3 ﱲ() {
        return new ufc70_3(ﱰ);
    }

    @Override
    protected byte[] bytes() {
        StringBuilder text = new StringBuilder();
        for (HttpHeader header : ﱰ) {
            text.append(header.name).append(": ").append(header.value).append("\r\n");
        }
        return text.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Edits a copy of the headers; ﱰ is the block as edited so far. */
    public static final class ufc70_3 {

        private final List<HttpHeader> headers;
        public ufc70_2 ﱰ;

        ufc70_3(List<HttpHeader> headers) {
            this.headers = new ArrayList<>(headers);
            ﱰ = new ufc70_2(this.headers);
        }

        /** The position of the index-th header of that name, or -1. */
        private int find(String name, int index) {
            for (int i = 0; i < headers.size(); i++) {
                if (headers.get(i).name.equalsIgnoreCase(name) && index-- == 0) {
                    return i;
                }
            }
            return -1;
        }

        /** Removes every header of that name. */
        public ufc70_3 ﱰ(String name) {
            headers.removeIf(header -> header.name.equalsIgnoreCase(name));
            return this;
        }

        /** Removes the index-th header of that name. */
        public ufc70_3 ﱰ(String name, int index) {
            int i = find(name, index);
            if (i >= 0) {
                headers.remove(i);
            }
            return this;
        }

        /** Sets the value of the index-th header of that name, adding it when there is none. */
        public ufc70_3 ﱰ(String name, String value, int index) {
            int i = find(name, index);
            if (i >= 0) {
                headers.set(i, new HttpHeader(headers.get(i).name, value));
            } else {
                headers.add(new HttpHeader(name, value));
            }
            return this;
        }

        /** Replaces every header of that name by one with this value. */
        public ufc70_3 ﱱ(String name, String value) {
            int i = find(name, 0);
            ﱰ(name);
            headers.add(i < 0 ? headers.size() : i, new HttpHeader(name, value));
            return this;
        }
    }
}
