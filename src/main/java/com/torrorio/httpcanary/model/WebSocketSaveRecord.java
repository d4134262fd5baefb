package com.torrorio.httpcanary.model;

import com.torrorio.httpcanary.App;

/**
 * What websocket.json holds when a WebSocket record is saved.
 */
public class WebSocketSaveRecord {

    public String sessionId;
    public String app;
    public String remoteIp;
    public int remotePort;
    public String host;
    public String url;
    public String time;

    /** The JSON text written to the file. */
    @Override
    public String toString() {
        return App.getSharedState().toJson(this);
    }
}
