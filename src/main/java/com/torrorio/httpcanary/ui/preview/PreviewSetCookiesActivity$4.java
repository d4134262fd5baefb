package com.torrorio.httpcanary.ui.preview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.megatronking.netbare.http.ufc71_2;
import com.torrorio.httpcanary.R;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.util.List;

/**
 * Row adapter for the cookie list, showing name, value and expiry. Items must be ufc71_2.
 */
final class PreviewSetCookiesActivity$4 extends ViewHolderAdapter {
    final PreviewSetCookiesActivity activity;

    PreviewSetCookiesActivity$4(PreviewSetCookiesActivity activity, Context context, List list) {
        super(context, list);
        this.activity = activity;
    }

    @Override
    protected final int getLayoutResId(int i) {
        return R.layout.list_request_block_item;
    }

    /**
     * Reuses the request-block row layout, which provides the three text views used here.
     */
    @Override
    protected final void bindView(View view, Object obj, int i) {
        ufc71_2 cookie = (ufc71_2) obj;
        ((TextView) findCachedView(view, R.id.cookie_name_textView)).setText(cookie.ﱰ);
        ((TextView) findCachedView(view, R.id.cookie_value_textView)).setText(cookie.ﱱ);
        ((TextView) findCachedView(view, R.id.cookie_expires_textView)).setText(cookie.ﱰ());
    }
}
