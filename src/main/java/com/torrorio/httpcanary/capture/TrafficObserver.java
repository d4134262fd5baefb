package com.torrorio.httpcanary.capture;

import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;

/**
 * Hears each TCP/UDP connection's first data and end per direction; accepted tells whether the
 * host filter lets it through.
 */
public interface TrafficObserver {

    void onStart(ufc84 request, boolean accepted);

    void onStart(ufc85 response, boolean accepted);

    void onEnd(ufc84 request, boolean accepted);

    void onEnd(ufc85 response, boolean accepted);
}
