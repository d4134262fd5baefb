/*
 * Stand-in for the capture library's (a NetBare fork, not served) HTTP request chain.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.ufc71.ufc70_2;
import com.github.megatronking.netbare.ufc71.ufc7c;

import java.util.List;
import java.util.function.Consumer;

public final class ufc87 extends ufc70_2 {

    private final ufc86 request;

    public ufc87(ufc86 request, List<? extends ufc7d> interceptors, int index, Consumer<ufc7c> end) {
        super(interceptors, index, end);
        this.request = request;
    }

    @Override
    protected ufc70_2 at(int index) {
        return new ufc87(request, (List<? extends ufc7d>) interceptors, index, end);
    }

    public ufc86 ﱰ() {
        return request;
    }

    /** Passes the packet on to the next interceptor. */
    public void ﱰ(ufc71_2 packet) {
        proceed(packet);
    }
}
