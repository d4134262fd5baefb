package com.torrorio.httpcanary.model;

import com.torrorio.httpcanary.App;

import java.util.Map;

/**
 * What response.json holds when an HTTP record is saved.
 */
public class HttpResSaveRecord {

    public String sessionId;
    public String app;
    public String remoteIp;
    public int remotePort;
    public String protocol;
    public int code;
    public String message;
    public Map<String, String> headers;
    public String time;
    public String duration;

    /** The JSON text written to the file. */
    @Override
    public String toString() {
        return App.getSharedState().toJson(this);
    }
}
