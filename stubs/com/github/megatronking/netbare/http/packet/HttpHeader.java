/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP header: one name/value pair,
 * parsed from header text.
 */
package com.github.megatronking.netbare.http.packet;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HttpHeader implements Parcelable {

    public String name;
    public String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    protected HttpHeader(Parcel in) {
        this(in.readString(), in.readString());
    }

    /** Header lines "Name: value" separated by CRLF or LF. */
    public static List<HttpHeader> parse(String text) {
        return parse(text.split("\r?\n"), 0);
    }

    /** The header lines from index start on; lines without a colon are skipped. */
    public static List<HttpHeader> parse(String[] lines, int start) {
        List<HttpHeader> headers = new ArrayList<>();
        for (int i = start; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.add(new HttpHeader(lines[i].substring(0, colon).trim(),
                        lines[i].substring(colon + 1).trim()));
            }
        }
        return headers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
