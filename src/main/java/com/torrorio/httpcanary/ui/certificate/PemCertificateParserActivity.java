package com.torrorio.httpcanary.ui.certificate;

/** Recognizes and parses certificates stored in ".pem" files. */
public class PemCertificateParserActivity extends CertificateParserActivity {

    @Override protected final String getFormatName() {
        return "PEM_CERT";
    }

    @Override protected final String getFileExtension() {
        return ".pem";
    }
}
