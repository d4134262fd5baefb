package com.torrorio.httpcanary.ui.certificate;

import android.content.Intent;

import com.torrorio.httpcanary.db.SSLCertificate;

/**
 * Opens a key store file (a client certificate with its private key): its password is asked
 * before its details show.
 */
public abstract class CertificateImportActivity extends CertificateParserActivity {

    protected abstract String getKeyStoreType();

    protected abstract String getFileSuffix();

    @Override protected final String getFormatName() {
        return getKeyStoreType();
    }

    @Override protected final String getFileExtension() {
        return getFileSuffix();
    }

    @Override final Intent nextScreen(SSLCertificate certificate) {
        return new Intent(this, CertificatePasswordInputActivity.class);
    }
}
