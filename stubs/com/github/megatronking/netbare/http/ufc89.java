/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP response chain.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.ufc71.ufc7c;

import java.util.List;
import java.util.function.Consumer;

public final class ufc89 extends com.github.megatronking.netbare.ufc71.ufc71_2 {

    private final ufc88 response;

    public ufc89(ufc88 response, List<? extends ufc7d> interceptors, int index, Consumer<ufc7c> end) {
        super(interceptors, index, end);
        this.response = response;
    }

    @Override
    protected com.github.megatronking.netbare.ufc71.ufc71_2 at(int index) {
        return new ufc89(response, (List<? extends ufc7d>) interceptors, index, end);
    }

    public ufc88 ﱰ() {
        return response;
    }

    /** Passes the packet on to the next interceptor. */
    public void ﱰ(ufc71_2 packet) {
        proceed(packet);
    }
}
