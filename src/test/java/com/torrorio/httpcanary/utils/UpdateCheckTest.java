package com.torrorio.httpcanary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ui.HomeActivity;
import com.torrorio.httpcanary.ui.HomeScreenTest;
import com.torrorio.httpcanary.ui.settings.VersionUpgradeActivity;
import com.torrorio.ufc70.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private final MockWebServer server = new MockWebServer();
    private final String serverUrl = System.getProperty("server.url");
    private final SettingsStore prefs = AppConfig.getPreferences();

    @Before
    public void start() throws Exception {
        server.start();
        System.setProperty("server.url", server.url("/app/basic").toString());
    }

    @After
    public void stop() throws Exception {
        System.setProperty("server.url", serverUrl);
        server.shutdown();
    }

    @Test
    public void newerReleaseIsRememberedForTheUpgradeScreen() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"latest\":\"1.2.0\",\"min\":\"1.1.0\",\"url\":\"http://127.0.0.1/a.apk\",\"md5\":\"00\"}"));
        App.getEngine().checkUpdate(App.getInstance());
        assertEquals("/app/basic", server.takeRequest().getPath());
        Wait.until(() -> prefs.getBoolean("upgrade", false));
        assertEquals("1.2.0", prefs.getString("upgrade_version"));
        assertEquals("http://127.0.0.1/a.apk", prefs.getString("upgrade_url"));
        assertTrue(prefs.getString("upgrade_config_cache").contains("\"latest\":\"1.2.0\""));
    }

    @Test
    public void failedRequestFallsBackToTheCachedRelease() throws Exception {
        prefs.putBoolean("upgrade", true).putString("upgrade_config_cache", "{\"latest\":\"1.0.0\"}").commit();
        server.enqueue(new MockResponse().setResponseCode(500));
        App.getEngine().checkUpdate(App.getInstance());
        Wait.until(() -> !prefs.getBoolean("upgrade", true));
    }

    @Test
    public void upgradeDownloadsAndChecksTheApk() throws Exception {
        byte[] apk = "not really an apk".getBytes();
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        prefs.putString("upgrade_version", "1.2.0").putString("upgrade_url", server.url("/a.apk").toString())
                .putString("upgrade_md5", "441f18c45d9c1af892034542fbadd0b7").commit();
        Activity screen = Robolectric.buildActivity(VersionUpgradeActivity.class).setup().get();
        screen.findViewById(R.id.upgrade).performClick();
        Wait.until(screen::isFinishing);
        assertArrayEquals(apk, Files.readAllBytes(new File(screen.getCacheDir(), "HttpCanary.apk").toPath()));
    }

    @Test
    public void sideMenuShowsTheNewVersionOnceHomeIsBack() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"latest\":\"1.2.0\",\"min\":\"1.1.0\"}"));
        ActivityController<HomeActivity> home = HomeScreenTest.launchHome();
        Wait.until(() -> prefs.getBoolean("upgrade", false));
        home.pause().resume();
        TextView hint = home.get().findViewById(R.id.action_upgrade_hint);
        assertEquals(home.get().getString(R.string.new_version_hint), hint.getText().toString());
        home.destroy();
    }
}
