package com.torrorio.base.net;

import com.torrorio.base.http.Callback;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Takes a successful response's body as JSON; any failure, an error status included, goes to
 * onError.
 */
public abstract class ResponseCallback extends Callback {

    public abstract void onResponse(JsonResponse response);

    public abstract void onError(Throwable throwable);

    @Override
    public final void onResponse(Response response) {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            onError(new IOException("HTTP " + response.code()));
            return;
        }
        String text;
        try {
            text = body.string();
        } catch (IOException e) {
            onError(e);
            return;
        }
        onResponse(new JsonResponse(text));
    }

    @Override
    public final void onFailure(Throwable throwable) {
        onError(throwable);
    }
}
