/*
 * Receives the outcome of a certificate fetch started by CertificateExtractActivity. Both
 * callbacks post their work to the activity's UI thread before touching views. Success builds an
 * SSLCertificate record in CER format from the returned file path and the host, then opens
 * CertificateDetailsActivity with it under the "certificate" extra. Failure shows a message on the
 * input field, and both paths first dismiss the loading dialog.
 */
package com.torrorio.httpcanary.ui.tools;

import android.content.Intent;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.httpcanary.net.CertCapture;
import com.torrorio.httpcanary.ui.certificate.CertificateDetailsActivity;

final class ExtractCallback implements CertCapture.CertCallback {
    /**
     * The callback keeps this activity for as long as the fetch holds it, and reads its
     * loadingDialog and inputEditText fields directly.
     */
    final CertificateExtractActivity activity;
    final String host;

    ExtractCallback(CertificateExtractActivity activity, String host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onSuccess(final String path) {
        activity.runOnUiThread(() -> openCertificate(path, host));
    }

    private void openCertificate(String path, String host) {
        activity.loadingDialog.dismiss();
        final SSLCertificate certificate = new SSLCertificate();
        certificate.setFormat("CER");
        certificate.setPath(path);
        certificate.setHost(host);
        final Intent intent = new Intent(activity, CertificateDetailsActivity.class);
        // The record travels inside the intent, so CertificateDetailsActivity reads it back under
        // the same "certificate" key.
        intent.putExtra("certificate", certificate);
        activity.startActivity(intent);
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(this::showFailure);
    }

    private void showFailure() {
        activity.loadingDialog.dismiss();
        MessageUtils.showMessage(activity.inputEditText, R.string.extract_certificate_failure);
    }
}
