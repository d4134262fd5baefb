/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP/1 virtual gateway factory:
 * makes, for a connection, a gateway that runs the given HTTP interceptors.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.ufc78.ufc71_2;

import java.util.List;

public final class ufc8d {

    private final List<? extends ufc7e> factories;

    /** The second argument is an option the app leaves null; it has no use here. */
    public ufc8d(List<? extends ufc7e> factories, Object unused) {
        this.factories = factories;
    }

    public ufc8c ﱱ(ufc71_2 session) {
        return new ufc8c(factories, session);
    }
}
