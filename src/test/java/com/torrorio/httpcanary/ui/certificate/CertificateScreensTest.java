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
import com.torrorio.httpcanary.ui.tools.CertificateExtractActivity;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/** The root CA's files, certificates imported into their lists, and a host's certificate fetched. */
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

    /** A TLS server on this machine, at the https port, shows its certificate. */
    @Test
    public void extractFetchesTheHostsCertificate() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=localhost");
        long now = System.currentTimeMillis();
        Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(now - 60000), new Date(now + 60000), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256WithRSA").build(pair.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", pair.getPrivate(), new char[0], new Certificate[]{certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        try (SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(443, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept(); OutputStream out = socket.getOutputStream()) {
                    socket.getInputStream().read(new byte[4096]);
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            Activity screen = Robolectric.buildActivity(CertificateExtractActivity.class).setup().get();
            MenuItem submit = item(screen, R.id.action_submit);
            ((EditText) screen.findViewById(R.id.host)).setText("localhost");
            select(screen, submit);
            CertificateDetailsActivity details = next(screen, CertificateDetailsActivity.class);
            String shown = ((android.widget.TextView) details.findViewById(R.id.certificate_details)).getText().toString();
            assertTrue(shown, shown.contains("CN=localhost"));
        }
    }
}
