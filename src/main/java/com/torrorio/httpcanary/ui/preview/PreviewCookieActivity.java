package com.torrorio.httpcanary.ui.preview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.ui.dialog.MessageMenu;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.base.BaseActivity2;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

public class PreviewCookieActivity extends BaseActivity2 {

    public static final String EXTRA_COOKIE = "cookie";

    private ListView listView;
    private String cookieString;

    private void showCopyResult(String text) {
        ListView view;
        int message;
        if (ClipboardUtils.copy(text)) {
            view = listView;
            message = R.string.listview_copy_success;
        } else {
            view = listView;
            message = R.string.listview_copy_failed;
        }
        MessageUtils.showMessage(view, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView = findViewById(R.id.list_view);

        cookieString = getIntent().getStringExtra(EXTRA_COOKIE);
        if (TextUtils.isEmpty(cookieString)) {
            finish();
            return;
        }

        List<Pair<String, String>> cookies = new ArrayList<>();
        for (String cookieItem : cookieString.split(";")) {
            String[] splitCookie = cookieItem.split("=", 2);
            if (splitCookie.length != 2) continue;
            cookies.add(new Pair<>(splitCookie[0].trim(), splitCookie[1].trim()));
        }

        setItems(cookies);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_common, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_copy) {
            showCopyResult(cookieString);
        } else if (menuItem.getItemId() == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, cookieString);
            if (getPackageManager().resolveActivity(intent, 0) != null) {
                startActivity(intent);
            } else {
                MessageUtils.showMessage(listView, R.string.common_export_tips);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void onItemClick(Object item) {
        Pair<String, String> cookie = (Pair<String, String>) item;
        MessageMenu menu = new MessageMenu(this, cookie.first,
                cookie.second, getString(R.string.common_arrow));
        menu.menu.show();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final boolean onItemLongClick(Object item) {
        Pair<String, String> cookie = (Pair<String, String>) item;
        showCopyResult(cookie.first + getString(R.string.common_arrow) + cookie.second);
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final ViewHolderAdapter<Pair<String, String>> createAdapter() {
        return new ViewHolderAdapter<Pair<String, String>>(this) {
            @Override
            protected final int getLayoutResId(int position) {
                return R.layout.listitem_cookie;
            }
            @Override
            protected final void bindView(View view, Pair<String, String> item, int position) {
                Pair<String, String> cookie = item;
                ((TextView)view.findViewById(R.id.name)).setText(cookie.first);
                ((TextView)view.findViewById(R.id.value)).setText(cookie.second);
            }
        };
    }
}
