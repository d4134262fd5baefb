/*
 * Builds an HTTP client whose TLS trust is limited to one certificate bundled as a raw resource,
 * and which stamps every request with device headers. configure swaps in a TLSv1.2 socket factory
 * backed by a trust manager built from that certificate, adds DeviceInfoInterceptor and disables
 * proxies. The certificate is read into a fresh key store, and a default-algorithm
 * TrustManagerFactory turns that store into the X509TrustManager handed to the socket factory and
 * the builder.
 */
package com.torrorio.httpcanary.net;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.base.http.HttpClient;
import com.torrorio.ufc70.util.DateFormatter;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.ufc70.util.PackageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class TlsConfig extends HttpClient {

    public TlsConfig() {
        super(com.torrorio.base.http.SslSupport.createSocketFactory(), builder -> configure(builder));
    }

    /**
     * 使用只信任内置证书的信任管理器创建 TLSv1.2 套接字工厂
     */
    private static SSLSocketFactory createSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            X509TrustManager manager = createTrustManager();
            sc.init(null, new TrustManager[]{manager}, null);
            return sc.getSocketFactory();
        } catch (IllegalStateException | GeneralSecurityException | IOException e) {
            // Also catches the IllegalStateException that createTrustManager or loadKeyStore can
            // throw; in every error case the caller gets null instead of a factory.
            Logger.error(e);
        }
        return null;
    }

    private static OkHttpClient configure(OkHttpClient.Builder builder) {
        // The trust manager is built twice, once inside createSocketFactory and once here, each
        // from its own load of the resource. The builder gets the custom pair only when both
        // succeed; otherwise its socket factory is left untouched.
        SSLSocketFactory factory = createSocketFactory();
        X509TrustManager manager = null;
        try {
            manager = createTrustManager();
        } catch (GeneralSecurityException | IOException e) {
            Logger.error(e);
        }
        if (factory != null && manager != null) {
            builder.sslSocketFactory(factory, manager);
        }

        builder.addInterceptor(new DeviceInfoInterceptor());
        builder.proxy(Proxy.NO_PROXY);
        return builder.build();
    }

    private static X509TrustManager createTrustManager() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = loadKeyStore();
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // The factory must yield exactly one manager, and it must be an X509TrustManager, because
        // the OkHttp builder needs one to pair with the socket factory.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        return (X509TrustManager) trustManagers[0];
    }

    private static KeyStore loadKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream inputStream = null;
        try {
            Context context = App.getInstance();
            if (context == null) {
                throw new IllegalStateException("No context was attached!");
            }
            inputStream = context.getResources().openRawResource(R.raw.certificate);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            Certificate ca = certificateFactory.generateCertificate(inputStream);
            // load(null, null) initialises an empty store, so the bundled certificate, stored
            // under the alias HttpCanary, is the only trusted entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("HttpCanary", ca);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return keyStore;
    }

    /**
     * Adds udid, version, model and time headers to each request; the first three values are
     * computed once, when the interceptor is constructed.
     */
    private static final class DeviceInfoInterceptor implements Interceptor {

        private static final String UDID_KEY = "udid";
        private static final String VERSION_KEY = "version";
        private static final String MODEL_KEY = "model";
        private static final String TIME_KEY = "time";

        private String deviceId;
        private String appVersion;
        private String deviceModel;

        private DeviceInfoInterceptor() {
            this.deviceId = sanitize(Settings.Secure.getString(App.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            this.appVersion = PackageUtils.getVersionName(App.getInstance());
            this.deviceModel = sanitize(Build.BRAND + " " + Build.MODEL);
        }

        /**
         * Keeps only the characters from space to tilde plus tab, which are the ones OkHttp
         * accepts in header values; null and empty input come back unchanged. For example, a model
         * name containing an accented letter loses just that letter.
         */
        private static String sanitize(String input) {
            if (input == null) {
                return null;
            }
            if (input.isEmpty()) {
                return input;
            }

            StringBuilder result = new StringBuilder(input.length());
            for (int i = 0, length = input.length(); i < length; i++) {
                char c = input.charAt(i);
                // allow tab and printable characters
                boolean valid = c > '\u001f' || c == '\t';
                // drop DEL and non-ASCII characters
                valid = valid && c < '\u007f';
                if (valid) {
                    result.append(c);
                }
            }
            return result.toString();
        }

        @Override
        public final Response intercept(Chain chain) throws IOException {
            // A missing or empty ID is sent as an empty udid header rather than left out. The time
            // header is sanitized on each call because its value is generated per request.
            return chain.proceed(chain.request().newBuilder()
                    .addHeader(UDID_KEY, TextUtils.isEmpty(deviceId) ? "" : deviceId)
                    .addHeader(VERSION_KEY, appVersion)
                    .addHeader(MODEL_KEY, deviceModel)
                    .addHeader(TIME_KEY, sanitize(DateFormatter.now()))
                    .build());
        }

    }

}
