package com.torrorio.httpcanary.ui.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.certificate.FirefoxInstallRootCertificateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The help of the Firefox install screen: an FAQ page from the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void firefoxHelpLoadsItsAssetPage() throws Exception {
        ActivityController<FirefoxInstallRootCertificateActivity> firefox =
                Robolectric.buildActivity(FirefoxInstallRootCertificateActivity.class).setup();
        RoboMenu menu = new RoboMenu(firefox.get());
        firefox.get().onCreateOptionsMenu(menu);
        firefox.get().onOptionsItemSelected(menu.findItem(R.id.action_help));
        Intent started = shadowOf(firefox.get()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class, started).setup();
        String url = shadowOf((WebView) help.get().findViewById(R.id.web_view)).getLastLoadedUrl();
        String prefix = "file:////android_asset/";
        assertTrue(url, url.startsWith(prefix));
        try (InputStream page = help.get().getAssets().open(url.substring(prefix.length()))) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Install the root certificate in Firefox"));
        }
        help.destroy();
        firefox.destroy();
    }
}
