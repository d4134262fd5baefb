package com.torrorio.httpcanary.cache;

/**
 * onTarget fires at most once, before any onMessage; request is true for flag 0x1.
 */
public interface DecodeListener {
  void onTarget(String ip, int port);
  void onMessage(boolean request, long time, byte[] body);
}
