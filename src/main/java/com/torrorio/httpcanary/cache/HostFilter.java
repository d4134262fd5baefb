package com.torrorio.httpcanary.cache;

/**
 * Called by TrafficNotifier; its result is handed unchanged to the observer.
 */
public interface HostFilter {
  boolean accepts(String id);
}
