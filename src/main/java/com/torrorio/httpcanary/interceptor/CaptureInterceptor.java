/*
 * Passes every request and response along unchanged while reporting them to a shared
 * CaptureRecorder. Packets whose ﱲ() value equals this process's uid are not recorded, so the
 * app's own traffic is left out. Only packets that are instances of ufc70_2 are recorded. The
 * ufc84 and ufc85 callbacks hand their chain to recordFinished and recordError.
 */
package com.torrorio.httpcanary.interceptor;

import android.os.Process;

import com.github.megatronking.netbare.http.ufc7d;
import com.github.megatronking.netbare.http.ufc7e;
import com.github.megatronking.netbare.http.ufc86;
import com.github.megatronking.netbare.http.ufc87;
import com.github.megatronking.netbare.http.ufc88;
import com.github.megatronking.netbare.http.ufc89;
import com.github.megatronking.netbare.ufc71.ufc7c;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.torrorio.httpcanary.capture.CaptureRecorder;

public final class CaptureInterceptor implements ufc7d {

    private final CaptureRecorder capture;

    private CaptureInterceptor(CaptureRecorder capture) {
        this.capture = capture;
    }

    public static ufc7e factory(CaptureRecorder capture) {
        // Every interceptor built by this factory shares the same recorder instance.
        return () -> create(capture);
    }

    private static ufc7d create(CaptureRecorder capture) {
        return new CaptureInterceptor(capture);
    }

    @Override
    public void ﱰ(com.github.megatronking.netbare.ufc71.ufc70_2 chain, ufc7c packet) {
        ufc87 inbound = (ufc87) chain;
        com.github.megatronking.netbare.http.packet.ufc71_2 httpRequest = (com.github.megatronking.netbare.http.packet.ufc71_2) packet;
        // Skips recording when the ﱲ() value matches Process.myUid(), the app's own uid.
        if (inbound.ﱰ().ﱲ() != Process.myUid()) {
            if (httpRequest instanceof com.github.megatronking.netbare.http.packet.ufc70_2) {
                capture.recordRequest(inbound.ﱰ());
            }
        }
        // Forwarding happens whether or not the packet was recorded; without it the packet would
        // not continue along the chain.
        inbound.ﱰ(httpRequest);
    }

    @Override
    public void ﱰ(com.github.megatronking.netbare.ufc71.ufc71_2 chain, ufc7c packet) {
        ufc89 inbound = (ufc89) chain;
        com.github.megatronking.netbare.http.packet.ufc71_2 response = (com.github.megatronking.netbare.http.packet.ufc71_2) packet;
        if (inbound.ﱰ().ﱲ() != Process.myUid()) {
            if (response instanceof com.github.megatronking.netbare.http.packet.ufc70_2) {
                capture.recordResponse(inbound.ﱰ());
            }
        }
        inbound.ﱰ(response);
    }

    @Override
    public void ﱰ(ufc84 chain) {
        // Runs for every ufc84 callback, with no uid check, unlike the packet callbacks.
        ufc86 outbound = (ufc86) chain;
        capture.recordFinished(outbound);
    }

    @Override
    public void ﱰ(ufc85 chain) {
        ufc88 outbound = (ufc88) chain;
        capture.recordError(outbound);
    }
}
