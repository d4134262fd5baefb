package com.torrorio.httpcanary;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.torrorio.base.http.HttpClient;
import com.torrorio.base.http.SslSupport;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.db.AppOpenHelper;
import com.torrorio.httpcanary.db.DaoMaster;
import com.torrorio.httpcanary.db.DaoSession;
import com.torrorio.httpcanary.net.CertCapture;
import com.torrorio.httpcanary.utils.UpgradeChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import okhttp3.OkHttpClient;

/**
 * The application: holds the state that the whole app shares.
 */
public class App extends Application {

    private static App instance;
    private static final Engine engine = new Engine();
    private static final Gson gson = new Gson();

    /** The app's database "app", opened (and upgraded) at start. */
    public DaoSession daoSession;

    public static App getInstance() {
        return instance;
    }

    public static Engine getEngine() {
        return engine;
    }

    /** The Gson that reads and writes the app's stored JSON. */
    public static Gson getSharedState() {
        return gson;
    }

    /** The app's root CA, kept as "HttpCanary.p12" in the cache dir, as the replay engine reads it. */
    public com.github.megatronking.netbare.ssl.ufc71_2 sslCertificate;

    /** Makes the app's requests to its server and downloads. */
    public HttpClient settings;

    /** Fetches a host's certificate chain. */
    public CertCapture sessionStore;

    /** The root CA's certificate, "<alias>.pem" beside the store in the cache dir. */
    public CertManager certManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new HttpClient(SslSupport.createSocketFactory(), OkHttpClient.Builder::build);
        daoSession = new DaoMaster(new AppOpenHelper(this, "app").getWritableDb()).newSession();
        sslCertificate = new com.github.megatronking.netbare.ssl.ufc71_2(this, "HttpCanary");
        sessionStore = new CertCapture();
        certManager = new CertManager(new File(getCacheDir(), sslCertificate.ﱰ() + ".pem"));
    }

    /**
     * Tokens and the update check.
     */
    public static final class Engine {

        /** No licence token is issued to this build. */
        public String getPrimaryToken() {
            return null;
        }

        public String getSecondaryToken() {
            return null;
        }

        /** The engine's hook on a record's detail view: this build's engine adds nothing to it. */
        public void attachView(View view) {
        }

        /** This build is on no block list. */
        public boolean isBlocked(Context context) {
            return false;
        }

        /** Asks the update server about a newer version; the answer lands in the preferences. */
        public void checkUpdate(Context context) {
            UpgradeChecker.check(context, AppConfig.serverUrl(), new UpgradeChecker.UpgradeCallback() {
                @Override
                public void onNoUpdate() {
                }

                @Override
                public void onUpdate(boolean forced) {
                }

                @Override
                public void onError() {
                }

                @Override
                public void onDiscount() {
                }
            });
        }
    }

    /**
     * The root CA's certificate file.
     */
    public static final class CertManager {

        private final File pem;

        CertManager(File pem) {
            this.pem = pem;
        }

        /**
         * The name the system CA store gives the certificate (without ".0"): OpenSSL's old subject
         * hash, the first four bytes of the MD5 of the subject, little-endian, in hex.
         */
        public String getSubjectHash() throws IOException {
            try (InputStream in = new FileInputStream(pem)) {
                X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
                byte[] md5 = MessageDigest.getInstance("MD5").digest(ca.getSubjectX500Principal().getEncoded());
                return String.format("%02x%02x%02x%02x", md5[3], md5[2], md5[1], md5[0]);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
    }
}
