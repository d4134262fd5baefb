package com.torrorio.httpcanary.capture;

import android.text.TextUtils;

import com.github.megatronking.netbare.ssl.ufc75;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.httpcanary.utils.Logger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * The user's client certificates (key stores with their password), offered to the hosts they are
 * set for (all hosts when none is set).
 */
public final class ClientCertStore implements ufc75 {

    private final List<SSLCertificate> clientCertificates;

    public ClientCertStore(List<SSLCertificate> clientCertificates, List<SSLCertificate> serverCertificates) {
        this.clientCertificates = clientCertificates;
    }

    static boolean isFor(SSLCertificate certificate, String host) {
        return TextUtils.isEmpty(certificate.getHost()) || certificate.getHost().equalsIgnoreCase(host);
    }

    @Override
    public KeyManager[] ﱰ(String host, boolean client) {
        for (SSLCertificate certificate : clientCertificates) {
            if (!isFor(certificate, host)) {
                continue;
            }
            char[] password = certificate.getPassword() == null ? new char[0] : certificate.getPassword().toCharArray();
            try (InputStream in = new FileInputStream(certificate.getPath())) {
                KeyStore store = KeyStore.getInstance(certificate.getFormat());
                store.load(in, password);
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory.init(store, password);
                return factory.getKeyManagers();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return null;
    }
}
