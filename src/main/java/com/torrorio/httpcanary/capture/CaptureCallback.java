package com.torrorio.httpcanary.capture;

import com.github.megatronking.netbare.ufc7b.ufc76;
import com.github.megatronking.netbare.ufc7b.ufc78;

/**
 * Hears each WebSocket connection's first frame per direction and its end.
 */
public interface CaptureCallback {

    void onSessionCaptured(ufc76 request);

    void onSessionCaptured(ufc78 response);

    void onRequestFinished(ufc76 request);

    void onResponseFinished(ufc78 response);
}
