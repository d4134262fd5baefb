package com.torrorio.base.http;

import okhttp3.Response;

/**
 * The outcome of one request made by HttpClient, reported on a network thread. The response is
 * closed once onResponse returns.
 */
public abstract class Callback {

    public void onResponse(Response response) {
    }

    public abstract void onFailure(Throwable throwable);
}
