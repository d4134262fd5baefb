/*
 * Shows HTTP Set-Cookie header values taken from the intent, each parsed for the given host
 * through ufc71_2.ﱰ(host, text). With a non-empty EXTRA_SET_COOKIE, that single cookie's attribute
 * rows go straight into set_cookie_listView, and the drawer layout is hidden. Otherwise each
 * header in EXTRA_SET_COOKIES that parses becomes a row, and tapping a row fills the shared
 * attribute list and opens the end drawer. The single extra wins when both are present. Both modes
 * share cookieAdapter and the same handlers: tapping an attribute opens a copy dialog, and a long
 * press copies it directly.
 */
package com.torrorio.httpcanary.ui.preview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.megatronking.netbare.http.ufc71_2;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

public class PreviewSetCookiesActivity extends BaseActivity {

    public static final String EXTRA_HOST = "host";
    public static final String EXTRA_SET_COOKIE = "set-cookie";
    public static final String EXTRA_SET_COOKIES = "set-cookies";

    /**
     * Also the anchor for copy messages, even in single-cookie mode where it is hidden.
     */
    DrawerLayout drawerLayout;

    /**
     * Attribute rows of the cookie on display. It is created in onCreate before either mode fills
     * it, and it is reused for every cookie shown.
     */
    private ViewHolderAdapter<Pair<String, String>> cookieAdapter;

    /**
     * Rebuilds the rows from scratch, so a new cookie replaces the previous one. The Priority row
     * is added only when that field is non-null, which gives seven or eight rows.
     */
    void showCookie(ufc71_2 cookie) {
        List<Pair<String, String>> list = new ArrayList<>();
        list.add(new Pair<>("Name", cookie.ﱰ));
        list.add(new Pair<>("Value", cookie.ﱱ));
        list.add(new Pair<>("Domain", cookie.ﱳ));
        list.add(new Pair<>("Path", cookie.ﱴ));
        list.add(new Pair<>("Expires/Max-Age", cookie.ﱰ()));
        list.add(new Pair<>("Secure", String.valueOf(cookie.ﱶ)));
        list.add(new Pair<>("HTTP", String.valueOf(cookie.ﱷ)));
        if (cookie.ﱵ != null) {
            list.add(new Pair<>("Priority", cookie.ﱵ));
        }
        cookieAdapter.replaceAll(list);
        cookieAdapter.notifyDataSetChanged();
    }

    /**
     * The clipboard result is reported through a message anchored to drawerLayout.
     */
    void showCopyToast(String content) {
        int result = ClipboardUtils.copy(content) ? R.string.notification_copied : R.string.copy_failed;
        MessageUtils.showMessage(drawerLayout, result);
    }

    /**
     * Matches the dialog button callback shape; dialog and which are not used.
     */
    private void onCopyConfirm(String content, DialogInterface dialog, int which) {
        showCopyToast(content);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open details drawer; only a second press leaves the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_set_cookie);
        List<String> rawCookies = getIntent().getStringArrayListExtra(EXTRA_SET_COOKIES);
        String rawCookie = getIntent().getStringExtra(EXTRA_SET_COOKIE);
        // Either extra on its own is enough; the activity finishes only when both are missing or
        // empty.
        if (CollectionUtils.isEmpty(rawCookies) && TextUtils.isEmpty(rawCookie)) {
            finish();
            return;
        }
        String host = getIntent().getStringExtra(EXTRA_HOST);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(getResources().getColor(R.color.colorScrim));
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);
        // Locked closed so a swipe cannot open it; only row taps open it through openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        cookieAdapter = new ViewHolderAdapter<Pair<String, String>>(this) {
            @Override
            protected int getLayoutResId(int position) {
                return R.layout.list_cookie_item;
            }

            @Override
            protected void bindView(View view, Pair<String, String> item, int position) {
                TextView keyView = (TextView) findCachedView(view, R.id.key_textView);
                TextView valueView = (TextView) findCachedView(view, R.id.value_textView);
                // key_separator goes after each label, so the row reads as label, separator,
                // value.
                keyView.setText(item.first + getString(R.string.key_separator));
                valueView.setText(item.second);
            }
        };
        ListView listView;
        // List mode. The check above guarantees rawCookies is non-empty here.
        if (TextUtils.isEmpty(rawCookie)) {
            List<ufc71_2> cookies = new ArrayList<>(rawCookies.size());
            // The loop iterates over a copy because it removes from rawCookies; removing during a
            // for-each over the same list would throw ConcurrentModificationException.
            List<String> tempList = new ArrayList<>(rawCookies);
            for (String cookie : tempList) {
                // Returns null when the text cannot be parsed; such entries are logged and left
                // out of both lists.
                ufc71_2 c = ufc71_2.ﱰ(host, cookie);
                if (c == null) {
                    rawCookies.remove(cookie);
                    Logger.info("Parse set-cookie failed: " + cookie);
                    continue;
                }
                cookies.add(c);
            }
            ListView cookieListView = findViewById(R.id.cookie_listView);
            // Row adapter for the cookie list, showing name, value and expiry.
            cookieListView.setAdapter(new ViewHolderAdapter<ufc71_2>(this, cookies) {
                @Override
                protected final int getLayoutResId(int i) {
                    return R.layout.list_request_block_item;
                }

                @Override
                protected final void bindView(View view, ufc71_2 cookie, int i) {
                    ((TextView) findCachedView(view, R.id.cookie_name_textView)).setText(cookie.ﱰ);
                    ((TextView) findCachedView(view, R.id.cookie_value_textView)).setText(cookie.ﱱ);
                    ((TextView) findCachedView(view, R.id.cookie_expires_textView)).setText(cookie.ﱰ());
                }
            });
            // Row tap: position i indexes the parsed cookies in the same order the adapter shows
            // them; the details are filled before the drawer opens.
            cookieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    ufc71_2 cookie = cookies.get(i);
                    showCookie(cookie);
                    drawerLayout.openDrawer(GravityCompat.END);
                }
            });
            // Long press copies the raw header text. rawCookies stays aligned with the displayed
            // rows after failed parses are removed.
            cookieListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
                    showCopyToast(rawCookies.get(i));
                    return true;
                }
            });
            // In list mode the attribute list lives inside the drawer.
            listView = findViewById(R.id.cookie_detail_listView);
        } else {
            // Single-cookie mode: the details are shown in place of the list.
            ufc71_2 cookie = ufc71_2.ﱰ(host, rawCookie);
            if (cookie == null) {
                finish();
            } else {
                showCookie(cookie);
            }
            listView = findViewById(R.id.set_cookie_listView);
            listView.setVisibility(View.VISIBLE);
            drawerLayout.setVisibility(View.GONE);
        }

        // Whichever list view the mode chose gets the shared attribute adapter and the handlers
        // below.
        listView.setAdapter(cookieAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Pair<String, String> item = cookieAdapter.getItem(position);
                // Rows with empty values, such as an empty Path, open no dialog.
                if (!TextUtils.isEmpty(item.second)) {
                    AlertDialog.Builder builder = new ListenerClearingDialogBuilder(PreviewSetCookiesActivity.this)
                            .setTitle(item.first)
                            .setMessage(item.second)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.copy, (dialog, which) -> onCopyConfirm(item.second, dialog, which));
                    builder.show();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Pair<String, String> item = cookieAdapter.getItem(position);
                if (!TextUtils.isEmpty(item.second)) {
                    showCopyToast(item.second);
                }
                // The long press is consumed even when nothing was copied, so it never also counts
                // as a tap.
                return true;
            }
        });
    }
}
