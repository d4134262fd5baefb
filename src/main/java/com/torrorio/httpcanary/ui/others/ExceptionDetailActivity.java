/*
 * Shows one captured network exception passed as a Parcelable extra: its address as the title, its
 * message (a long press copies it), and a description and suggestion chosen by getType(). For type
 * 3 with a non-null address without ':', the options menu offers certificate installation.
 * Confirming shows a LoadingDialog and asks the session store to check the host's certificates. On
 * success it opens CertificateManagerActivity with a FileProvider URI for the saved file; on
 * failure it shows a message. Selecting the menu item also posts a CaptureStopEvent before the
 * user answers the dialog.
 */
package com.torrorio.httpcanary.ui.others;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.LoadingDialog;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.model.CaptureStopEvent;
import com.torrorio.httpcanary.model.NetException;
import com.torrorio.httpcanary.net.CertCapture;
import com.torrorio.httpcanary.ui.certificate.CertificateManagerActivity;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class ExceptionDetailActivity extends BaseActivity {
    public static final String EXCEPTION_KEY = "exception";

    /**
     * Assigned only after onCreate validates the extra; while it is null, onCreateOptionsMenu
     * shows no menu.
     */
    private NetException netException;
    /**
     * Created on the first install attempt and reused for later ones.
     */
    LoadingDialog progressDialog;

    private void onInstallCertificate(DialogInterface dialog, int which) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        }
        progressDialog.show();
        // The menu item is only visible for addresses with no ':', so this is a bare host name
        // without a port.
        final String hostname = netException.address;
        App.getInstance().sessionStore.checkCertificates(hostname, new CertCapture.CertCallback() {
            @Override
            public final void onSuccess(final String path) {
                // Both outcomes go through runOnUiThread because they dismiss a dialog and show
                // UI, which must happen on the main thread.
                runOnUiThread(() -> onCertificateSaved(path));
            }

            @Override
            public final void onFailure() {
                runOnUiThread(this::onInstallFailed);
            }

            private void onInstallFailed() {
                progressDialog.dismiss();
                MessageUtils.showMessage(getWindow().findViewById(android.R.id.content),
                        R.string.not_using_tls);
            }

            private void onCertificateSaved(final String path) {
                progressDialog.dismiss();
                final Intent intent = new Intent(ExceptionDetailActivity.this,
                        CertificateManagerActivity.class);
                // The authority must match a provider declared as the package name plus .provider;
                // getUriForFile throws IllegalArgumentException for a file outside that provider's
                // configured paths.
                intent.setData(FileProvider.getUriForFile(ExceptionDetailActivity.this,
                        getPackageName() + ".provider", new File(path)));
                intent.putExtra("client", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    private static boolean copyExceptionMessage(NetException netException, TextView view, View v) {
        ClipboardUtils.copy(netException.exception.getMessage());
        MessageUtils.showMessage(view, R.string.message_copied);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final NetException netException = getIntent().getParcelableExtra(EXCEPTION_KEY);
        // Finishing before setContentView covers a missing extra or one without an exception, so
        // later reads of exception.getMessage() cannot hit null.
        if (netException == null || netException.exception == null) {
            finish();
            return;
        }
        this.netException = netException;
        setContentView(R.layout.ac_exception_detail);
        setTitle(netException.address);
        final TextView messageTextView = findViewById(R.id.message);
        messageTextView.setText(netException.exception.getMessage());
        messageTextView.setOnLongClickListener(v -> copyExceptionMessage(netException, messageTextView, v));
        TextView textView = findViewById(R.id.description);
        int resId;
        // Type codes 1 to 6 each map to their own description, and any other value to the unknown
        // text; for example type 3 selects the not-connected description and, below, the
        // not-connected suggestion.
        switch (netException.getType()) {
            case 1:
                resId = R.string.exception_description_ssl_handshake;
                break;
            case 2:
                resId = R.string.exception_description_non_blocking;
                break;
            case 3:
                resId = R.string.exception_description_not_connected;
                break;
            case 4:
                resId = R.string.exception_description_rejected;
                break;
            case 5:
                resId = R.string.exception_description_protocol;
                break;
            case 6:
                resId = R.string.exception_description_peer_cancelled;
                break;
            default:
                resId = R.string.exception_description_unknown;
                break;
        }
        textView.setText(getString(resId));
        textView = findViewById(R.id.suggestion);
        switch (netException.getType()) {
            case 1:
                resId = R.string.exception_suggestion_ssl_handshake;
                break;
            case 2:
                resId = R.string.exception_suggestion_non_blocking;
                break;
            case 3:
                resId = R.string.exception_suggestion_not_connected;
                break;
            case 4:
                resId = R.string.exception_suggestion_rejected;
                break;
            case 5:
                resId = R.string.exception_suggestion_protocol;
                break;
            case 6:
                resId = R.string.exception_suggestion_peer_cancelled;
                break;
            default:
                resId = R.string.exception_suggestion_unknown;
                break;
        }
        textView.setText(getString(resId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When onCreate finished early, returning false keeps the menu from being shown at all.
        if (netException == null) {
            return false;
        }
        getMenuInflater().inflate(R.menu.activity_exception_detail, menu);
        final MenuItem menuItem = menu.findItem(R.id.install_certificate);
        // Hide the MenuItem if necessary.
        if (netException.address == null || netException.address.contains(":") ||
                netException.getType() != 3) {
            menuItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.install_certificate) {
            // Only the positive button starts onInstallCertificate; cancel just closes the dialog.
            new ListenerClearingDialogBuilder(this)
                    .setMessage(R.string.promote_install_certificate)
                    .setPositiveButton(R.string.confirm, this::onInstallCertificate)
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            // Stop the current capture session.
            EventBus.getDefault().post(new CaptureStopEvent());
        }
        return super.onOptionsItemSelected(item);
    }
}
