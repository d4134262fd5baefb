package com.torrorio.httpcanary.ui.filter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.ViewHolderAdapter;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseActivity2;
import com.torrorio.httpcanary.db.FilterLabel;
import com.torrorio.httpcanary.db.FilterLabelDao;
import com.torrorio.httpcanary.model.HttpFilterOptions;
import com.torrorio.httpcanary.model.ServerFilterOptions;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved filter labels. A tap returns the chosen label as the "label" result. A long press
 * opens the actions from R.array.label_actions. The options extras are passed on to the edit and
 * add screens.
 */
public class FilterMoreLabelsActivity extends BaseActivity2<FilterLabel> {
    private HttpFilterOptions httpOptions;
    private ServerFilterOptions serverOptions;

    /**
     * Runs after confirmation. It removes the label from both the database and the adapter, so the
     * list matches without a reload.
     */
    private void deleteLabel(FilterLabel label, DialogInterface dialog, int which) {
        dialog.dismiss();
        FilterLabelDao dao = App.getInstance().daoSession.getFilterLabelDao();
        dao.delete(label);
        adapter.remove(label);
        adapter.notifyDataSetChanged();
    }

    private void onLabelActionSelected(final FilterLabel label, DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent;
        // which is the index into R.array.label_actions: 0 renames, 1 edits, 2 deletes. Any other
        // index does nothing, so the array order must match these branches.
        if (which == 0) {
            intent = new Intent(getApplicationContext(), FilterLabelRenameActivity.class);
            intent.putExtra(FilterLabelRenameActivity.EXTRA_NAME, label.getName());
        } else if (which == 1) {
            intent = new Intent(getApplicationContext(), FilterLabelEditActivity.class);
            intent.putExtra("label", label);
            intent.putExtra("http_options", httpOptions);
            intent.putExtra("server_options", serverOptions);
        } else if (which == 2) {
            // Delete only asks for confirmation and starts no activity, hence the early return.
            new ListenerClearingDialogBuilder(this)
                .setMessage(R.string.delete_confirm)
                .setPositiveButton(R.string.yes, (d, w) -> deleteLabel(label, d, w))
                .setNegativeButton(R.string.no, null)
                .show();
            return;
        } else {
            return;
        }
        startActivity(intent);
    }

    private void showLabels(List<FilterLabel> labels) {
        setItems(labels);
    }

    private void reloadLabels() {
        // queryLabels hands its result back through runOnUiThread, so the adapter is only changed
        // on the UI thread.
        AsyncJobs.execute(this::queryLabels);
    }

    private void queryLabels() {
        List<FilterLabel> labels = new ArrayList<>();
        FilterLabelDao dao = App.getInstance().daoSession.getFilterLabelDao();
        List<FilterLabel> dbItems = dao.queryBuilder().ﱱ(FilterLabelDao.Properties.Timestamp).ﱰ().ﱲ();
        if (!CollectionUtils.isEmpty(dbItems)) {
            for (FilterLabel item : dbItems) {
                // Labels with an empty name or failing isValid stay in the database but are not
                // listed.
                if (!TextUtils.isEmpty(item.getName()) && item.isValid()) {
                    labels.add(item);
                }
            }
        }

        runOnUiThread(() -> showLabels(labels));
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, but unlike onItemChosen the Intent carries no "label"
        // extra.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.labels);
        reloadLabels();
        serverOptions = getIntent().getParcelableExtra("server_options");
        httpOptions = getIntent().getParcelableExtra("http_options");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_label_exec, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when the rename screen returns with SINGLE_TOP and CLEAR_TOP, so the new name is
        // loaded.
        reloadLabels();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            Intent intent = new Intent(this, FilterLabelNameActivity.class);
            intent.putExtra("http_options", httpOptions);
            intent.putExtra("server_options", serverOptions);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onItemClick(FilterLabel item) {
        // Refreshing the timestamp on a pick changes this label's place in the Timestamp-based
        // query.
        item.setTimestamp(System.currentTimeMillis());
        App.getInstance().daoSession.getFilterLabelDao().update(item);
        Intent intent = new Intent();
        intent.putExtra("label", item);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected final boolean onItemLongClick(FilterLabel item) {
        new ListenerClearingDialogBuilder(this)
            .setTitle(R.string.manage)
            .setItems(R.array.label_actions, (d, w) -> onLabelActionSelected(item, d, w))
            .show();
        return true;
    }

    @Override
    protected final ViewHolderAdapter<FilterLabel> createAdapter() {
        return new ViewHolderAdapter<FilterLabel>(this) {
            @Override
            protected final int getLayoutResId(int viewType) {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            protected final void bindView(View view, FilterLabel item, int position) {
                TextView tv = (TextView) view;
                tv.setText(item.getName());
            }
        };
    }
}
