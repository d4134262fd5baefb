/*
 * Lists server certificates by reading a separate table that links certificate records, and keeps
 * that table in step with the list's add and delete callbacks. The list is loaded on a background
 * job once the activity is created, newest link first, and posted back to the UI thread. Each
 * added certificate gets a link row with the same id and the current time. A deleted certificate's
 * link row is removed by that id.
 */
package com.torrorio.httpcanary.ui.certificate;

import android.os.Bundle;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.httpcanary.db.SSLServerCertificate;
import com.torrorio.httpcanary.db.SSLServerCertificateDao;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.ufc70.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public final class SSLServerCertificateFragment extends SSLCertificateListFragment {
    /**
     * Looked up from the App singleton when the fragment is constructed.
     */
    private SSLServerCertificateDao serverCertificateDao = App.getInstance().daoSession.getSSLServerCertificateDao();

    private void loadCertificates() {
        List<SSLServerCertificate> serverCertificates = serverCertificateDao.queryBuilder().orderDesc(SSLServerCertificateDao.Properties.Timestamp).build().list();

        final List<SSLCertificate> certificateList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(serverCertificates)) {
            for (SSLServerCertificate serverCertificate : serverCertificates) {
                SSLCertificate certificate = serverCertificate.getCertificate();
                // Link rows that resolve to no certificate are skipped, not shown as empty
                // entries.
                if (certificate != null) {
                    certificateList.add(certificate);
                }
            }
        }
        runOnUiThread(() -> showCertificates(certificateList));
    }

    private void showCertificates(List<SSLCertificate> certificateList) {
        updateList(certificateList);
    }

    @Override public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The database query runs off the main thread; loadCertificates posts the result back to
        // the UI thread.
        AsyncJobs.execute(this::loadCertificates);
    }

    @Override protected final void onCertificateAdded(SSLCertificate certificate) {
        super.onCertificateAdded(certificate);

        SSLServerCertificate serverCertificate = new SSLServerCertificate();
        serverCertificate.setCertificate(certificate);
        // The link row reuses the certificate's id as its key, which is what lets
        // onCertificateDeleted delete it by key.
        serverCertificate.setId(certificate.getId());
        serverCertificate.setTimestamp(System.currentTimeMillis());
        serverCertificateDao.insert(serverCertificate);
    }

    @Override protected final void onCertificateDeleted(SSLCertificate certificate) {
        super.onCertificateDeleted(certificate);

        serverCertificateDao.deleteByKey(certificate.getId());
    }
}
