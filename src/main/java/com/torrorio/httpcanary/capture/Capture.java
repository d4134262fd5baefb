package com.torrorio.httpcanary.capture;

import com.github.megatronking.netbare.http.ufc86;
import com.github.megatronking.netbare.http.ufc88;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc7b.ufc76;
import com.github.megatronking.netbare.ufc7b.ufc78;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The capture's shared state: whether it runs, who listens, and what its interceptors have seen
 * (live sessions by id, and the ids of blocked or rewritten ones, which the lists flag).
 */
public final class Capture implements CaptureRecorder, TrafficObserver, CaptureCallback {

    private static final Capture INSTANCE = new Capture();

    public static final class State {
        /** The capture service is running. */
        public volatile boolean active;
    }

    public final State state = new State();
    private final List<CaptureListener> listeners = new CopyOnWriteArrayList<>();
    /** The request or response last seen of each live session, by id. */
    public final Map<String, Object> liveSessions = new ConcurrentHashMap<>();
    private final Set<String> flagged = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private Capture() {
    }

    public static Capture getInstance() {
        return INSTANCE;
    }

    public static Capture get() {
        return INSTANCE;
    }

    public void addListener(CaptureListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CaptureListener listener) {
        listeners.remove(listener);
    }

    /** Called by the capture service once it runs or has stopped. */
    void setActive(boolean active) {
        state.active = active;
        if (!active) {
            liveSessions.clear();
        }
        for (CaptureListener listener : listeners) {
            if (active) {
                listener.onServiceStarted();
            } else {
                listener.onServiceStopped();
            }
        }
    }

    /** The session's traffic was dropped by a block rule. */
    public void recordBlocked(String id) {
        flagged.add(id);
    }

    /** The session was rewritten by a plugin. */
    public void markInjected(String id) {
        flagged.add(id);
    }

    /** Whether the session was blocked or rewritten. */
    public boolean isFlagged(String id) {
        return flagged.contains(id);
    }

    @Override
    public void recordRequest(ufc86 request) {
        liveSessions.put(request.ﱰ(), request);
    }

    @Override
    public void recordResponse(ufc88 response) {
        liveSessions.put(response.ﱰ(), response);
    }

    @Override
    public void recordFinished(ufc86 request) {
    }

    @Override
    public void recordError(ufc88 response) {
        liveSessions.remove(response.ﱰ());
    }

    @Override
    public void onStart(ufc84 request, boolean accepted) {
        if (accepted) {
            liveSessions.put(request.ﱰ(), request);
        }
    }

    @Override
    public void onStart(ufc85 response, boolean accepted) {
        if (accepted) {
            liveSessions.put(response.ﱰ(), response);
        }
    }

    @Override
    public void onEnd(ufc84 request, boolean accepted) {
    }

    @Override
    public void onEnd(ufc85 response, boolean accepted) {
        liveSessions.remove(response.ﱰ());
    }

    @Override
    public void onSessionCaptured(ufc76 request) {
        liveSessions.put(request.ﱰ(), request);
    }

    @Override
    public void onSessionCaptured(ufc78 response) {
        liveSessions.put(response.ﱰ(), response);
    }

    @Override
    public void onRequestFinished(ufc76 request) {
    }

    @Override
    public void onResponseFinished(ufc78 response) {
        liveSessions.remove(response.ﱰ());
    }
}
