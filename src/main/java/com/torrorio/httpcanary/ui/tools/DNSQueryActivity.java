/*
 * Resolves a validated host name to its IP addresses. onSubmit shows the loading dialog and runs
 * InetAddress.getAllByName on a background job, since it blocks on the network. The addresses or
 * the UnknownHostException come back to the UI thread. A single address opens a message dialog
 * with a copy button, several are listed and tapping one copies it, and each result path dismisses
 * the loading dialog.
 */
package com.torrorio.httpcanary.ui.tools;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.utils.HostUtils;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSQueryActivity extends TextInputActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dns_query);
        watchInput((EditText) findViewById(R.id.dns_host));
    }

    @Override
    protected final boolean isValidInput(String input) {
        return HostUtils.isValidHost(input);
    }

    @Override
    protected final void onSubmit(String input) {
        showLoading();
        final String host = input;
        AsyncJobs.execute(() -> lookupHost(host));
    }

    private void lookupHost(final String host) {
        final InetAddress[] addresses;
        try {
            // Only UnknownHostException is turned into a message here.
            addresses = InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            runOnUiThread(() -> showLookupError(e));
            return;
        }
        runOnUiThread(() -> showAddresses(addresses));
    }

    private void showAddresses(InetAddress[] addresses) {
        final AlertDialog.Builder builder;
        // An empty or null result gets a short "no record" message instead of a dialog.
        if (addresses == null || addresses.length == 0) {
            MessageUtils.showMessage(inputEditText, R.string.no_record);
        } else if (addresses.length == 1) {
            final String result = addresses[0].getHostAddress();
            builder = new ListenerClearingDialogBuilder(this)
                    .setTitle(R.string.lookup_result)
                    .setMessage(result)
                    .setPositiveButton(R.string.copy,
                            (dialog, which) -> showLookupResultForChoice(result, dialog, which));
            builder.setNegativeButton(R.string.close, null).show();
        } else {
            // Typed as CharSequence[] for setItems, and its order matches the index the click
            // listener receives.
            final CharSequence[] results = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                results[i] = addresses[i].getHostAddress();
            }
            builder = new ListenerClearingDialogBuilder(this)
                    .setTitle(R.string.lookup_result)
                    .setItems(results,
                            (dialog, which) -> showChosenAddress(results, dialog, which));
            builder.setNegativeButton(R.string.close, null).show();
        }
        // Dismissed after the result dialog is shown, in all three branches.
        loadingDialog.dismiss();
    }

    private void showLookupError(UnknownHostException e) {
        MessageUtils.showMessage(inputEditText, e.getMessage());
        loadingDialog.dismiss();
    }

    private void showLookupResultForChoice(String result, DialogInterface dialog, int which) {
        // ClipboardUtils reports success as a boolean, and either outcome gets its own message.
        if (ClipboardUtils.copy(result)) {
            MessageUtils.showMessage(inputEditText, R.string.copied);
        } else {
            MessageUtils.showMessage(inputEditText, R.string.toast_copy_failure);
        }
    }

    private void showChosenAddress(CharSequence[] results, DialogInterface dialog, int which) {
        // which is the index of the tapped row and selects the address with the same index.
        if (ClipboardUtils.copy(results[which])) {
            MessageUtils.showMessage(inputEditText, R.string.copied);
        } else {
            MessageUtils.showMessage(inputEditText, R.string.toast_copy_failure);
        }
    }
}
