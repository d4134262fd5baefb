/*
 * Asks for the password of a key store file passed in the intent, checks it by loading the store
 * on a background thread, and on success hands the certificate, with its password set, to the
 * details screen. The confirm menu item is enabled only while the input is non-empty. Both the
 * text watcher and menu creation set that state, since either may run first. A missing file ends
 * the screen through a dialog. A failed load leaves the screen open with a message so another
 * password can be tried.
 */
package com.torrorio.httpcanary.ui.certificate;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.ufc70.util.KeyboardUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/** The user must provide a valid password to open the certificate. */
public class CertificatePasswordInputActivity extends BaseActivity {

    /**
     * Intent key under which the parcelled certificate is read here and also passed on to the
     * details screen.
     */
    public static final String EXTRA_CERTIFICATE =
            "certificate";
    private SSLCertificate sslCertificate;

    private EditText passwordInput;
    private MenuItem confirmItem;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certificate_input_password);

        // Without a certificate there is nothing to unlock, so the screen closes at once.
        sslCertificate = getIntent().getParcelableExtra(EXTRA_CERTIFICATE);
        if (sslCertificate == null) {
            finish();
            return;
        }

        passwordInput = findViewById(R.id.password);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Ignore
            }

            @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignore
            }

            @Override public final void afterTextChanged(Editable s) {
                // Text can change before the menu exists; onCreateOptionsMenu then sets the
                // initial state itself.
                if (confirmItem == null) {
                    return;
                }

                String password = s.toString();
                confirmItem.setEnabled(!password.isEmpty());
            }
        });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.confirm, menu);
        confirmItem = menu.findItem(R.id.action_confirm);
        // An empty password is never submitted from the menu; one restored on re-creation is.
        confirmItem.setEnabled(passwordInput.length() > 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item == confirmItem) {
            KeyboardUtils.hideKeyboard(passwordInput);

            String password = passwordInput.getText().toString();
            // Loading the key store reads a file and derives keys, so it runs off the UI thread;
            // the password is read from the view here first so the worker never touches the view.
            AsyncJobs.newThread(() -> tryPassword(password));
        }

        return super.onOptionsItemSelected(item);
    }

    private void tryPassword(String password) {
        FileInputStream certificateInput;
        try {
            certificateInput = new FileInputStream(sslCertificate.getPath());
        } catch (FileNotFoundException e) {
            Logger.error(e);
            showResultOnUiThread(R.string.certificate_details_error_input_file, true);
            return;
        }

        try {
            String format = sslCertificate.getFormat();
            // Only BKS and PKCS12 are passed through as key store types; any other stored format,
            // for example "JKS", is replaced by KeyStore.getDefaultType().
            if (!format.equals("BKS") && !format.equals("PKCS12")) {
                format = KeyStore.getDefaultType();
            }
            KeyStore keyStore = KeyStore.getInstance(format);
            // A wrong password and a malformed file both make load throw, so both are reported
            // below as a password error.
            keyStore.load(certificateInput, password.toCharArray());
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            Logger.error(e);
            showResultOnUiThread(R.string.certificate_details_error_password, false);
            return;
        } finally {
            // The stream is closed on success and on failure, including when the catch block
            // returns early.
            IoUtils.closeQuietly(certificateInput);
        }

        // The password is stored only after load succeeded, so the details screen receives a
        // password known to open the file.
        sslCertificate.setPassword(password);

        Intent certificateDetailIntent = new Intent(this, CertificateDetailsActivity.class);
        certificateDetailIntent.putExtra(EXTRA_CERTIFICATE, sslCertificate);
        startActivity(certificateDetailIntent);

        finish();
    }

    private void showResultOnUiThread(int messageResId, boolean closeOnConfirm) {
        runOnUiThread(() -> showResult(closeOnConfirm, messageResId));
    }

    /**
     * closeOnConfirm is true only for the missing-file case: the dialog button dismisses it and
     * finishes the screen, since another password cannot help. Otherwise a message is shown
     * against the input and the screen stays open for another try.
     */
    private void showResult(boolean closeOnConfirm, int messageResId) {
        if (closeOnConfirm) {
            new ListenerClearingDialogBuilder(this).setMessage(messageResId)
                    .clearListeners()
                    .setPositiveButton(R.string.confirm, (dialog, which) -> dismissAndFinish(dialog)).show();
        } else {
            MessageUtils.showMessage(passwordInput, messageResId);
        }
    }

    private void dismissAndFinish(DialogInterface dialog) {
        dialog.dismiss();
        finish();
    }
}
