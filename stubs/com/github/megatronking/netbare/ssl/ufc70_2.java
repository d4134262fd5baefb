/*
 * Stand-in for the capture library's (a NetBare fork, not served) certificate generator: makes
 * the app's root CA (self-signed, by BouncyCastle) and names the key store type it is kept in;
 * its certificate is also written beside the store as "<alias>.pem".
 */
package com.github.megatronking.netbare.ssl;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

public final class ufc70_2 {

    private static final long DAY = 24L * 3600 * 1000;

    public static String ﱰ() {
        return "PKCS12";
    }

    /** Writes a new CA named alias (RSA 2048, ten years) as a key store protected by the alias. */
    static void generate(String alias, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=" + alias + ", O=" + alias);
            long now = System.currentTimeMillis();
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                    new Date(now - DAY), new Date(now + 3650 * DAY), name, pair.getPublic());
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
            Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256WithRSA").build(pair.getPrivate())));
            KeyStore store = KeyStore.getInstance(ﱰ());
            store.load(null, null);
            store.setKeyEntry(alias, pair.getPrivate(), alias.toCharArray(), new Certificate[]{certificate});
            store.store(out, alias.toCharArray());
            String pem = "-----BEGIN CERTIFICATE-----\n"
                    + java.util.Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
            try (OutputStream pemOut = new FileOutputStream(new File(file.getParentFile(), alias + ".pem"))) {
                pemOut.write(pem.getBytes());
            }
        } catch (GeneralSecurityException | org.bouncycastle.operator.OperatorCreationException e) {
            throw new IOException(e);
        }
    }
}
