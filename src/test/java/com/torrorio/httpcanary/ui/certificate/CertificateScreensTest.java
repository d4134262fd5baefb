package com.torrorio.httpcanary.ui.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.megatronking.netbare.ssl.ufc71_2;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.db.DaoSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


/** The root CA's files, and certificates imported into their lists. */
@RunWith(RobolectricTestRunner.class)
public class CertificateScreensTest {

    private App app;
    private File p12;
    private File pem;

    @Before
    public void installTheRootCertificate() throws Exception {
        app = App.getInstance();
        ufc71_2.ﱰ(app, "HttpCanary", app.sslCertificate);
        shadowOf(app).getNextStartedActivity();
        p12 = new File(app.getCacheDir(), "HttpCanary.p12");
        pem = new File(app.getCacheDir(), "HttpCanary.pem");
    }

    private static MenuItem item(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(id);
    }

    private static void select(Activity activity, MenuItem item) {
        assertTrue(item.isEnabled());
        activity.onOptionsItemSelected(item);
    }

    private static <T extends Activity> T next(Activity from, Class<? extends T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        Wait.until(() -> started[0] != null || (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** A file opened in the manager goes through its parser (and password) to its details, is imported and listed. */
    private CertificateManagerActivity importFile(File file, String password) throws Exception {
        Activity manager = Robolectric.buildActivity(CertificateManagerActivity.class,
                new Intent(app, CertificateManagerActivity.class).setData(Uri.fromFile(file))).setup().get();
        Activity screen = next(manager, password != null ? Pkcs12CertificateParserActivity.class : PemCertificateParserActivity.class);
        if (password != null) {
            screen = next(screen, CertificatePasswordInputActivity.class);
            MenuItem confirm = item(screen, R.id.action_confirm);
            ((EditText) screen.findViewById(R.id.password)).setText(password);
            select(screen, confirm);
        }
        CertificateDetailsActivity details = next(screen, CertificateDetailsActivity.class);
        select(details, item(details, R.id.action_import));
        return next(details, CertificateManagerActivity.class);
    }

    private static ListView list(FragmentActivity manager, Class<? extends Fragment> page) {
        for (Fragment fragment : manager.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.certificate_list);
            }
        }
        throw new AssertionError(page);
    }

    @Test
    public void keyStoreAndPemAreImportedAsClientAndServerCertificatesListedAndDeleted() throws Exception {
        DaoSession db = app.daoSession;
        CertificateManagerActivity manager = importFile(p12, "HttpCanary");
        assertEquals(1, db.getSSLClientCertificateDao().count());
        ListView clients = list(manager, SSLClientCertificateFragment.class);
        Wait.until(() -> clients.getAdapter().getCount() == 1);

        manager = importFile(pem, null);
        assertEquals(1, db.getSSLServerCertificateDao().count());
        assertEquals(2, db.getSSLCertificateDao().count());
        ListView servers = list(manager, SSLServerCertificateFragment.class);
        Wait.until(() -> servers.getAdapter().getCount() == 1);

        servers.getOnItemLongClickListener().onItemLongClick(servers, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, db.getSSLServerCertificateDao().count());
        assertEquals(1, db.getSSLCertificateDao().count());
        assertEquals(0, servers.getAdapter().getCount());
    }

    @Test
    public void firefoxGetsTheRootCertificateFromLoopback() throws Exception {
        Activity screen = Robolectric.buildActivity(FirefoxInstallRootCertificateActivity.class).setup().get();
        screen.findViewById(R.id.certificateOpenInFirefox).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Uri url = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("127.0.0.1", url.getHost());
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        assertEquals("application/x-x509-ca-cert", connection.getContentType());
        try (InputStream in = connection.getInputStream()) {
            assertEquals(new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII),
                    new String(in.readAllBytes(), StandardCharsets.US_ASCII));
        }
    }
}
