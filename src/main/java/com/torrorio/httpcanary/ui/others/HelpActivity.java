/*
 * Shows a help page in a WebView, taken from the faq folder of the app assets. The page path comes
 * from the PATH_KEY extra, and the locale picks the folder: one for the three Chinese region tags
 * and another for every other locale. onDestroy detaches the WebView and tears it down.
 */
package com.torrorio.httpcanary.ui.others;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.StringDecryptor;

import java.util.Locale;

public class HelpActivity extends BaseActivity {
    public static final String PATH_KEY = "path";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_help);
        webView = findViewById(R.id.web_view);
        // SINGLE_COLUMN lays the help text out to fit the screen width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        final String path = getIntent().getStringExtra(PATH_KEY);
        final String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        // Same locale matching as the EULA screen; the folder names come from
        // StringDecryptor.decrypt and the extra's path is appended as given.
        switch (lang) {
            case "zh-CN":
            case "zh-TW":
            case "zh-HK":
                webView.loadUrl("file:////android_asset/faq/" + StringDecryptor.decrypt("6vihyc8=")
                        + "/" + path);
                break;
            default:
                webView.loadUrl("file:////android_asset/faq/" + StringDecryptor.decrypt("9f6h39I=")
                        + "/" + path);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent first because WebView.destroy is meant to be
        // called only after the view has left the view hierarchy.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
