package com.torrorio.httpcanary.ui.certificate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.ufc70.ui.BaseActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows a certificate file's certificates. One not stored yet can be imported: a key store as a
 * client certificate, X.509 certificates as trusted server certificates.
 */
public class CertificateDetailsActivity extends BaseActivity {

    private SSLCertificate certificate;

    /** Key stores hold a private key: they are client certificates. */
    static boolean isKeyStore(SSLCertificate certificate) {
        return SSLCertificate.FORMAT_PKCS12.equals(certificate.getFormat()) || SSLCertificate.FORMAT_BKS.equals(certificate.getFormat());
    }

    /** The certificates in the file: a key store's first chain (opened with its password), or all X.509 ones. */
    static List<X509Certificate> read(SSLCertificate certificate) throws IOException, GeneralSecurityException {
        List<X509Certificate> result = new ArrayList<>();
        try (InputStream in = new FileInputStream(certificate.getPath())) {
            if (isKeyStore(certificate)) {
                KeyStore store = KeyStore.getInstance(certificate.getFormat());
                store.load(in, certificate.getPassword() == null ? new char[0] : certificate.getPassword().toCharArray());
                for (String alias : Collections.list(store.aliases())) {
                    Certificate[] chain = store.getCertificateChain(alias);
                    for (Certificate c : chain != null ? chain : new Certificate[]{store.getCertificate(alias)}) {
                        result.add((X509Certificate) c);
                    }
                    break;
                }
            } else {
                for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                    result.add((X509Certificate) c);
                }
            }
        }
        if (result.isEmpty()) {
            throw new IOException("No certificate in " + certificate.getPath());
        }
        return result;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        certificate = getIntent().getParcelableExtra(CertificatePasswordInputActivity.EXTRA_CERTIFICATE);
        if (certificate == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_certificate_details);
        TextView details = findViewById(R.id.certificate_details);
        try {
            List<X509Certificate> certificates = read(certificate);
            X509Certificate first = certificates.get(0);
            certificate.setStartDate(first.getNotBefore().getTime());
            certificate.setEndDate(first.getNotAfter().getTime());
            if (TextUtils.isEmpty(certificate.getAlias())) {
                certificate.setAlias(first.getSubjectX500Principal().getName());
            }
            DateFormat format = DateFormat.getDateTimeInstance();
            StringBuilder text = new StringBuilder();
            for (X509Certificate c : certificates) {
                text.append(getString(R.string.certificate_details_format, c.getSubjectX500Principal().getName(),
                        c.getIssuerX500Principal().getName(), c.getSerialNumber().toString(16),
                        format.format(c.getNotBefore()), format.format(c.getNotAfter())));
            }
            details.setText(text);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            Logger.error(e);
            details.setText(R.string.certificate_details_error_input_file);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.certificate_details, menu);
        // A stored certificate is shown only.
        menu.findItem(R.id.action_import).setVisible(certificate.getId() == null && certificate.getEndDate() > 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_import) {
            certificate.setType(isKeyStore(certificate) ? SSLCertificate.TYPE_PRIVATE : SSLCertificate.TYPE_PUBLIC);
            certificate.setStatus(SSLCertificate.STATUS_ENABLED);
            // The manager stores it in its list and shows it.
            startActivity(new Intent(this, CertificateManagerActivity.class)
                    .putExtra(CertificatePasswordInputActivity.EXTRA_CERTIFICATE, certificate)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
