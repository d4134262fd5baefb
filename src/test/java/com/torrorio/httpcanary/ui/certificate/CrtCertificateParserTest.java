package com.torrorio.httpcanary.ui.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.httpcanary.ui.content.CapturedRecords;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

/** A .crt file added in the certificate manager is read by the CRT parser and shown in its details. */
@RunWith(RobolectricTestRunner.class)
public class CrtCertificateParserTest {

    /** Adds the file in the manager as a file picker would return it (a content Uri); the parser screen it opens. */
    private static Activity addInManager(File file) throws ReflectiveOperationException {
        Activity manager = Robolectric.buildActivity(CertificateManagerActivity.class).setup().get();
        shadowOf(manager).clickMenuItem(R.id.add);
        ShadowActivity.IntentForResult pick = shadowOf(manager).getNextStartedActivityForResult();
        // The picker is among the started activities too: it is not what the parser starts.
        shadowOf(manager).getNextStartedActivity();
        shadowOf(manager).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(CapturedRecords.contentUri(file.getPath())));
        Intent parse = shadowOf(manager).getNextStartedActivity();
        assertEquals(CrtCertificateParserActivity.class.getName(), parse.getComponent().getClassName());
        return Robolectric.buildActivity(CrtCertificateParserActivity.class, parse).setup().get();
    }

    @Test
    public void crtFileIsParsedAndShownAndAnUnreadableOneReported() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=crt.test,O=Example");
        long now = System.currentTimeMillis();
        byte[] der = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(0x1f2e), new Date(now - 60000), new Date(now + 60000), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256WithRSA").build(pair.getPrivate()))).getEncoded();
        File crt = new File(App.getInstance().getCacheDir(), "server.crt");
        Files.write(crt.toPath(), der);

        Activity parser = addInManager(crt);
        Intent[] started = new Intent[1];
        Wait.until(() -> started[0] != null || (started[0] = shadowOf(parser).getNextStartedActivity()) != null);
        assertTrue(parser.isFinishing());
        SSLCertificate copy = started[0].getParcelableExtra(CertificatePasswordInputActivity.EXTRA_CERTIFICATE);
        assertTrue(new File(copy.getPath()).exists());
        Activity details = Robolectric.buildActivity(CertificateDetailsActivity.class, started[0]).setup().get();
        String shown = ((TextView) details.findViewById(R.id.certificate_details)).getText().toString();
        assertTrue(shown, shown.startsWith("Subject: O=Example,CN=crt.test\nIssuer: O=Example,CN=crt.test\nSerial number: 1f2e\n"));

        File broken = new File(App.getInstance().getCacheDir(), "broken.crt");
        Files.write(broken.toPath(), "not a certificate".getBytes());
        Activity failed = addInManager(broken);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(failed.getString(R.string.certificate_details_error_input_file),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(failed.isFinishing());
    }
}
