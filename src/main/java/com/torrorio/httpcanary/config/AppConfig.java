/*
 * Holds app-wide constants plus two helpers that read the server address and the settings store.
 * The token fields and STORAGE_DIR are computed when the class initializes. So the first use of a
 * member that is not a compile-time constant, such as getPreferences() or PRIMARY_TOKEN, calls
 * App.getEngine() and reads external storage, and App must be ready by then.
 */
package com.torrorio.httpcanary.config;

import android.os.Environment;

import com.torrorio.httpcanary.App;
import com.torrorio.ufc70.util.SettingsStore;

public final class AppConfig {

    public static final String APP_NAME = "HttpCanary";

    private static final String DEFAULT_PREFS_NAME = "app";
    public static final String PREFS_NAME = "app";

    public static final String PREMIUM_PACKAGE = "com.torrorio.httpcanary.premium";

    public static final String PARALLEL_PACKAGE = "com.lbe.parallel.intl";
    public static final String PARALLEL_ARM64_PACKAGE = "com.lbe.parallel.intl.arm64";

    public static final String SERVER_URL = "https://mobile.service.example/app/basic";
    public static final String AES_KEY = "YOUR_16_BYTE_KEY";
    public static final String AES_IV = "1234ABCD5678EFGH";

    public static final String CERTIFICATE_HEX = "73130333731355a306d310b300906035504061302434e31123010060355040813094775616e67446f6e673111300f060355040713085368656e5a68656e310f300d060355040a1306416d6f7a6f6e310f300d060355040b1306416d6f7a6f6e311530130603550403130c4d65676174726f6e4b696e6730820122300d06092a864886f70d01010105000382010f003082010a0282010100b82c167476fbf0b438c0a4defdff2963bacb";

    /**
     * Both tokens are read once, when the class initializes, so later changes in the engine are
     * not seen here.
     */
    public static final String PRIMARY_TOKEN = App.getEngine().getPrimaryToken();
    public static final String SECONDARY_TOKEN = App.getEngine().getSecondaryToken();

    /**
     * Built once from the external storage root with "/HttpCanary" appended.
     */
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory() + "/HttpCanary";

    /**
     * Where the app asks for updates: SERVER_URL, unless the system property "server.url" names
     * another address (tests point it at this machine).
     */
    public static String serverUrl() {
        return System.getProperty("server.url", SERVER_URL);
    }

    /**
     * Opens the "app" settings store against the application instance on every call.
     * BlockingInterceptor reads its global block switches from this store.
     */
    public static SettingsStore getPreferences() {
        return SettingsStore.of(App.getInstance(), PREFS_NAME);
    }

}
