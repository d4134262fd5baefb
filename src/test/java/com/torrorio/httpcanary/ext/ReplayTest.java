package com.torrorio.httpcanary.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.HttpCaptureRecordDao;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.httpcanary.db.SSLServerCertificate;
import com.torrorio.httpcanary.ui.HomeActivity;
import com.torrorio.httpcanary.ui.HomeScreenTest;
import com.torrorio.httpcanary.ui.action.AdvancedRepeatActivity;
import com.torrorio.httpcanary.ui.tools.CURLActivity;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Requests sent from the app's screens through EngineClient, the engine service and its proxy to a
 * local server, stored as records with their files through the callback service.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

    private final MockWebServer server = new MockWebServer();
    private final HttpCaptureRecordDao dao = App.getInstance().daoSession.getHttpCaptureRecordDao();

    /** Robolectric runs no service on bind: each bind gets the binder of a created service. */
    private static void bindable(Class<? extends Service> type) {
        App app = App.getInstance();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                Robolectric.buildService(type, intent).create().get().onBind(intent));
    }

    @Before
    public void setUp() throws Exception {
        new File(App.getInstance().getCacheDir(), ".root").createNewFile();
        bindable(HttpEngineCallbackService.class);
        bindable(HttpEngineService.class);
    }

    /** The services go away with the test, as with their process. */
    @After
    public void tearDown() throws Exception {
        for (ServiceConnection connection : new ArrayList<>(shadowOf(App.getInstance()).getBoundServiceConnections())) {
            connection.onServiceDisconnected(null);
        }
        server.shutdown();
    }

    private static MenuItem menuItem(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(id);
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private List<HttpCaptureRecord> done() {
        return dao.queryBuilder().where(HttpCaptureRecordDao.Properties.Status.eq(1)).list();
    }

    @Test
    public void curlCommandIsSentAndStoredWithItsFiles() throws Exception {
        server.enqueue(new MockResponse().setBody("pong"));
        server.start();
        Activity screen = Robolectric.buildActivity(CURLActivity.class).setup().get();
        MenuItem submit = menuItem(screen, R.id.action_submit);
        EditText input = screen.findViewById(R.id.input);
        input.setText("curl -x proxy:8 http://a/");
        screen.onOptionsItemSelected(submit);
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("cURL option not supported: proxy", message.getText().toString());

        input.setText("curl -H 'X-A: 1' -d ping " + server.url("/c"));
        screen.onOptionsItemSelected(submit);
        ShadowLooper.idleMainLooper();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /c HTTP/1.1", request.getRequestLine());
        assertEquals("1", request.getHeader("X-A"));
        assertEquals("ping", request.getBody().readUtf8());
        Wait.until(() -> done().size() == 1);
        HttpCaptureRecord record = done().get(0);
        assertEquals(SpecialApp.CURL.getApp(), record.getApp());
        assertEquals(200, record.getCode());
        assertTrue(read(record.getReqFilePath()).endsWith("\r\n\r\nping"));
        // The record is done once the response header is in; the body follows into the file.
        Wait.until(() -> read(record.getResFilePath()).endsWith("\r\n\r\npong"));
    }

    @Test
    public void recordIsRepeatedTheChosenNumberOfTimes() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("again"));
        }
        server.start();
        HttpCaptureRecord record = new HttpCaptureRecord();
        record.setUrl(server.url("/r").toString());
        record.setMethod(HttpMethod.GET);
        record.setReqHeaders(HttpCaptureRecord.Entry.convert(null));
        Activity screen = Robolectric.buildActivity(AdvancedRepeatActivity.class, new Intent(App.getInstance(),
                AdvancedRepeatActivity.class).putExtra(AdvancedRepeatActivity.EXTRA_RECORD, record)).setup().get();
        MenuItem save = menuItem(screen, R.id.action_save);
        ((EditText) screen.findViewById(R.id.repeat_count)).setText("3");
        ((EditText) screen.findViewById(R.id.offset_millis)).setText("20");
        screen.onOptionsItemSelected(save);

        Wait.until(() -> done().size() == 3);
        assertEquals(3, server.getRequestCount());
        assertEquals(SpecialApp.REPEAT.getApp(), done().get(2).getApp());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void http2ReplayIsReadByTheProxysGateway() throws Exception {
        server.setProtocols(Collections.singletonList(Protocol.H2_PRIOR_KNOWLEDGE));
        server.enqueue(new MockResponse().setBody("over h2"));
        server.enqueue(new MockResponse());
        server.start();
        // A body larger than one DATA frame may carry (16 KiB unless the server allows more).
        String body = "2".repeat(40000);
        CaptureRequest request = CurlParser.parse("curl --http2 -X PUT -d " + body + " " + server.url("/h2"));
        EngineClient.getInstance().send(request, SpecialApp.URL);
        ShadowLooper.idleMainLooper();

        RecordedRequest recorded = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("PUT", recorded.getMethod());
        assertEquals(body, recorded.getBody().readUtf8());
        Wait.until(() -> done().size() == 1);
        HttpCaptureRecord record = done().get(0);
        assertEquals(HttpProtocol.HTTP_2, record.getResProtocol());
        Wait.until(() -> read(record.getResFilePath()).startsWith("HTTP/2 200"));

        // While capture runs, the proxy writes its frames straight to the socket.
        Capture.getInstance().state.active = true;
        try {
            EngineClient.getInstance().send(request, SpecialApp.URL);
            assertEquals(body, server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        } finally {
            Capture.getInstance().state.active = false;
        }
    }

    @Test
    public void httpsReplayTrustsTheStoredServerCertificateAndTakesHttp2ByAlpn() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        long now = System.currentTimeMillis();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(now - 60000), new Date(now + 3600000), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256WithRSA").build(pair.getPrivate())));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("k", pair.getPrivate(), new char[0], new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);
        server.setProtocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));
        server.enqueue(new MockResponse().setBody("secure"));
        server.start();
        File file = new File(App.getInstance().getCacheDir(), "server.crt");
        Files.write(file.toPath(), cert.getEncoded());
        SSLCertificate stored = new SSLCertificate(null, 1, "CER", 0, "local", file.getPath(), null, null, 0, 0);
        App.getInstance().daoSession.getSSLCertificateDao().insert(stored);
        SSLServerCertificate trusted = new SSLServerCertificate();
        trusted.setCertificate(stored);
        App.getInstance().daoSession.getSSLServerCertificateDao().insert(trusted);

        EngineClient.getInstance().send(CurlParser.parse("curl https://127.0.0.1:" + server.getPort() + "/s"), SpecialApp.URL);
        ShadowLooper.idleMainLooper();
        Wait.until(() -> done().size() == 1);
        assertEquals(HttpProtocol.HTTP_2, done().get(0).getReqProtocol());
        Wait.until(() -> read(done().get(0).getResFilePath()).endsWith("secure"));
    }

    @Test
    public void requestSentWithHomeOpenIsListedAndUpdatedWithoutTheEngineHeaders() throws Exception {
        // HTTP/2 names its headers in lower case.
        server.setProtocols(Collections.singletonList(Protocol.H2_PRIOR_KNOWLEDGE));
        server.enqueue(new MockResponse().setBody("listed"));
        server.start();
        ActivityController<HomeActivity> home = HomeScreenTest.launchHome();
        ListView list = home.get().findViewById(R.id.home_list);
        Activity screen = Robolectric.buildActivity(CURLActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input)).setText("curl --http2 " + server.url("/l"));
        screen.onOptionsItemSelected(menuItem(screen, R.id.action_submit));

        Wait.until(() -> list.getAdapter().getCount() == 1 && ((HttpCaptureRecord) list.getAdapter().getItem(0)).getCode() == 200);
        HttpCaptureRecord shown = (HttpCaptureRecord) list.getAdapter().getItem(0);
        assertTrue(shown.getUrl(), shown.getUrl().endsWith(":" + server.getPort() + "/l"));
        Wait.until(() -> done().size() == 1);
        for (HttpCaptureRecord.Entry header : dao.load(shown.getSessionId()).getReqHeaders()) {
            assertFalse(header.name, header.name.toLowerCase().startsWith("x-httpcanary"));
        }
        home.destroy();
    }
}
