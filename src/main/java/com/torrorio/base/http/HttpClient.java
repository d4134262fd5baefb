package com.torrorio.base.http;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes GET requests in the background over OkHttp.
 */
public class HttpClient {

    private final OkHttpClient client;

    /**
     * The socket factory is used with the platform's trusted certificates; the configurator may
     * change the builder further and builds the client.
     */
    public HttpClient(SSLSocketFactory socketFactory, Configurator configurator) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            builder.sslSocketFactory(socketFactory, SslSupport.trustManager());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        client = configurator.configure(builder);
    }

    /** Requests the URL and reports the outcome to the callback. */
    public final void execute(String url, final Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    callback.onResponse(r);
                }
            }
        });
    }

    public interface Configurator {
        OkHttpClient configure(OkHttpClient.Builder builder);
    }
}
