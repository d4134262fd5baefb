/*
 * Bound service that replays capture requests through one HttpCaptureProxy and answers host
 * lookups from it. onCreate builds the proxy and opens the "app" database session that replay
 * reads certificates and host mappings from, and onDestroy closes that database. Each submitRecord
 * call runs replay on a new thread. Replay returns early for a request without a remote IP or a
 * positive port, refreshes the proxy's TLS stores and host mappings for https URLs, waits the
 * initial delay, then starts the requested number of sessions with a pause between them.
 */
package com.torrorio.httpcanary.ext;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.httpcanary.HttpEngine;
import com.torrorio.httpcanary.capture.ClientCertStore;
import com.torrorio.httpcanary.capture.ServerCertStore;
import com.torrorio.httpcanary.db.AppOpenHelper;
import com.torrorio.httpcanary.db.DaoMaster;
import com.torrorio.httpcanary.db.DaoSession;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.httpcanary.db.SSLClientCertificate;
import com.torrorio.httpcanary.db.SSLClientCertificateDao;
import com.torrorio.httpcanary.db.SSLHostMapping;
import com.torrorio.httpcanary.db.SSLServerCertificate;
import com.torrorio.httpcanary.db.SSLServerCertificateDao;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpEngineService extends Service {

    /**
     * Shared by every replay thread and by shouldCapture; replay overwrites its certificate stores
     * and host mappings on this one instance.
     */
    private HttpCaptureProxy engine;
    private DaoSession daoSession;

    @Override
    public IBinder onBind(Intent intent) {
        return new HttpEngine.HttpEngineStub() {
            @Override
            public void submitRecord(final CaptureRequest request, final int replay, final long initialDelay, final long replayInterval, final String app) {
                // Runs off the binder thread, so the sleeps in replay do not block the caller.
                AsyncJobs.newThread(() -> replay(request, initialDelay, replay, app, replayInterval));
            }

            @Override
            public boolean shouldCapture(String host) {
                // Answers from the proxy's set of hosts it is currently connecting to.
                return engine.connectingHosts.contains(host);
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        engine = new HttpCaptureProxy(this);
        AppOpenHelper helper = new AppOpenHelper(this, "app");
        org.greenrobot.greendao.database.Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    @Override
    public void onDestroy() {
        daoSession.getDatabase().close();
        super.onDestroy();
    }

    private void replay(final CaptureRequest record, long initialDelay, int count, final String app, long replayInterval) {
        // A request with no resolved remote IP, or with a port of zero or less, is dropped and no
        // session is started.
        if (TextUtils.isEmpty(record.resolveRemoteIp()) || record.resolvePort() <= 0) return;
        // The prefix check is case-sensitive, so only URLs starting with lowercase https reload
        // the stores.
        if (record.url.startsWith("https")) {
            // Update certs if it is connecting with ssl.
            List<SSLClientCertificate> clientCerts = daoSession.getSSLClientCertificateDao().queryBuilder().orderAsc(SSLClientCertificateDao.Properties.Timestamp).build().list();
            List<SSLCertificate> cCerts = new ArrayList<>();
            // Client certificates come oldest first by timestamp; rows with no certificate or with
            // status 1 are skipped.
            if (!CollectionUtils.isEmpty(clientCerts)) {
                for (SSLClientCertificate clientCert : clientCerts) {
                    SSLCertificate certificate = clientCert.getCertificate();
                    if (certificate != null) {
                        if (certificate.getStatus() != 1) {
                            cCerts.add(certificate);
                        }
                    }
                }
            }
            List<SSLServerCertificate> serverCerts = daoSession.getSSLServerCertificateDao().queryBuilder().orderAsc(SSLServerCertificateDao.Properties.Timestamp).build().list();
            List<SSLCertificate> sCerts = new ArrayList<>();
            // Server certificates are filtered the same way, also oldest first.
            if (!CollectionUtils.isEmpty(serverCerts)) {
                for (SSLServerCertificate serverCert : serverCerts) {
                    SSLCertificate certificate = serverCert.getCertificate();
                    if (certificate != null) {
                        if (certificate.getStatus() != 1) {
                            sCerts.add(certificate);
                        }
                    }
                }
            }
            Map<String, String> hostMappings = new ArrayMap<>();
            List<SSLHostMapping> mappings = daoSession.getSSLHostMappingDao().queryBuilder().build().list();
            if (!CollectionUtils.isEmpty(mappings)) {
                for (SSLHostMapping m : mappings) {
                    // An IP listed twice keeps the host from the later row.
                    hostMappings.put(m.getIp(), m.getHost());
                }
            }
            // Both stores receive the same filtered client and server lists.
            engine.sslConfig = new ClientCertStore(cCerts, sCerts);
            engine.trustProvider = new ServerCertStore(cCerts, sCerts);
            engine.hostMappings = hostMappings;
        }
        // Submit the record.
        if (initialDelay > 0) {
            // An interruption during the initial delay abandons the whole replay.
            try {
                Thread.sleep(initialDelay);
            } catch (InterruptedException e) {
                Logger.error(e);
                return;
            }
        }
        // Each run gets its own copy of the request.
        for (int i = --count; i >= 0; i--) {
            // The loop runs count times: a count of 3 gives i = 2, 1, 0, and a count of 0 or less
            // gives no runs.
            CaptureRequest r = new CaptureRequest();
            r.protocol = record.protocol;
            r.method = record.method;
            r.url = record.url;
            r.remoteIp = record.remoteIp;
            r.remotePort = record.remotePort;
            // The header list is new, so a session changing it leaves the original alone, but the
            // entries themselves are shared.
            r.headers = new ArrayList<>(record.headers);
            r.filePath = record.filePath;
            r.bodyOffset = record.bodyOffset;
            r.timeout = record.timeout;
            r.tlsVersion = record.tlsVersion;
            engine.startSession(r, app);
            // The pause follows every run, the last one included; an interruption here is only
            // logged, and the remaining runs continue.
            if (replayInterval > 0) {
                try {
                    Thread.sleep(replayInterval);
                } catch (InterruptedException e) {
                    Logger.error(e);
                }
            }
        }
    }
}
