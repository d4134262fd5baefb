/*
 * Takes a curl command line from a text field, parses it with CurlParser into a capture request
 * and sends it through the engine client. If the command references a file under /sdcard/ while
 * storage permission is missing, submission waits until PermissionRequester reports a grant, then
 * runs onSubmit again. Parse errors and a missing network both arrive as ResourceException and are
 * shown in a dialog.
 */
package com.torrorio.httpcanary.ui.tools;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.torrorio.ufc70.util.KeyboardUtils;
import com.torrorio.ufc70.util.NetworkUtils;
import com.torrorio.ufc70.util.PermissionUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.base.PermissionRequester;
import com.torrorio.httpcanary.ext.CaptureRequest;
import com.torrorio.httpcanary.ext.CurlParser;
import com.torrorio.httpcanary.ext.EngineClient;
import com.torrorio.httpcanary.ext.ResourceException;
import com.torrorio.httpcanary.ext.SpecialApp;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

public class CURLActivity extends TextInputActivity {
    private EditText curlInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curl);
        curlInput = findViewById(R.id.input);
        watchInput(curlInput);
    }

    @Override
    protected final boolean isValidInput(String input) {
        return !TextUtils.isEmpty(input) &&
                input.length() > 16 &&
                input.trim().startsWith("curl ");
    }

    @Override
    protected final void onSubmit(final String input) {
        KeyboardUtils.hideKeyboard(curlInput);
        final Runnable postAction;
        // The permission checked is the one PermissionRequester asks for, so a grant ends the asking.
        if (input.contains("@/sdcard/") &&
                !PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // A grant re-enters onSubmit, which now takes the parse branch because the permission
            // is held. A denial does nothing.
            postAction = () -> confirmAndRunFile(input);
        } else {
            try {
                CaptureRequest request = CurlParser.parse(input);
                // The network is checked only after parsing, so a malformed command reports its
                // parse error even when offline.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    EngineClient.getInstance().send(request, SpecialApp.CURL);
                    MessageUtils.showMessage(curlInput, R.string.toast_captured_request_sent);
                } else {
                    throw new ResourceException(R.string.toast_network_not_connected);
                }
                // A successful send returns before any post action, so only the permission and
                // error paths reach runOnUiThread.
                return;
            } catch (ResourceException e) {
                postAction = () -> showError(e);
            }
        }
        runOnUiThread(postAction);
    }

    private void confirmAndRunFile(final String input) {
        PermissionRequester.request(this, new PermissionRequester.Callback() {
            @Override
            public void onGranted() {
                onSubmit(input);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * The dialog text is the exception's message.
     */
    private void showError(ResourceException e) {
        new ListenerClearingDialogBuilder(this)
                .setMessage(e.getMessage())
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
