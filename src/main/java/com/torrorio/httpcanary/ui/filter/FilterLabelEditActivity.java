package com.torrorio.httpcanary.ui.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.FilterLabel;
import com.torrorio.httpcanary.model.HttpFilterOptions;
import com.torrorio.httpcanary.model.ServerFilterOptions;
import com.torrorio.httpcanary.widget.HttpFilterOptionsView;
import com.torrorio.httpcanary.widget.ServerFilterOptionsView;

/**
 * Edits the server and HTTP filters of the "label" extra; save stores the label and goes back to
 * the label list. The pickers also offer the values in the "server_options" and "http_options"
 * extras.
 */
public class FilterLabelEditActivity extends BaseActivity {
    private FilterLabel label;
    private ServerFilterOptionsView serverView;
    private HttpFilterOptionsView httpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        label = getIntent().getParcelableExtra("label");
        if (label == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_filter_label_edit);
        setTitle(label.getName());
        serverView = findViewById(R.id.server_filter_options);
        serverView.setFilterAvailableOptions(getIntent().getParcelableExtra("server_options"));
        serverView.setFilterOptions(label.getServerFilterOptions() != null ? label.getServerFilterOptions()
                : ServerFilterOptions.defaultOptions());
        httpView = findViewById(R.id.http_filter_options);
        httpView.setFilterAvailableOptions(getIntent().getParcelableExtra("http_options"));
        httpView.setFilterOptions(label.getHttpFilterOptions() != null ? label.getHttpFilterOptions()
                : HttpFilterOptions.defaultOptions());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            serverView.handleFilterResult(requestCode, data);
            httpView.handleResult(requestCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_chart_exec, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.save) {
            return super.onOptionsItemSelected(item);
        }
        label.setServerFilterOptions(serverView.getFilterOptions());
        label.setHttpFilterOptions(httpView.getFilterOptions());
        label.setTimestamp(System.currentTimeMillis());
        App.getInstance().daoSession.getFilterLabelDao().insertOrReplace(label);
        startActivity(new Intent(this, FilterMoreLabelsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
        return true;
    }
}
