package com.torrorio.httpcanary.ui.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.security.KeyChain;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.org.conscrypt.JSSEProvider;
import com.android.org.conscrypt.TrustedCertificateStore;
import com.github.megatronking.netbare.ssl.ufc71_2;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.capture.CaptureService;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.db.DaoSession;
import com.torrorio.httpcanary.db.SSLHostMappingDao;
import com.torrorio.httpcanary.widget.SingleInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.stream.Collectors;


/** The root CA's screens and files, certificates imported into their lists, and SSL host mappings. */
@RunWith(RobolectricTestRunner.class)
public class CertificateScreensTest {

    private App app;
    private File p12;
    private File pem;

    @Before
    public void installTheRootCertificate() throws Exception {
        app = App.getInstance();
        ufc71_2.ﱰ(app, "HttpCanary", app.sslCertificate);
        shadowOf(app).clearNextStartedActivities();
        p12 = new File(app.getCacheDir(), "HttpCanary.p12");
        pem = new File(app.getCacheDir(), "HttpCanary.pem");
    }

    @After
    public void dropTheSystemCaStore() {
        Security.removeProvider(new JSSEProvider().getName());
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

    private static ListView list(FragmentActivity manager, Class<? extends Fragment> page, int id) {
        for (Fragment fragment : manager.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError(page);
    }

    @Test
    public void keyStoreAndPemAreImportedAsClientAndServerCertificatesListedAndDeleted() throws Exception {
        DaoSession db = app.daoSession;
        CertificateManagerActivity manager = importFile(p12, "HttpCanary");
        assertEquals(1, db.getSSLClientCertificateDao().count());
        ListView clients = list(manager, SSLClientCertificateFragment.class, R.id.certificate_list);
        Wait.until(() -> clients.getAdapter().getCount() == 1);

        manager = importFile(pem, null);
        assertEquals(1, db.getSSLServerCertificateDao().count());
        assertEquals(2, db.getSSLCertificateDao().count());
        ListView servers = list(manager, SSLServerCertificateFragment.class, R.id.certificate_list);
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

    /** Plays the system's certificate installer: the certificate the app hands it goes into the user CA store. */
    private X509Certificate installByTheSystem() throws Exception {
        Intent[] started = new Intent[1];
        Wait.until(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(started[0].getByteArrayExtra(KeyChain.EXTRA_CERTIFICATE)));
        new TrustedCertificateStore().installCertificate(ca);
        return ca;
    }

    /** The text of the message the screen shows at its bottom, or null while there is none. */
    private static String shownMessage(Activity screen) {
        TextView message = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void rootCertificateIsInstalledReinstalledAfterAskingAndExported() throws Exception {
        Security.addProvider(new JSSEProvider());
        TrustedCertificateStore.setDefaultUserDirectory(new File(app.getFilesDir(), "user_ca"));
        ServiceController<CaptureService> capture = Robolectric.buildService(CaptureService.class).create().startCommand(0, 1);
        // Its integrity check fails on the Bridge stand-in: the screen opens all the same.
        ActivityController<CertificateSettingsActivity> screen = Robolectric.buildActivity(CertificateSettingsActivity.class).setup();
        TextView status = screen.get().findViewById(R.id.certificate_message);
        assertEquals(app.getString(R.string.certificate_status_not_installed), status.getText().toString());

        screen.get().findViewById(R.id.certificate_settings).performClick();
        assertTrue(shadowOf(capture.get()).isStoppedBySelf());
        capture.destroy();
        X509Certificate ca = installByTheSystem();
        screen.pause().resume();
        assertEquals(app.getString(R.string.certificate_status_installed), status.getText().toString());

        screen.get().findViewById(R.id.certificate_settings).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.certificate_reinstall_message),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ca, installByTheSystem());

        CertificateSettingsActivity reopened = Robolectric.buildActivity(CertificateSettingsActivity.class).setup().get();
        reopened.findViewById(R.id.certificate_settings_firefox).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(reopened).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        reopened.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        String saved = app.getString(R.string.certificate_export_done, "");
        Wait.until(() -> shownMessage(reopened) != null && shownMessage(reopened).startsWith(saved));
        // The file is where the message says, relative to shared storage as the app took it at start.
        File exported = new File(new File(AppConfig.STORAGE_DIR).getParentFile(), shownMessage(reopened).substring(saved.length()));
        // Named as the system store names it: OpenSSL's old subject hash of "CN=HttpCanary, O=HttpCanary".
        assertEquals("c1fe1636.0", exported.getName());
        try (InputStream in = new FileInputStream(exported)) {
            assertEquals(ca, CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
    }

    private static void edit(ListView list, int position, String text) {
        shadowOf(list).performItemClick(position);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SingleInputLayout) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void delete(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String stored(SSLHostMappingDao dao) {
        return dao.queryBuilder().orderAsc(SSLHostMappingDao.Properties.Ip).list().stream()
                .map(mapping -> mapping.getHost() + "=" + mapping.getIp()).collect(Collectors.joining(" "));
    }

    @Test
    public void hostMappingsAreAddedEditedExportedImportedAndDeleted() throws Exception {
        SSLHostMappingDao dao = app.daoSession.getSSLHostMappingDao();
        CertificateManagerActivity manager = Robolectric.buildActivity(CertificateManagerActivity.class).setup().get();
        ((ViewPager) manager.findViewById(R.id.certificate_pages)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ListView list = list(manager, SSLHostMappingFragment.class, R.id.lv);

        shadowOf(manager).clickMenuItem(R.id.add);
        ShadowActivity.IntentForResult add = shadowOf(manager).getNextStartedActivityForResult();
        assertNull(shadowOf(manager).getNextStartedActivityForResult());
        SSLHostMappingAddActivity screen = Robolectric.buildActivity(SSLHostMappingAddActivity.class, add.intent).setup().get();
        MenuItem save = item(screen, R.id.action_confirm);
        ((SingleInputLayout) screen.findViewById(R.id.host)).setText("example.test");
        ((SingleInputLayout) screen.findViewById(R.id.ip)).setText("10.0.0.1");
        select(screen, save);
        shadowOf(manager).receiveResult(add.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("example.test=10.0.0.1", stored(dao));
        Wait.until(() -> list.getAdapter().getCount() == 2);

        edit(list, 0, "*.example.test");
        Wait.until(() -> "*.example.test".equals(list.getAdapter().getItem(0).toString()));
        edit(list, 1, "10.0.0.2");
        assertEquals("*.example.test=10.0.0.2", stored(dao));

        shadowOf(manager).clickMenuItem(R.id.export_mappings);
        assertEquals(List.of("*.example.test", "-10.0.0.2"),
                Files.readAllLines(new File(AppConfig.STORAGE_DIR, "exports/SSLHostMapping.txt").toPath()));

        File hosts = new File(app.getCacheDir(), "hosts.txt");
        Files.write(hosts.toPath(), List.of("# mine", "other.test", "-10.0.0.3", "-10.0.0.2", "-10.0.0.4"));
        shadowOf(manager).clickMenuItem(R.id.import_mappings);
        shadowOf(manager).receiveResult(shadowOf(manager).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(hosts)));
        Wait.until(() -> list.getAdapter().getCount() == 5);
        assertEquals("*.example.test=10.0.0.2 other.test=10.0.0.3 other.test=10.0.0.4", stored(dao));

        delete(list, 1);
        assertEquals(2, dao.count());
        delete(list, 0);
        assertEquals("*.example.test=10.0.0.2", stored(dao));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void fileOpenedInTheManagerIsNotOpenedAgainWhenTheScreenTurns() {
        ActivityController<CertificateManagerActivity> manager = Robolectric.buildActivity(CertificateManagerActivity.class,
                new Intent(app, CertificateManagerActivity.class).setData(Uri.fromFile(pem))).setup();
        assertEquals(PemCertificateParserActivity.class.getName(),
                shadowOf(manager.get()).getNextStartedActivity().getComponent().getClassName());
        manager.recreate();
        assertNull(shadowOf(manager.get()).getNextStartedActivity());
    }
}
