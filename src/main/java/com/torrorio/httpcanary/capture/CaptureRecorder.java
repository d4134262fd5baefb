package com.torrorio.httpcanary.capture;

import com.github.megatronking.netbare.http.ufc86;
import com.github.megatronking.netbare.http.ufc88;

/**
 * Takes the HTTP exchanges the capture interceptor sees.
 */
public interface CaptureRecorder {

    /** A request's header has been read. */
    void recordRequest(ufc86 request);

    /** A response's header has been read. */
    void recordResponse(ufc88 response);

    /** The request side has ended. */
    void recordFinished(ufc86 request);

    /** The response side has ended; without a response header the exchange failed. */
    void recordError(ufc88 response);
}
