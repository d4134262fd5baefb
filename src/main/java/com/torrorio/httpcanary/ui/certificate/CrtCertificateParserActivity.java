package com.torrorio.httpcanary.ui.certificate;

/** Recognizes and parses certificates stored in ".crt" files. */
public class CrtCertificateParserActivity extends CertificateParserActivity {

    /**
     * Format name for certificates read from ".crt" files.
     */
    @Override protected final String getFormatName() {
        return "CRT";
    }

    @Override protected final String getFileExtension() {
        return ".crt";
    }
}
