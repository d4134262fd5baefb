/*
 * A WebView that, on API levels 21 through 23, is built on a context created from an empty
 * Configuration instead of the given context; all other levels use the given context unchanged.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context, AttributeSet attributeSet) {
        super((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > Build.VERSION_CODES.M) ? context : context.createConfigurationContext(new Configuration()), attributeSet);
    }
}
