/*
 * Stand-in for an outside HTTP server library (not to be had): a small HTTP server on
 * 127.0.0.1 only (NanoHTTPD does the serving) that answers each registered path through its
 * CertCallback.
 */
package com.simple.httpserver.http.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public final class CertGenerator {

    private final Map<String, CertCallback> callbacks = new ConcurrentHashMap<>();
    private NanoHTTPD server;

    public void register(String path, CertCallback callback) {
        callbacks.put(path, callback);
    }

    /** Serves on 127.0.0.1 at this port; a port in use leaves the server stopped. */
    public void start(int port) {
        server = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return reply(session.getUri());
            }
        };
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            server = null;
        }
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private NanoHTTPD.Response reply(String path) {
        CertCallback callback = callbacks.get(path);
        CertWriter writer = new CertWriter();
        if (callback != null) {
            callback.write(writer);
        }
        if (writer.file == null || !writer.file.isFile()) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
        }
        try {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, writer.contentType,
                    new FileInputStream(writer.file), writer.file.length());
        } catch (IOException e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, e.getMessage());
        }
    }
}
