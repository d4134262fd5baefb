/*
 * Connects to a host over HTTPS to obtain its certificate chain, writes that chain to a .crt file
 * in the app's external cache, and reports the file path through CertCallback. checkCertificates
 * drives the request. The chain comes either from the completed handshake or, if the handshake was
 * rejected, from a CertPathValidatorException in the failure's cause chain. saveCertChain does the
 * writing for both paths.
 */
package com.torrorio.httpcanary.net;

import com.torrorio.httpcanary.App;
import com.torrorio.base.http.Callback;
import com.torrorio.base.http.HttpClient;
import com.torrorio.ufc70.util.Base64Util;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.IoUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Proxy;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class CertCapture extends HttpClient {

    public CertCapture() {
        super(com.torrorio.base.http.SslSupport.createSocketFactory(), builder -> configure(builder));
    }

    /**
     * Each certificate is written as its Base64-encoded DER form between BEGIN and END CERTIFICATE
     * lines, in list order, so a three-certificate chain yields three blocks in one file. The file
     * is named after the current time in milliseconds. Encoding failures are rethrown as
     * IOException.
     */
    static String saveCertChain(List<? extends Certificate> certificates) throws IOException {
        if (CollectionUtils.isEmpty(certificates)) {
            throw new IOException("Certificate chain is empty.");
        }

        // Fails with IOException when the certs directory neither exists nor can be created.
        File dir = new File(App.getInstance().getExternalCacheDir(), "certs");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can not cache cert file.");
        }

        File certFile = new File(dir, System.currentTimeMillis() + ".crt");
        FileOutputStream fileOutputStream = null;
        BufferedWriter writer = null;
        try {
            fileOutputStream = new FileOutputStream(certFile);
            writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            for (Certificate certificate : certificates) {
                writer.write("-----BEGIN CERTIFICATE-----" + '\n');
                writer.write(new String(Base64Util.encode(certificate.getEncoded())));
                writer.write('\n');
                writer.write("-----END CERTIFICATE-----");
                writer.write('\n');
            }
            writer.flush();
        } catch (IOException | CertificateEncodingException e) {
            throw new IOException(e);
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
            IoUtils.closeQuietly(writer);
        }
        return certFile.getPath();
    }

    private static OkHttpClient configure(OkHttpClient.Builder builder) {
        builder.proxy(Proxy.NO_PROXY);
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        // Any hostname is accepted, so a name mismatch does not end the handshake before a chain
        // is seen; there is no proxy, and connect and read each time out after 10 seconds.
        builder.hostnameVerifier((hostname, session) -> true);
        return builder.build();
    }

    public final void checkCertificates(String hostname, final CertCallback callback) {
        String url = "https://" + hostname;
        execute(url, new Callback() {
            // Ensures the caller's callback fires at most once for this request, even if both
            // callbacks or a repeated one arrive.
            private boolean finished;

            @Override
            public final void onFailure(Throwable throwable) {
                if (finished) return;
                finished = true;
                CertPathValidatorException certPathException = null;
                // Walks the whole cause chain so that a validator exception wrapped inside SSL or
                // I/O exceptions is still found; the first one found is used.
                for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
                    if (cause instanceof CertPathValidatorException) {
                        certPathException = (CertPathValidatorException) cause;
                        break;
                    }
                }

                if (certPathException != null) {
                    try {
                        String output = saveCertChain(certPathException.getCertPath().getCertificates());
                        callback.onSuccess(output);
                        return;
                    } catch (IOException ignored) {
                    }
                }
                // Reached when no validator exception exists or when its chain could not be saved.
                callback.onFailure();
            }

            @Override
            public final void onResponse(Response response) {
                if (finished) return;
                finished = true;
                try {
                    Handshake handshake = response.handshake();
                    // A null handshake means the response carries no TLS session data, and it ends
                    // in onFailure just like a failed save.
                    if (handshake != null) {
                        String output = saveCertChain(handshake.peerCertificates());
                        callback.onSuccess(output);
                        return;
                    }
                    throw new IOException("SSL handshake invalid!");
                } catch (IOException ignored) {
                }
                callback.onFailure();
            }
        });
    }

    public interface CertCallback {
        void onSuccess(String output);

        void onFailure();
    }

}
