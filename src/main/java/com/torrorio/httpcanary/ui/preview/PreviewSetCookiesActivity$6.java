package com.torrorio.httpcanary.ui.preview;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Long press copies the raw header text. The list is rawCookies, which stays aligned with the
 * displayed rows after failed parses are removed.
 */
final class PreviewSetCookiesActivity$6 implements AdapterView.OnItemLongClickListener {
    final PreviewSetCookiesActivity activity;
    final List list;

    PreviewSetCookiesActivity$6(PreviewSetCookiesActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        activity.showCopyToast((String) list.get(i));
        return true;
    }
}
