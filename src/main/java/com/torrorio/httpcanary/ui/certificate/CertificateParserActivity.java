package com.torrorio.httpcanary.ui.certificate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * Opens the certificate file given as the intent's data: copies it into the app's files, reads it
 * and hands it on to its details. Subclasses name its format and file extension.
 */
public abstract class CertificateParserActivity extends BaseActivity {

    protected abstract String getFormatName();

    protected abstract String getFileExtension();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data == null) {
            finish();
            return;
        }
        // Reading the file may block, so it runs on a worker thread.
        AsyncJobs.execute(() -> parse(data));
    }

    private void parse(Uri data) {
        SSLCertificate certificate = new SSLCertificate();
        certificate.setFormat(getFormatName());
        File dir = new File(getFilesDir(), "certificates");
        File file = new File(dir, System.currentTimeMillis() + getFileExtension());
        Intent next;
        try (InputStream in = getContentResolver().openInputStream(data)) {
            if (in == null || !dir.exists() && !dir.mkdirs()) {
                throw new IOException("Can not copy " + data);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                IoUtils.copy(in, out);
            }
            certificate.setPath(file.getPath());
            next = nextScreen(certificate);
            next.putExtra(CertificatePasswordInputActivity.EXTRA_CERTIFICATE, certificate);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            Logger.error(e);
            file.delete();
            runOnUiThread(this::showError);
            return;
        }
        // Moves on only once the input is closed: a failing close deletes the copy.
        runOnUiThread(() -> startAndFinish(next));
    }

    /** The screen that takes the copied file on: its details, once it reads as certificates. */
    Intent nextScreen(SSLCertificate certificate) throws IOException, GeneralSecurityException {
        CertificateDetailsActivity.read(certificate);
        return new Intent(this, CertificateDetailsActivity.class);
    }

    private void startAndFinish(Intent next) {
        startActivity(next);
        finish();
    }

    private void showError() {
        new ListenerClearingDialogBuilder(this).setMessage(R.string.certificate_details_error_input_file)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, (dialog, which) -> finish())
                .show();
    }
}
