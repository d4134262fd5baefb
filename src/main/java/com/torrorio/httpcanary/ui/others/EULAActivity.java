/*
 * Displays the license agreement in a WebView and records whether the user accepted it. onCreate
 * loads a locale-specific eula.html from the app assets and sends every link tap to an outside
 * app. It arms the accept button to become enabled after 20 seconds, or sooner when a touch finds
 * the page scrolled near its end. Accepting writes three preference flags and then finishes, opens
 * HomeActivity for an update launch, or starts ForeplayActivity. The accepted field, read from the
 * ACCEPTED_KEY extra, is checked by the click, touch and timer paths. onDestroy drops the pending
 * timer through the WebView's handler.
 */
package com.torrorio.httpcanary.ui.others;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.SettingsStore;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.StringDecryptor;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ui.HomeActivity;
import com.torrorio.httpcanary.ui.foreplay.ForeplayActivity;
import com.torrorio.httpcanary.utils.TextLineCache;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import java.util.Locale;

public class EULAActivity extends BaseActivity {
    /**
     * Boolean intent extra; when true, accepting opens HomeActivity instead of the first-run flow.
     */
    public static final String UPDATE_KEY = "update";
    /**
     * Boolean intent extra marking the agreement as already accepted, which switches the button
     * label and keeps the timer and touch paths from enabling the button.
     */
    public static final String ACCEPTED_KEY = "accepted";

    private boolean accepted;
    private WebView webView;

    /**
     * Confirm handler for the layout-error dialog; with no usable layout the screen cannot
     * continue, so it closes.
     */
    private void onExitDialogDismissed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Run by the 20-second delayed post; when already accepted the button state is left as the
     * layout set it.
     */
    private void enableButton(Button button) {
        if (!accepted) {
            button.setEnabled(true);
        }
    }

    /**
     * The flags are written before any navigation, so acceptance is recorded even on the path that
     * only finishes.
     */
    private void onAcceptClicked(final SettingsStore preferences, View view) {
        preferences.putBoolean("eula_accepted", true)
                .putBoolean("eula_accepted_v1", true)
                .putBoolean("welcome", false)
                .apply();
        if (accepted) {
            finish();
            return;
        }
        // The update path starts HomeActivity with launch=1 and does not call finish, unlike the
        // other branch.
        if (getIntent().getBooleanExtra(UPDATE_KEY, false)) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.putExtra("launch", 1);
            startActivity(intent);
        } else {
            startActivity(new Intent(this,ForeplayActivity.class));
            finish();
        }
    }

    // Enables the accept button once the user has scrolled near the end of the page.
    private boolean onWebTouch(Button button, View v, MotionEvent event) {
        // Remaining content below the viewport, in pixels: for example, content height 5000 at
        // scale 1.0, scrollY 3200 and view height 900 leaves 5000 - 4100 = 900, which is under
        // 1000, so the button enables. Returning false lets the WebView still handle the touch for
        // scrolling.
        if (webView.getContentHeight() * webView.getScale() -
                (webView.getScrollY() + webView.getHeight()) < 1000) {
            if (!accepted && !button.isEnabled()) {
                button.setEnabled(true);
            }
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout throws, an error dialog is shown and onCreate returns before
        // webView is assigned, which is why onDestroy checks it for null.
        try {
            setContentView(R.layout.ac_eula);
        } catch (final Exception e) {
            new ListenerClearingDialogBuilder(this)
                    .setMessage(e.getMessage())
                    .setPositiveButton(R.string.confirm, this::onExitDialogDismissed)
                    .show();
            return;
        }
        accepted = getIntent().getBooleanExtra(ACCEPTED_KEY, false);
        webView = findViewById(R.id.webview);
        // Returning true keeps every navigation out of this WebView; a link goes to an outside
        // activity only when one resolves it, otherwise nothing happens.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(request.getUrl());
                if (getPackageManager().resolveActivity(intent, 0) != null) {
                    startActivity(intent);
                }
                return true;
            }
        });
        // The tag joins language and country, for example zh-TW; the three Chinese region tags
        // pick one asset folder and every other tag the other, with folder names produced by
        // StringDecryptor.decrypt.
        final String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        switch (lang) {
            case "zh-CN":
            case "zh-TW":
            case "zh-HK":
                webView.loadUrl("file:////android_asset/web/" + StringDecryptor.decrypt("6vihyc8=")
                        + "/eula.html");
                break;
            default:
                webView.loadUrl("file:////android_asset/web/" + StringDecryptor.decrypt("9f6h39I=")
                        + "/eula.html");
        }
        final SettingsStore preferences = AppConfig.getPreferences();
        // The mandatory-agreement title appears only when the screen was not opened as accepted
        // and the welcome flag is stored as false; an unset flag counts as true.
        if (!(accepted || preferences.getBoolean("welcome", true))) {
            setTitle(R.string.accept_manditaroy_agreement);
        }
        final Button button = findViewById(R.id.accept);
        button.setOnClickListener(view -> onAcceptClicked(preferences, view));
        button.setText(getString(accepted ? R.string.accepted_eula : R.string.accept_eula));
        // 20000 ms fallback, so the button becomes usable even if the user never scrolls the page.
        webView.postDelayed(() -> enableButton(button), 20000);
        webView.setOnTouchListener((v, event) -> onWebTouch(button, v, event));
    }

    @Override
    protected void onDestroy() {
        TextLineCache.clear();
        if (webView != null) {
            // getHandler can be null when the view is detached; removing all callbacks drops the
            // pending enable runnable so it cannot touch the button after destruction.
            Handler handler = webView.getHandler();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        super.onDestroy();
    }
}
