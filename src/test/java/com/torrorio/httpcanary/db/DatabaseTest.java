package com.torrorio.httpcanary.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;
import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.github.megatronking.netbare.ip.Protocol;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.model.HttpFilterOptions;
import com.torrorio.httpcanary.model.ServerFilterOptions;
import com.torrorio.httpcanary.ui.action.RewriteKeyValue;

import org.bouncycastle.asn1.x500.X500Name;
import org.greenrobot.greendao.AbstractDao;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The database jobs, through the DaoSession the app opens at start. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final DaoSession session = App.getInstance().daoSession;

    private static String json(Object o) {
        return App.getSharedState().toJson(o);
    }

    /** Stores the entity, lists it again from a cleared session with all its fields, deletes it. */
    private <T, K> void storeListDelete(AbstractDao<T, K> dao, T entity) {
        dao.insert(entity);
        session.clear();
        List<T> all = dao.loadAll();
        assertEquals(1, all.size());
        assertEquals(json(entity), json(all.get(0)));
        dao.delete(all.get(0));
        assertEquals(0, dao.count());
    }

    private static <T extends Parcelable> T parcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    private static HttpCaptureRecord httpRecord() {
        List<HttpCaptureRecord.Entry> headers = HttpCaptureRecord.Entry.convert(Arrays.asList(
                new HttpHeader("Cookie", "a=1"), new HttpHeader("Cookie", "b=2")));
        return new HttpCaptureRecord("h1", HttpCaptureRecord.STATUS_COMPLETE, "app",
                "https://a.test:8443/p?q=1", "a.test", "10.0.0.2", 8443, 1000L, 25L, 200, "OK",
                true, headers, Collections.singletonList(new HttpCaptureRecord.Entry("A", "b")),
                HttpMethod.POST, HttpProtocol.HTTP_1_1, HttpProtocol.HTTP_2, 3, 4, "/req", "/res");
    }

    private static FilterLabel filterLabel() {
        HttpFilterOptions http = HttpFilterOptions.defaultOptions();
        http.methods = new ArrayList<>(Collections.singletonList(HttpMethod.GET));
        http.statusCodes = new ArrayList<>(Collections.singletonList(404));
        http.keyword = "login";
        FilterLabel label = FilterLabel.createHttpFilterLabel("errors", http);
        label.setServerFilterOptions(ServerFilterOptions.defaultOptions());
        label.getServerFilterOptions().ports = new ArrayList<>(Collections.singletonList(443));
        return label;
    }

    private static HttpStaticInjector injector() {
        RewriteKeyValue header = new RewriteKeyValue("Cookie", "x=1", RewriteKeyValue.TYPE_CUSTOM);
        header.index = 1;
        return new HttpStaticInjector(null, "h1", "rule", "https", "HTTP/1.1 200 OK",
                Collections.singletonList(new RewriteKeyValue("q", null, RewriteKeyValue.TYPE_DISABLE)),
                Collections.singletonList(header), null, "/req.body", null,
                Collections.singletonList(new Regular(null, "r", true, "a+", "b")), null,
                HttpStaticInjector.SOURCE_CREATED);
    }

    @Test
    public void recordsAreSavedAndReadBackWithTheirFields() {
        storeListDelete(session.getHttpCaptureRecordDao(), httpRecord());
        storeListDelete(session.getWebSocketCaptureRecordDao(), new WebSocketCaptureRecord("w1",
                "h1", "app", "a.test", "wss://a.test/s", "10.0.0.2", 443, 2000L, "/ws", true));
        storeListDelete(session.getTransportCaptureRecordDao(), new TransportCaptureRecord("t1",
                "app", null, "10.0.0.3", 53, 3000L, Protocol.UDP, "/udp", true, false));

        // A record saved with no request protocol reads back as HTTP/1.1.
        HttpCaptureRecord record = httpRecord();
        record.setReqProtocol(null);
        session.getHttpCaptureRecordDao().insertOrReplace(record);
        session.clear();
        assertEquals(HttpProtocol.HTTP_1_1, session.getHttpCaptureRecordDao().load("h1").getReqProtocol());
    }

    @Test
    public void userListsAreStoredListedAndDeleted() {
        storeListDelete(session.getFavoriteDao(), new Favorite("h1", 1, 5L));
        storeListDelete(session.getSearchHistoryDao(), new SearchHistory(null, "login", true, 6L));
        storeListDelete(session.getSSLHostMappingDao(), new SSLHostMapping(null, 7L, "a.test", "10.0.0.2"));
        storeListDelete(session.getRegularDao(), new Regular(null, "r", false, "a", "b"));
        storeListDelete(session.getFilterLabelDao(), filterLabel());
        storeListDelete(session.getCaptureSessionDao(), new com.torrorio.httpcanary.capture.CaptureSession(
                null, 1L, 2L, Arrays.asList("h1", "w1")));

        Remark remark = new Remark();
        remark.key = "https://a.test/p";
        remark.remark = "login page";
        session.getRemarkDao().insert(remark);
        assertEquals("login page", Remark.getRemark("https://a.test/p"));
        session.getRemarkDao().deleteByKey(remark.key);
        assertNull(Remark.getRemark("https://a.test/p"));
    }

    @Test
    public void sslCertificatesAreListedWithTheirCertificate() {
        SSLCertificate certificate = new SSLCertificate(null, SSLCertificate.TYPE_PUBLIC,
                SSLCertificate.FORMAT_PEM_CERT, SSLCertificate.STATUS_ENABLED, "ca", "/ca.pem",
                "a.test", null, 1L, 2L);
        long id = session.getSSLCertificateDao().insert(certificate);
        session.getSSLClientCertificateDao().insert(new SSLClientCertificate(id, 3L));
        session.getSSLServerCertificateDao().insert(new SSLServerCertificate(id, 4L));
        session.clear();

        List<SSLClientCertificate> clients = session.getSSLClientCertificateDao().queryBuilder()
                .orderDesc(SSLClientCertificateDao.Properties.Timestamp).build().list();
        assertEquals(json(certificate), json(clients.get(0).getCertificate()));
        SSLServerCertificate server = session.getSSLServerCertificateDao().loadDeep(id);
        assertEquals("ca", server.getCertificate().getAlias());
        clients.get(0).delete();
        server.delete();
        assertEquals(0, session.getSSLClientCertificateDao().count() + session.getSSLServerCertificateDao().count());
        assertEquals(1, session.getSSLCertificateDao().count());

        SSLCertificate.DN dn = SSLCertificate.DN.parse(new X500Name("CN=a.test,O=Org,C=US,E=x@a.test"));
        assertEquals(Arrays.asList("a.test", "Org", "US", "x@a.test", null),
                Arrays.asList(dn.commonName, dn.organization, dn.countryCode, dn.email, dn.title));
    }

    @Test
    public void pluginsAndStaticInjectorsKeepTheirRules() {
        Plugin plugin = Plugin.createStaticInjectorPlugin("rule", "rewrites a.test");
        plugin.setPermissions(Collections.singletonList("android.permission.READ_EXTERNAL_STORAGE"));
        storeListDelete(session.getPluginDao(), plugin);
        storeListDelete(session.getHttpStaticInjectorDao(), injector());

        session.getPluginDao().insert(plugin);
        List<Plugin> named = session.getPluginDao().queryBuilder()
                .where(PluginDao.Properties.Name.eq("rule")).build().list();
        assertEquals(plugin, named.get(0));
        assertEquals(Plugin.AUDIENCE_PREMIUM, named.get(0).getAudience());
    }

    @Test
    public void olderDatabaseIsUpgradedWithItsRowsKept() {
        Context context = App.getInstance();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old"), null);
        old.execSQL("CREATE TABLE MOD (NAME, STATUS, TYPE, DESCRIPTION)");
        old.execSQL("INSERT INTO MOD VALUES (?, ?, ?, ?)", new Object[]{"block ads", 1, 1, "no ads"});
        old.execSQL("INSERT INTO MOD VALUES (?, ?, ?, ?)", new Object[]{"other", 0, 2, "kept out"});
        old.execSQL("CREATE TABLE HTTP_STATIC_INJECT_RULE (NAME, SCHEMA, STATUS_LINE, REQ_BODY_FILE,"
                + " RES_BODY_FILE, QUERY_PARAMETERS, REQ_HEADERS, RES_HEADERS)");
        old.execSQL("INSERT INTO HTTP_STATIC_INJECT_RULE VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                "block ads", "https", null, null, "/res.body", "[{\"key\":\"q\",\"type\":1}]", null, null});
        old.execSQL("CREATE TABLE FAVORITE (SESSION_ID, TIMESTAMP)");
        old.execSQL("INSERT INTO FAVORITE VALUES (?, ?)", new Object[]{"h1", 9});
        old.execSQL("CREATE TABLE HTTP_CAPTURE_RECORD (SESSION_ID, STATUS, APP, URL, HOST, REMOTE_IP,"
                + " REMOTE_PORT, TIME, DURATION, CODE, MESSAGE, INJECTED, REQ_HEADERS, RES_HEADERS, METHOD,"
                + " PROTOCOL, REQ_BODY_OFFSET, RES_BODY_OFFSET, REQ_FILE_PATH, RES_FILE_PATH)");
        old.execSQL("INSERT INTO HTTP_CAPTURE_RECORD VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                + " ?, ?, ?, ?)", new Object[]{"h1", 1, "app", "http://a.test/", "a.test", "10.0.0.2", 80, 1000,
                25, 200, "OK", 1, "[{\"name\":\"Host\",\"value\":\"a.test\",\"index\":0}]", null, "GET",
                "HTTP_1_0", 3, 4, "/req", "/res"});
        old.execSQL("CREATE TABLE SEARCH_LABEL (NAME, TIMESTAMP, OPTIONS)");
        old.execSQL("INSERT INTO SEARCH_LABEL VALUES (?, ?, ?)",
                new Object[]{"mine", 8, "{\"hosts\":[\"a.test\"],\"statusCodes\":[200]}"});
        old.setVersion(2);
        old.close();

        DaoSession upgraded = new DaoMaster(new AppOpenHelper(context, "old").getWritableDb()).newSession();
        assertEquals(DaoMaster.SCHEMA_VERSION, ((SQLiteDatabase) upgraded.getDatabase().getRawDatabase()).getVersion());
        Plugin plugin = upgraded.getPluginDao().loadAll().get(0);
        assertEquals(Arrays.asList(1, "block ads", "no ads", Plugin.STATUS_DISABLED, Plugin.TYPE_REWRITE),
                Arrays.asList(upgraded.getPluginDao().loadAll().size(), plugin.getName(),
                        plugin.getDescription(), plugin.getStatus(), plugin.getType()));
        HttpStaticInjector injector = upgraded.getHttpStaticInjectorDao().loadAll().get(0);
        assertEquals("/res.body", injector.getResBodyFile());
        assertEquals(RewriteKeyValue.TYPE_DISABLE, injector.getQueryParameters().get(0).type);
        assertEquals(json(new Favorite("h1", 0, 9)), json(upgraded.getFavoriteDao().load("h1")));
        HttpCaptureRecord record = upgraded.getHttpCaptureRecordDao().load("h1");
        assertEquals(Arrays.asList(HttpProtocol.HTTP_1_0, HttpProtocol.HTTP_1_0, HttpMethod.GET, "a.test", true),
                Arrays.asList(record.getReqProtocol(), record.getResProtocol(), record.getMethod(),
                        record.getReqHeaders().get(0).value, record.getInjected()));
        FilterLabel label = upgraded.getFilterLabelDao().loadAll().get(0);
        assertEquals(Arrays.asList("mine", 8L, "a.test", 200), Arrays.asList(label.getName(),
                label.getTimestamp(), label.getServerFilterOptions().hosts.get(0),
                label.getHttpFilterOptions().statusCodes.get(0)));
        assertEquals(0, upgraded.getSearchHistoryDao().count() + upgraded.getRemarkDao().count()
                + upgraded.getTransportCaptureRecordDao().count());
    }

    @Test
    public void entitiesCrossScreensAsParcels() {
        List<Parcelable> values = Arrays.asList(httpRecord(), filterLabel(), injector(),
                Plugin.createBlockPlugin("block", "a.test", "blocks a.test"),
                new WebSocketCaptureRecord("w1", "h1", "app", "a.test", "wss://a.test/s", "10.0.0.2", 443, 2L, "/ws", true),
                new TransportCaptureRecord("t1", "app", "a.test", "10.0.0.3", 443, 3L, Protocol.TCP, "/tcp", true, true));
        List<Parcelable.Creator<?>> creators = Arrays.asList(HttpCaptureRecord.CREATOR, FilterLabel.CREATOR,
                HttpStaticInjector.CREATOR, Plugin.CREATOR, WebSocketCaptureRecord.CREATOR, TransportCaptureRecord.CREATOR);
        for (int i = 0; i < values.size(); i++) {
            @SuppressWarnings("unchecked")
            Parcelable.Creator<Parcelable> creator = (Parcelable.Creator<Parcelable>) creators.get(i);
            assertEquals(json(values.get(i)), json(parcel(values.get(i), creator)));
        }
        assertTrue(filterLabel().isValid());
        assertFalse(filterLabel().getHttpFilterOptions().isDefault());
        assertTrue(HttpFilterOptions.defaultOptions().isDefault());
    }

    @Test
    public void transportRecordSavesItsMessages() throws Exception {
        File dir = Files.createTempDirectory("save").toFile();
        ByteArrayOutputStream cache = new ByteArrayOutputStream();
        cache.write(new byte[]{1, 8});
        cache.write("10.0.0.3".getBytes());
        cache.write(new byte[]{2, 2, '5', '3', 0, 4, 1, 4, '1', '0', '0', '0', 0, 0, 0, 2, 'h', 'i',
                4, 2, 4, '1', '0', '0', '1', 0, 0, 0, 0});
        File cacheFile = new File(dir, "cache");
        Files.write(cacheFile.toPath(), cache.toByteArray());
        TransportCaptureRecord record = new TransportCaptureRecord("t1", "app", null, "10.0.0.3", 53,
                3000L, Protocol.UDP, cacheFile.getPath(), false, false);

        File out = new File(dir, "out");
        out.mkdirs();
        assertTrue(record.save(out));
        assertArrayEquals(cache.toByteArray(), Files.readAllBytes(new File(out, "transport.hcy").toPath()));
        assertArrayEquals("hi".getBytes(), Files.readAllBytes(new File(out, "0.bin").toPath()));
        assertFalse(new File(out, "1.bin").exists());
        assertTrue(new String(Files.readAllBytes(new File(out, "transport.json").toPath())).contains("\"protocol\":\"UDP\""));
    }
}
