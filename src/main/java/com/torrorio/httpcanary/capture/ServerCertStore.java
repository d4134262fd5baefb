package com.torrorio.httpcanary.capture;

import com.github.megatronking.netbare.ssl.ufc78;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.httpcanary.utils.Logger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * The server certificates the user trusts (X.509 files), for the hosts they are set for (all
 * hosts when none is set).
 */
public final class ServerCertStore implements ufc78 {

    private final List<SSLCertificate> serverCertificates;

    public ServerCertStore(List<SSLCertificate> clientCertificates, List<SSLCertificate> serverCertificates) {
        this.serverCertificates = serverCertificates;
    }

    @Override
    public TrustManager[] ﱰ(String host, boolean client) {
        try {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (SSLCertificate certificate : serverCertificates) {
                if (ClientCertStore.isFor(certificate, host)) {
                    try (InputStream in = new FileInputStream(certificate.getPath())) {
                        store.setCertificateEntry("cert" + store.size(), factory.generateCertificate(in));
                    }
                }
            }
            if (store.size() == 0) {
                return null;
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            return trust.getTrustManagers();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
