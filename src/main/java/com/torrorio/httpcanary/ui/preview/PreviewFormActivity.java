package com.torrorio.httpcanary.ui.preview;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseActivity;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ui.dialog.MessageMenu;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.widget.SimulateListView;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewFormActivity  extends BaseActivity {

    public static final String EXTRA_URI = "uri";

    private Uri uri;

    private SimulateListView listView;

    private void showCopyResult(String text) {
        SimulateListView view;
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

        setContentView(R.layout.activity_preview_form);

        Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        if (uri == null) {
            finish();
            return;
        }

        this.uri = uri;

        List<Pair<String, String>> keyValues = new ArrayList<>();
        for (String key : uri.getQueryParameterNames()) {
            List<String> values = uri.getQueryParameters(key);
            if (CollectionUtils.isEmpty(values)) {
                keyValues.add(new Pair<>(key, null));
            } else {
                for (String value : values) {
                    keyValues.add(new Pair<>(key, value));
                }
            }
        }

        listView = findViewById(R.id.list_view);
        listView.setAdapter(new ViewHolderAdapter<Pair<String, String>>(this, keyValues) {
            @Override
            protected final int getLayoutResId(int position) {
                return R.layout.listitem_form;
            }

            @Override
            protected final void bindView(View view, Pair<String, String> item, int position) {
                Pair<String, String> param = item;
                ((TextView)view.findViewById(R.id.name)).setText(param.first);
                ((TextView)view.findViewById(R.id.value)).setText(param.second);
                view.setOnClickListener(v -> showItemDialog(param, v));
                view.setOnLongClickListener(v -> copyItem(param, v));
            }

            private void showItemDialog(Pair<String, String> param, View v) {
                MessageMenu menu = new MessageMenu(PreviewFormActivity.this, param.first,
                        param.second, getString(R.string.common_arrow));
                menu.menu.show();
            }
            private boolean copyItem(Pair<String, String> param, View v) {
                showCopyResult(param.first + getString(R.string.common_arrow) + param.second);
                return true;
            }
        });
    }

    private void exportFile(File export) {
        FileUtils.writeString(export.getPath(), uri.getQuery());
        runOnUiThread(this::showSavedPath);
    }

    private void showSavedPath() {
        showSavedDir("HttpCanary/form/");
    }

    @Override
    protected final void export() {
        if (uri.getQuery() == null) return;

        File export = new File(AppConfig.STORAGE_DIR, "form/" + System.currentTimeMillis() + ".txt");
        AsyncJobs.execute(() -> exportFile(export));
    }
}
