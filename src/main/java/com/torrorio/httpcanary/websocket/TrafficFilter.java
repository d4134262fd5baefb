/*
 * Notifies a CaptureCallback about a session's WebSocket traffic while calling ﱱ with every frame.
 * forCallback returns a lambda that makes a new filter each call. Each direction has its own
 * counter, and only its first counted frame triggers onSessionCaptured, so one filter can report
 * the session twice, once per direction. The close handlers forward the request and response to
 * onRequestFinished and onResponseFinished.
 */
package com.torrorio.httpcanary.websocket;

import android.os.Process;

import com.github.megatronking.netbare.ufc71.ufc70_2;
import com.github.megatronking.netbare.ufc71.ufc71_2;
import com.github.megatronking.netbare.ufc71.ufc7c;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc7b.ufc70.ufc72;
import com.github.megatronking.netbare.ufc7b.ufc73;
import com.github.megatronking.netbare.ufc7b.ufc74;
import com.github.megatronking.netbare.ufc7b.ufc76;
import com.github.megatronking.netbare.ufc7b.ufc77;
import com.github.megatronking.netbare.ufc7b.ufc78;
import com.github.megatronking.netbare.ufc7b.ufc79;
import com.torrorio.httpcanary.capture.CaptureCallback;

public final class TrafficFilter implements ufc73 {

    private final CaptureCallback callback;
    /**
     * Used only to spot the first counted frame; frames skipped by the uid check are not counted.
     */
    private int requestCount;
    private int responseCount;

    private TrafficFilter(CaptureCallback callback) {
        this.callback = callback;
    }

    public static ufc74 forCallback(CaptureCallback callback) {
        return () -> create(callback);
    }

    private static ufc73 create(CaptureCallback callback) {
        return new TrafficFilter(callback);
    }

    @Override
    public void ﱰ(ufc70_2 httpRequest, ufc7c data) {
        ufc77 request = (ufc77) httpRequest;
        ufc72 frame = (ufc72) data;
        // Process.myUid() is this app's own uid, so frames whose ﱱ.ﱲ() matches it skip counting
        // and the callback.
        if (request.ﱱ.ﱲ() == Process.myUid()) {
            request.ﱱ(frame);
            return;
        }
        if (requestCount == 0) {
            if (callback != null) {
                callback.onSessionCaptured(request.ﱱ);
            }
        }
        requestCount++;
        request.ﱱ(frame);
    }

    @Override
    public void ﱰ(ufc71_2 httpResponse, ufc7c data) {
        ufc79 response = (ufc79) httpResponse;
        ufc72 frame = (ufc72) data;
        if (response.ﱱ.ﱲ() == Process.myUid()) {
            response.ﱱ(frame);
            return;
        }
        if (responseCount == 0) {
            if (callback != null) {
                callback.onSessionCaptured(response.ﱱ);
            }
        }
        responseCount++;
        response.ﱱ(frame);
    }

    @Override
    public void ﱰ(ufc84 request) {
        // Cast to ufc76 here and to ufc78 below, the types the callback methods take.
        callback.onRequestFinished((ufc76) request);
    }

    @Override
    public void ﱰ(ufc85 response) {
        callback.onResponseFinished((ufc78) response);
    }

}
