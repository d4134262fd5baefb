/*
 * Stand-in for the capture library's (a NetBare fork, not served) Set-Cookie value, parsed.
 */
package com.github.megatronking.netbare.http;

public final class ufc71_2 {

    /** Name and value. */
    public String ﱰ;
    public String ﱱ;
    /** Expires attribute, and Max-Age (seconds) when given. */
    private String expires;
    private String maxAge;
    public String ﱳ;
    public String ﱴ;
    /** Priority attribute, or null. */
    public String ﱵ;
    /** Secure and HttpOnly flags. */
    public boolean ﱶ;
    public boolean ﱷ;

    private ufc71_2() {
    }

    /**
     * Parses "name=value; Attr=x; Flag..." sent by that host (the domain when none is given);
     * null when there is no name.
     */
    public static ufc71_2 ﱰ(String host, String setCookie) {
        if (setCookie == null) {
            return null;
        }
        String[] parts = setCookie.split(";");
        int eq = parts[0].indexOf('=');
        if (eq <= 0) {
            return null;
        }
        ufc71_2 cookie = new ufc71_2();
        cookie.ﱰ = parts[0].substring(0, eq).trim();
        cookie.ﱱ = parts[0].substring(eq + 1).trim();
        cookie.ﱳ = host;
        cookie.ﱴ = "/";
        for (int i = 1; i < parts.length; i++) {
            String[] attr = parts[i].split("=", 2);
            String name = attr[0].trim();
            String value = attr.length > 1 ? attr[1].trim() : "";
            if (name.equalsIgnoreCase("Expires")) {
                cookie.expires = value;
            } else if (name.equalsIgnoreCase("Max-Age")) {
                cookie.maxAge = value;
            } else if (name.equalsIgnoreCase("Domain")) {
                cookie.ﱳ = value;
            } else if (name.equalsIgnoreCase("Path")) {
                cookie.ﱴ = value;
            } else if (name.equalsIgnoreCase("Priority")) {
                cookie.ﱵ = value;
            } else if (name.equalsIgnoreCase("Secure")) {
                cookie.ﱶ = true;
            } else if (name.equalsIgnoreCase("HttpOnly")) {
                cookie.ﱷ = true;
            }
        }
        return cookie;
    }

    /** Max-Age (which wins) else Expires, else "Session". */
    public String ﱰ() {
        return maxAge != null ? maxAge : expires != null ? expires : "Session";
    }
}
