/*
 * Copies the app's root certificate into the system CA store through root shell commands, then
 * reports success or failure in a dialog. A click disables the install view and the work runs on a
 * background thread. The result then returns to the UI thread, which re-enables the view and shows
 * a dialog unless the activity is finishing. Each shell step runs in its own su process. Success
 * is judged by whether the copied file exists in the system store afterwards.
 */
package com.torrorio.httpcanary.ui.certificate;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.ActivityUtils;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.others.HelpActivity;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public class InstallSystemCertificateActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certificate_install_system_as_root);

        final View install = findViewById(R.id.install);
        install.setOnClickListener(v -> runInstallInBackground(install, v));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            openHelp();
        }

        return super.onOptionsItemSelected(item);
    }

    private void runInstallInBackground(View install, View button) {
        // Clicks are blocked until onInstallFinished re-enables the view, so a second install
        // cannot start while one is running.
        install.setClickable(false);
        AsyncJobs.newThread(() -> installAndNotify(install));
    }

    private void installAndNotify(View button) {
        boolean installed = false;
        try {
            // Any thrown IOException or InterruptedException leaves installed false, so the
            // failure dialog with its help button is shown.
            installed = installSystemCertificate();
        } catch (IOException | InterruptedException e) {
            Logger.error(e);

            Bundle args = new Bundle();
            args.putString("Message", e.getMessage());
        }
        final boolean finalInstalled = installed;
        runOnUiThread(() -> onInstallFinished(button, finalInstalled));
    }

    private void onInstallFinished(View button, boolean installed) {
        button.setClickable(true);

        if (installed) {
            // A dialog needs a live window; when the activity is finishing, no dialog is shown.
            if (!ActivityUtils.isFinishing(this)) {
                new ListenerClearingDialogBuilder(this).setMessage(R.string.certificate_add_system_success)
                        .setPositiveButton(R.string.confirm, (dialog, which) -> closeOnDismiss(dialog))
                        .show();
            }
        } else {
            if (!ActivityUtils.isFinishing(this)) {
                new ListenerClearingDialogBuilder(this).setMessage(R.string.certificate_add_system_error)
                        .setPositiveButton(R.string.certificate_add_system_help, (dialog, which) -> openHelpOnConfirm(dialog))
                        .show();
            }
        }
    }

    private boolean installSystemCertificate() throws IOException, InterruptedException {
        // The system store names each certificate by its subject hash plus a ".0" suffix, so the
        // file is prepared under that name in the cache directory first.
        File systemCert = new File(getCacheDir(), App.getInstance().certManager.getSubjectHash() + ".0");
        // The PEM file is copied only when the hash-named file is missing or empty; an existing
        // non-empty one is reused as is.
        if (!systemCert.exists() || systemCert.length() == 0) {
            FileUtils.copy(new File(getCacheDir(), "HttpCanary.pem"), systemCert);
        }

        try {
            // If remounting /system fails, / is remounted instead; an IOException from that second
            // attempt propagates to the caller.
            runRootCommand("mount -o rw,remount /system");
        } catch (IOException e) {
            runRootCommand("mount -o rw,remount /");
        }
        runRootCommand("cp -f " + systemCert.getPath() + " /system/etc/security/cacerts");

        File certInSystemPath = new File("/system/etc/security/cacerts", systemCert.getName());
        // Mode 644 lets every process read the certificate while only root may write it.
        runRootCommand("chmod 644 " + certInSystemPath.getPath());
        // The result is whether the file appears at the system path, not the exit codes alone.
        return certInSystemPath.exists();
    }

    /**
     * Starts su, writes the command and then exit to its standard input, and waits. A non-zero
     * exit status becomes an IOException carrying the process's error output. The stream is closed
     * and the process destroyed whether or not the command succeeded.
     */
    private static void runRootCommand(String command) throws IOException, InterruptedException {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            if (process.waitFor() != 0) {
                String errorInfo = IoUtils.readToString(process.getErrorStream());
                throw new IOException(errorInfo);
            }
        } finally {
            IoUtils.closeQuietly(os);
            if (process != null) {
                process.destroy();
            }
        }
    }

    private void openHelpOnConfirm(DialogInterface dialog) {
        openHelp();
    }

    private void closeOnDismiss(DialogInterface dialog) {
        finish();
    }

    private void openHelp() {
        Intent help = new Intent(this, HelpActivity.class);
        help.putExtra("path", "foreplay_system_certificate.html");
        startActivity(help);
    }

    /**
     * True only on API level 24 and above.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 24;
    }
}
