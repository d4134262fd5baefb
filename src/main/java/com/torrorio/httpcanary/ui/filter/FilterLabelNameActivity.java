package com.torrorio.httpcanary.ui.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.db.FilterLabel;
import com.torrorio.httpcanary.db.FilterLabelDao;
import com.torrorio.httpcanary.model.HttpFilterOptions;
import com.torrorio.httpcanary.model.ServerFilterOptions;

/**
 * Names a new filter label. A name no label has yet opens the new label's filters for editing,
 * with the "http_options" and "server_options" extras passed on.
 */
public class FilterLabelNameActivity extends BaseActivity {
    private EditText nameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_label_rename);
        nameEditText = findViewById(R.id.nameEditText);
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
        String name = nameEditText.getText().toString().trim();
        if (name.isEmpty()) {
            return true;
        }
        FilterLabelDao dao = App.getInstance().daoSession.getFilterLabelDao();
        if (!CollectionUtils.isEmpty(dao.queryBuilder().where(FilterLabelDao.Properties.Name.eq(name)).build().list())) {
            MessageUtils.showMessage(nameEditText, R.string.filter_label_name_exists);
            return true;
        }
        FilterLabel label = FilterLabel.createHttpFilterLabel(name, HttpFilterOptions.defaultOptions());
        label.setServerFilterOptions(ServerFilterOptions.defaultOptions());
        startActivity(new Intent(this, FilterLabelEditActivity.class).putExtras(getIntent()).putExtra("label", label));
        finish();
        return true;
    }
}
