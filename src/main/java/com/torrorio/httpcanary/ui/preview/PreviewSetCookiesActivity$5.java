package com.torrorio.httpcanary.ui.preview;

import android.view.View;
import android.widget.AdapterView;

import androidx.core.view.GravityCompat;

import com.github.megatronking.netbare.http.ufc71_2;

import java.util.List;

/**
 * Row tap in the cookie list. Position i indexes the parsed cookies in the same order the adapter
 * shows them; the details are filled before the drawer opens.
 */
final class PreviewSetCookiesActivity$5 implements AdapterView.OnItemClickListener {
    final PreviewSetCookiesActivity activity;
    final List list;

    PreviewSetCookiesActivity$5(PreviewSetCookiesActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        ufc71_2 cookie = (ufc71_2) list.get(i);
        activity.showCookie(cookie);
        activity.drawerLayout.openDrawer(GravityCompat.END);
    }
}
