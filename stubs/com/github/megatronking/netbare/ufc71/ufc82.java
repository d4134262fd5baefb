/*
 * Stand-in for the capture library's (a NetBare fork, not served) TCP/UDP request chain.
 */
package com.github.megatronking.netbare.ufc71;

import java.util.List;
import java.util.function.Consumer;

public final class ufc82 extends ufc70_2 {

    public final ufc84 ﱱ;

    public ufc82(ufc84 request, List<? extends ufc7e> interceptors, int index, Consumer<ufc7c> end) {
        super(interceptors, index, end);
        this.ﱱ = request;
    }

    @Override
    protected ufc70_2 at(int index) {
        return new ufc82(ﱱ, interceptors, index, end);
    }

    /** Passes the data on to the next interceptor. */
    public void ﱱ(ufc81 data) {
        proceed(data);
    }
}
