/*
 * Stand-in for the capture library's (a NetBare fork, not served) holder of the app's root CA
 * (a JKS): the name the system store gives its certificate, the system install of that
 * certificate, and whether the system has it.
 * The CA itself is the PKCS12 store "<alias>.p12" (password: the alias) in the app's cache dir,
 * made by the generator when first installed.
 */
package com.github.megatronking.netbare.ssl;

import android.content.Context;
import android.content.Intent;
import android.security.KeyChain;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;

public final class ufc71_2 {

    private final Context context;
    private final String alias;

    public ufc71_2(Context context, String alias) {
        this.context = context;
        this.alias = alias;
    }

    /**
     * The name the system CA store gives the CA's certificate ("<alias>.pem", without ".0"):
     * OpenSSL's old subject hash, the first four bytes of the MD5 of the subject, little-endian, in
     * hex. Null while there is no CA.
     */
    public String ﱰ() {
        try (InputStream in = new FileInputStream(new File(context.getCacheDir(), alias + ".pem"))) {
            X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(ca.getSubjectX500Principal().getEncoded());
            return String.format("%02x%02x%02x%02x", md5[3], md5[2], md5[1], md5[0]);
        } catch (IOException | GeneralSecurityException e) {
            return null;
        }
    }

    /** Whether the system's user CA store holds a certificate named (CN) so. */
    public static boolean ﱰ(Context context, String name) {
        try {
            KeyStore store = KeyStore.getInstance("AndroidCAStore");
            store.load(null, null);
            for (String entry : Collections.list(store.aliases())) {
                Certificate certificate = store.getCertificate(entry);
                if (entry.startsWith("user:") && certificate instanceof X509Certificate
                        && ((X509Certificate) certificate).getSubjectX500Principal().getName().contains("CN=" + name)) {
                    return true;
                }
            }
        } catch (GeneralSecurityException | IOException e) {
            return false;
        }
        return false;
    }

    /** Asks the system to install the CA's certificate under that name. */
    public static void ﱰ(Context context, String name, ufc71_2 jks) throws IOException {
        File file = new File(jks.context.getCacheDir(), jks.alias + ".p12");
        if (!file.exists()) {
            ufc70_2.generate(jks.alias, file);
        }
        try (InputStream in = new FileInputStream(file)) {
            KeyStore store = KeyStore.getInstance(ufc70_2.ﱰ());
            store.load(in, jks.alias.toCharArray());
            Certificate certificate = store.getCertificate(jks.alias);
            if (certificate == null) {
                throw new IOException("No certificate " + jks.alias + " in " + file);
            }
            Intent intent = KeyChain.createInstallIntent();
            intent.putExtra(KeyChain.EXTRA_CERTIFICATE, certificate.getEncoded());
            intent.putExtra(KeyChain.EXTRA_NAME, name);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
