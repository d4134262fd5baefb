package com.torrorio.httpcanary.model;

/**
 * Posted on the default EventBus to stop the running capture (e.g. before the root certificate is
 * replaced); the capture service stops itself on it.
 */
public final class CaptureStopEvent {
}
