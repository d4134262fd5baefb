package com.torrorio.httpcanary.capture;

import com.github.megatronking.netbare.http.ufc86;
import com.github.megatronking.netbare.http.ufc88;
import com.github.megatronking.netbare.ufc71.ConnectionSide;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc7b.ufc76;
import com.github.megatronking.netbare.ufc7b.ufc78;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.TransportCaptureRecord;
import com.torrorio.httpcanary.db.WebSocketCaptureRecord;
import com.torrorio.httpcanary.model.NetException;

import java.io.File;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The capture's shared state: whether it runs, who listens, and what its interceptors have seen:
 * HTTP exchanges, TCP/UDP connections and WebSocket sessions become stored records (their bytes
 * are in the files the writers put in the external cache), and the ids of blocked or rewritten
 * ones are flagged. Traffic of excluded hosts, or of hosts outside a non-empty include list, is
 * not recorded.
 */
public final class Capture implements CaptureRecorder, TrafficObserver, CaptureCallback {

    private static final Capture INSTANCE = new Capture();

    public static final class State {
        /** The capture service is running. */
        public volatile boolean active;
        /** Capture runs but records nothing for now. */
        public volatile boolean paused;
    }

    public final State state = new State();
    /** The packages the capture is aimed at, as chosen on the home screen. */
    public final List<String> targetApps = new CopyOnWriteArrayList<>();
    /** The connection failures the VPN device reported, oldest first. */
    public final List<NetException> exceptions = new CopyOnWriteArrayList<>();
    private final Set<String> includedHosts = new CopyOnWriteArraySet<>();
    private final Set<String> excludedHosts = new CopyOnWriteArraySet<>();
    private final List<CaptureListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> flagged = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Map<String, HttpCaptureRecord> httpRecords = new ConcurrentHashMap<>();
    private final Map<String, TransportCaptureRecord> transportRecords = new ConcurrentHashMap<>();
    private final Map<String, WebSocketCaptureRecord> webSocketRecords = new ConcurrentHashMap<>();

    private Capture() {
    }

    public static Capture getInstance() {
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
        for (CaptureListener listener : listeners) {
            if (active) {
                listener.onServiceStarted();
            } else {
                listener.onServiceStopped();
            }
        }
    }

    /** Records only this host (and the others included so far) from now on. */
    public void includeHost(String host) {
        excludedHosts.remove(host);
        includedHosts.add(host);
    }

    /** Records nothing more of this host. */
    public void excludeHost(String host) {
        includedHosts.remove(host);
        excludedHosts.add(host);
    }

    private boolean isRecorded(String host) {
        return !state.paused && !excludedHosts.contains(host)
                && (includedHosts.isEmpty() || includedHosts.contains(host));
    }

    /** The SSL host mappings were edited; the VPN device (a stand-in here) reads them per connection. */
    public void onHostMappingsChanged() {
    }

    /** The package that runs under this uid, or null when none is known. */
    public String getPackageNameForUid(int uid) {
        String[] packages = App.getInstance().getPackageManager().getPackagesForUid(uid);
        return packages == null || packages.length == 0 ? null : packages[0];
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

    private static String recordedFile(String ip, String kind, String id) {
        return new File(App.getInstance().getExternalCacheDir(), ip + "/http_" + kind + "_" + id + ".hcy").getPath();
    }

    /** Stores the record, new or changed, and tells the listeners. */
    private void save(CaptureRecord record) {
        App.getInstance().daoSession.insertOrReplace(record);
        for (CaptureListener listener : listeners) {
            listener.onRecordSaved(record);
        }
    }

    @Override
    public void recordRequest(ufc86 request) {
        if (!isRecorded(request.ﱴ())) {
            return;
        }
        HttpCaptureRecord record = new HttpCaptureRecord();
        record.setSessionId(request.ﱰ());
        record.setApp(getPackageNameForUid(request.ﱲ()));
        record.setUrl(request.ﱸ());
        record.setHost(request.ﱴ());
        record.setRemoteIp(request.ﱳ());
        record.setRemotePort(request.ﱵ());
        record.setTime(request.ﱱ());
        record.setMethod(request.ﱱ.ﱳ);
        record.setReqProtocol(request.ﱱ.ﱱ);
        record.setReqHeaders(HttpCaptureRecord.Entry.convert(request.ﱱ.ﱵ));
        record.setReqBodyOffset(request.ﱹ());
        record.setReqFilePath(recordedFile(request.ﱳ(), "req", request.ﱰ()));
        httpRecords.put(request.ﱰ(), record);
        save(record);
    }

    @Override
    public void recordResponse(ufc88 response) {
        HttpCaptureRecord record = httpRecords.get(response.ﱰ());
        if (record == null) {
            return;
        }
        record.setStatus(1);
        record.setResProtocol(response.ﱱ.ﱲ);
        record.setCode(response.ﱱ.ﱹ);
        record.setMessage(response.ﱱ.ﱺ);
        record.setResHeaders(HttpCaptureRecord.Entry.convert(response.ﱱ.ﱶ));
        record.setResBodyOffset(response.ﱸ());
        record.setResFilePath(recordedFile(response.ﱳ(), "res", response.ﱰ()));
        record.setDuration(System.currentTimeMillis() - response.ﱱ());
        save(record);
    }

    @Override
    public void recordFinished(ufc86 request) {
    }

    @Override
    public void recordError(ufc88 response) {
        HttpCaptureRecord record = httpRecords.remove(response.ﱰ());
        if (record == null) {
            return;
        }
        if (record.getStatus() == 0) {
            record.setStatus(2);
        }
        record.setInjected(isFlagged(response.ﱰ()));
        save(record);
    }

    /** Stores a TCP/UDP connection's record when its first accepted data passes. */
    private void recordTransport(ConnectionSide side) {
        if (transportRecords.containsKey(side.ﱰ()) || !isRecorded(side.ﱴ())) {
            return;
        }
        TransportCaptureRecord record = new TransportCaptureRecord();
        record.setSessionId(side.ﱰ());
        record.setApp(getPackageNameForUid(side.ﱲ()));
        record.setHost(side.ﱴ());
        record.setRemoteIp(side.ﱳ());
        record.setRemotePort(side.ﱵ());
        record.setTime(side.ﱱ());
        record.setProtocol(side.ﱶ());
        String format = side.ﱶ().name().toLowerCase();
        record.setCachePath(new File(App.getInstance().getExternalCacheDir(),
                side.ﱳ() + "/" + format + "_" + side.ﱰ() + "." + format + "cy").getPath());
        transportRecords.put(side.ﱰ(), record);
        save(record);
    }

    private void endTransport(String id) {
        TransportCaptureRecord record = transportRecords.remove(id);
        if (record != null) {
            record.setInjected(isFlagged(id));
            save(record);
        }
    }

    @Override
    public void onStart(ufc84 request, boolean accepted) {
        if (accepted) {
            recordTransport(request);
        }
    }

    @Override
    public void onStart(ufc85 response, boolean accepted) {
        if (accepted) {
            recordTransport(response);
        }
    }

    @Override
    public void onEnd(ufc84 request, boolean accepted) {
    }

    @Override
    public void onEnd(ufc85 response, boolean accepted) {
        endTransport(response.ﱰ());
    }

    /** Stores a WebSocket session's record when its first frame passes. */
    private void recordWebSocket(ConnectionSide side) {
        if (webSocketRecords.containsKey(side.ﱰ()) || !isRecorded(side.ﱴ())) {
            return;
        }
        WebSocketCaptureRecord record = new WebSocketCaptureRecord();
        record.setSessionId(side.ﱰ());
        record.setHttpId(side.ﱰ());
        // The session's upgrade request gives the address.
        HttpCaptureRecord upgrade = httpRecords.get(side.ﱰ());
        if (upgrade != null) {
            record.setUrl(upgrade.getUrl().replaceFirst("http", "ws"));
        }
        record.setApp(getPackageNameForUid(side.ﱲ()));
        record.setHost(side.ﱴ());
        record.setRemoteIp(side.ﱳ());
        record.setRemotePort(side.ﱵ());
        record.setTime(side.ﱱ());
        record.setCachePath(new File(App.getInstance().getExternalCacheDir(),
                side.ﱳ() + "/ws_" + side.ﱰ() + ".wscy").getPath());
        webSocketRecords.put(side.ﱰ(), record);
        save(record);
    }

    @Override
    public void onSessionCaptured(ufc76 request) {
        recordWebSocket(request);
    }

    @Override
    public void onSessionCaptured(ufc78 response) {
        recordWebSocket(response);
    }

    @Override
    public void onRequestFinished(ufc76 request) {
    }

    @Override
    public void onResponseFinished(ufc78 response) {
        WebSocketCaptureRecord record = webSocketRecords.remove(response.ﱰ());
        if (record != null) {
            record.setInjected(isFlagged(response.ﱰ()));
            save(record);
        }
    }
}
