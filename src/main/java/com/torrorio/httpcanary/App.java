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

import java.io.FileNotFoundException;
import java.io.IOException;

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

    /** The root CA's certificate, "<alias>.pem" beside the store in the cache dir, by its system name. */
    public CertManager certManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        settings = new HttpClient(SslSupport.createSocketFactory(), OkHttpClient.Builder::build);
        daoSession = new DaoMaster(new AppOpenHelper(this, "app").getWritableDb()).newSession();
        sslCertificate = new com.github.megatronking.netbare.ssl.ufc71_2(this, "HttpCanary");
        sessionStore = new CertCapture();
        certManager = new CertManager(sslCertificate);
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

        private final com.github.megatronking.netbare.ssl.ufc71_2 ca;

        CertManager(com.github.megatronking.netbare.ssl.ufc71_2 ca) {
            this.ca = ca;
        }

        /** The name the system CA store gives the certificate (without ".0"). */
        public String getSubjectHash() throws IOException {
            String hash = ca.ﱰ();
            if (hash == null) {
                throw new FileNotFoundException("No root certificate yet");
            }
            return hash;
        }
    }
}
