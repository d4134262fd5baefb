/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP/2 gateway factory: makes,
 * for a connection, a gateway that runs the given HTTP interceptors.
 */
package com.github.megatronking.netbare.ufc72;

import com.github.megatronking.netbare.http.ufc7e;
import com.github.megatronking.netbare.ufc78.ufc71_2;

import java.util.List;

public final class ufc7a {

    private final List<? extends ufc7e> factories;

    public ufc7a(List<? extends ufc7e> factories) {
        this.factories = factories;
    }

    public ufc79 ﱱ(ufc71_2 session) {
        return new ufc79(factories, session);
    }
}
