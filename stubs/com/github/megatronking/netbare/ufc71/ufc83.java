/*
 * Stand-in for the capture library's (a NetBare fork, not served) TCP/UDP response chain.
 */
package com.github.megatronking.netbare.ufc71;

import java.util.List;
import java.util.function.Consumer;

public final class ufc83 extends ufc71_2 {

    public final ufc85 ﱱ;

    public ufc83(ufc85 response, List<? extends ufc7e> interceptors, int index, Consumer<ufc7c> end) {
        super(interceptors, index, end);
        this.ﱱ = response;
    }

    @Override
    protected ufc71_2 at(int index) {
        return new ufc83(ﱱ, interceptors, index, end);
    }

    /** Passes the data on to the next interceptor. */
    public void ﱱ(ufc81 data) {
        proceed(data);
    }
}
