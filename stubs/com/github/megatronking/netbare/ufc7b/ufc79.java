/*
 * Stand-in for the capture library's (a NetBare fork, not served) WebSocket server-frame chain.
 */
package com.github.megatronking.netbare.ufc7b;

import com.github.megatronking.netbare.ufc71.ufc71_2;
import com.github.megatronking.netbare.ufc71.ufc7c;
import com.github.megatronking.netbare.ufc7b.ufc70.ufc72;

import java.util.List;
import java.util.function.Consumer;

public final class ufc79 extends ufc71_2 {

    public final ufc78 ﱱ;

    public ufc79(ufc78 response, List<? extends ufc73> interceptors, int index, Consumer<ufc7c> end) {
        super(interceptors, index, end);
        ﱱ = response;
    }

    @Override
    protected ufc71_2 at(int index) {
        return new ufc79(ﱱ, (List<? extends ufc73>) interceptors, index, end);
    }

    /** Passes the frame on to the next interceptor. */
    public void ﱱ(ufc72 frame) {
        proceed(frame);
    }
}
