package com.torrorio.base.net;

import com.google.gson.JsonSyntaxException;
import com.torrorio.httpcanary.App;

/**
 * The JSON text of a response body.
 */
public final class JsonResponse {

    private final String body;

    JsonResponse(String body) {
        this.body = body;
    }

    /** The body read as the given type, or null when it is not JSON of that shape. */
    public <T> T parse(Class<T> type) {
        try {
            return App.getSharedState().fromJson(body, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
