package com.torrorio.httpcanary.ui.certificate;

import android.os.Bundle;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.httpcanary.db.SSLClientCertificate;
import com.torrorio.httpcanary.db.SSLClientCertificateDao;
import com.torrorio.httpcanary.utils.AsyncJobs;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the certificates kept as client certificates and keeps their stored records in step with
 * adds and deletes.
 */
public final class SSLClientCertificateFragment extends SSLCertificateListFragment {
    private final SSLClientCertificateDao clientCertificateDao = App.getInstance().daoSession.getSSLClientCertificateDao();

    private void loadCertificates() {
        List<SSLCertificate> certificateList = new ArrayList<>();
        for (SSLClientCertificate clientCertificate : clientCertificateDao.queryBuilder().orderDesc(SSLClientCertificateDao.Properties.Timestamp).build().list()) {
            if (clientCertificate.getCertificate() != null) {
                certificateList.add(clientCertificate.getCertificate());
            }
        }
        runOnUiThread(() -> updateList(certificateList));
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AsyncJobs.execute(this::loadCertificates);
    }

    @Override protected void onCertificateAdded(SSLCertificate certificate) {
        super.onCertificateAdded(certificate);
        clientCertificateDao.insert(new SSLClientCertificate(certificate.getId(), System.currentTimeMillis()));
    }

    @Override protected void onCertificateDeleted(SSLCertificate certificate) {
        super.onCertificateDeleted(certificate);
        clientCertificateDao.deleteByKey(certificate.getId());
    }
}
