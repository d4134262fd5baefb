/*
 * Stand-in for the capture library's (a NetBare fork, not served) container interceptor: runs a
 * supplied list of interceptors, in order, as one.
 */
package com.github.megatronking.netbare.http;

import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.ufc71.ufc7c;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;

import java.util.List;
import java.util.function.Supplier;

public abstract class ufc70_2 implements ufc7d {

    private final List<ufc7d> interceptors;

    protected ufc70_2(Supplier<List<ufc7d>> interceptors) {
        this.interceptors = interceptors.get();
    }

    @Override
    public void ﱰ(com.github.megatronking.netbare.ufc71.ufc70_2 chain, ufc7c data) {
        ufc87 outer = (ufc87) chain;
        new ufc87(outer.ﱰ(), interceptors, 0, packet -> outer.ﱰ((ufc71_2) packet)).ﱰ((ufc71_2) data);
    }

    @Override
    public void ﱰ(com.github.megatronking.netbare.ufc71.ufc71_2 chain, ufc7c data) {
        ufc89 outer = (ufc89) chain;
        new ufc89(outer.ﱰ(), interceptors, 0, packet -> outer.ﱰ((ufc71_2) packet)).ﱰ((ufc71_2) data);
    }

    @Override
    public void ﱰ(ufc84 request) {
        for (ufc7d interceptor : interceptors) {
            interceptor.ﱰ(request);
        }
    }

    @Override
    public void ﱰ(ufc85 response) {
        for (ufc7d interceptor : interceptors) {
            interceptor.ﱰ(response);
        }
    }
}
