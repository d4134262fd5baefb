/*
 * Stand-in for the capture library's (a NetBare fork, not served) request chain: hands a unit of
 * data to the next interceptor, and past the last one to the chain's end.
 */
package com.github.megatronking.netbare.ufc71;

import java.util.List;
import java.util.function.Consumer;

public abstract class ufc70_2 {

    protected final List<? extends ufc7e> interceptors;
    private final int index;
    protected final Consumer<ufc7c> end;

    protected ufc70_2(List<? extends ufc7e> interceptors, int index, Consumer<ufc7c> end) {
        this.interceptors = interceptors;
        this.index = index;
        this.end = end;
    }

    /** The same chain positioned at the given interceptor. */
    protected abstract ufc70_2 at(int index);

    /** Runs the data through the interceptors from this position on. */
    protected final void proceed(ufc7c data) {
        if (index < interceptors.size()) {
            interceptors.get(index).ﱰ(at(index + 1), data);
        } else {
            end.accept(data);
        }
    }
}
