package com.torrorio.httpcanary.model;

import com.github.megatronking.netbare.http.HttpMethod;
import com.torrorio.httpcanary.App;

import java.util.Map;

/**
 * What request.json holds when an HTTP record is saved.
 */
public class HttpReqSaveRecord {

    public String sessionId;
    public String app;
    public String remoteIp;
    public int remotePort;
    public HttpMethod method;
    public String protocol;
    public String url;
    public Map<String, String> headers;
    public String time;
    public String duration;

    /** The JSON text written to the file. */
    @Override
    public String toString() {
        return App.getSharedState().toJson(this);
    }
}
