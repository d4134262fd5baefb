package com.torrorio.httpcanary.cache;

import android.os.Process;

import com.github.megatronking.netbare.ufc71.ufc70_2;
import com.github.megatronking.netbare.ufc71.ufc71_2;
import com.github.megatronking.netbare.ufc71.ufc7c;
import com.github.megatronking.netbare.ufc71.ufc7e;
import com.github.megatronking.netbare.ufc71.ufc7f;
import com.github.megatronking.netbare.ufc71.ufc81;
import com.github.megatronking.netbare.ufc71.ufc82;
import com.github.megatronking.netbare.ufc71.ufc83;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.torrorio.httpcanary.capture.TrafficObserver;

/**
 * Reports the first request and first response of each instance to the observer, skipping this
 * app's own traffic.
 */
public final class TrafficNotifier implements ufc7e {

  private final TrafficObserver observer;
  private final HostFilter filter;

  private int requestCount;
  private int responseCount;

  private TrafficNotifier(TrafficObserver observer, HostFilter filter) {
    this.observer = observer;
    this.filter = filter;
  }

  public static ufc7f create(TrafficObserver observer, HostFilter filter) {
    return () -> newInstance(observer, filter);
  }

  @Override
  public void ﱰ(ufc70_2 event, ufc7c chain) {
    ufc82 httpRequest = (ufc82) event;
    ufc81 __httpRequest = (ufc81) chain;

    // Events whose ﱲ() equals Process.myUid() are passed on without counting or notifying.
    if (httpRequest.ﱱ.ﱲ() == Process.myUid()) {
      httpRequest.ﱱ(__httpRequest);
      return;
    }
    // The counters only mark the first event, so onStart can fire twice, once per direction.
    if (requestCount == 0 && observer != null) {
      observer.onStart(
        httpRequest.ﱱ,
        filter.accepts(httpRequest.ﱱ.ﱰ())
      );
    }
    requestCount++;
    httpRequest.ﱱ(__httpRequest);
  }

  @Override
  public void ﱰ(ufc71_2 event, ufc7c chain) {
    ufc83 httpResponse = (ufc83) event;
    ufc81 __httpResponse = (ufc81) chain;

    if (httpResponse.ﱱ.ﱲ() == Process.myUid()) {
      httpResponse.ﱱ(__httpResponse);
      return;
    }
    if (responseCount == 0 && observer != null) {
      observer.onStart(
        httpResponse.ﱱ,
        filter.accepts(httpResponse.ﱱ.ﱰ())
      );
    }
    responseCount++;
    httpResponse.ﱱ(__httpResponse);
  }

  /**
   * Unlike onStart, onEnd is called without checking observer for null.
   */
  @Override
  public void ﱰ(ufc84 httpRequest) {
    observer.onEnd(httpRequest, filter.accepts(httpRequest.ﱰ()));
  }

  @Override
  public void ﱰ(ufc85 httpResponse) {
    observer.onEnd(httpResponse, filter.accepts(httpResponse.ﱰ()));
  }

  private static ufc7e newInstance(TrafficObserver observer, HostFilter filter) {
    return new TrafficNotifier(observer, filter);
  }
}
