package com.torrorio.httpcanary.ui.certificate;

/** Recognizes and parses certificates stored in ".p12" files. */
public class Pkcs12CertificateParserActivity extends CertificateImportActivity {

    @Override protected final String getKeyStoreType() {
        return "PKCS12";
    }

    @Override protected final String getFileSuffix() {
        return ".p12";
    }
}
