/*
 * Serves the cached root certificate from a local HTTP server on a loopback port and opens its URL
 * in a browser so the user can install it. The server is created and started in onCreate and
 * stopped in onDestroy, so the URL answers only while this screen exists. The button builds a view
 * intent for that URL, pinned to a Firefox package when one is installed.
 */
package com.torrorio.httpcanary.ui.certificate;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.others.HelpActivity;
import com.simple.httpserver.http.server.CertCallback;
import com.simple.httpserver.http.server.CertGenerator;
import com.simple.httpserver.http.server.CertWriter;

import java.io.File;
import java.util.Random;

public class FirefoxInstallRootCertificateActivity extends BaseActivity {

    private CertGenerator server;
    private String certUrl;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certificate_install_firefox);

        findViewById(R.id.certificateOpenInFirefox).setOnClickListener(this::openInFirefox);

        server = new CertGenerator();
        server.register("/HttpCanary.pem", new CertificateServeHandler());
        // Port is "1234" followed by a random digit
        int random = Integer.valueOf("1234" + new Random().nextInt(9));
        server.start(random);
        // The path must match the one registered above; otherwise the browser would request a path
        // with no handler.
        certUrl = "http://127.0.0.1:" + random + "/HttpCanary.pem";
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        server.stop();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            Intent help = new Intent(this, HelpActivity.class);
            help.putExtra("path", "foreplay_firefox.html");
            startActivity(help);
        }

        return super.onOptionsItemSelected(item);
    }

    private void openInFirefox(View clickedView) {
        // Target Firefox if installed; the fennec_aurora build takes precedence.
        // The app chooser is shown in any case.
        Intent firefox = new Intent(Intent.ACTION_VIEW);
        firefox.setData(Uri.parse(certUrl));
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // the intent unpinned.
            getPackageManager().getPackageInfo("org.mozilla.firefox", 0);
            firefox.setPackage("org.mozilla.firefox");
        } catch (PackageManager.NameNotFoundException e) {
            // Not found
        }
        try {
            getPackageManager().getPackageInfo("org.mozilla.fennec_aurora", 0);
            firefox.setPackage("org.mozilla.fennec_aurora");
        } catch (PackageManager.NameNotFoundException e) {
            // Not found
        }
        startActivity(Intent.createChooser(firefox, getString(R.string.certificate_install_chooser)));
    }

    private static final class CertificateServeHandler implements CertCallback {

        /**
         * Each request resets the writer, sets the MIME type used for CA certificates, and sends
         * the PEM file from the app cache directory, which must already exist there.
         */
        @Override public final void write(CertWriter certWriter) {
            certWriter.reset();
            certWriter.setContentType("application/x-x509-ca-cert");
            certWriter.writeFile(new File(App.getInstance().getCacheDir(), "HttpCanary.pem"));
        }
    }
}
