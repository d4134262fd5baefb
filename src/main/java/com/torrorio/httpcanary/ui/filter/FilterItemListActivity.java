/*
 * Shows a titled list of filter strings that the user extends through a separate input screen. The
 * add menu item starts the subclass's input activity for a result. When it returns OK,
 * onActivityResult reads the string with parseResult, then either reports a duplicate or inserts
 * the string at the top and scrolls there. Subclasses supply the parsing, the title resource and
 * the input activity class.
 */
package com.torrorio.httpcanary.ui.filter;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.base.StringItemsSelectListActivity;

import java.util.List;

public abstract class FilterItemListActivity extends StringItemsSelectListActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled screen or a missing intent leaves the list unchanged.
        if (resultCode == RESULT_OK && intent != null) {
            String result = parseResult(intent);
            // Duplicates are found with equals on the adapter's current items, so this path never
            // lists the same string twice.
            if (adapter.getItems().contains(result)) {
                MessageUtils.showMessage(findViewById(android.R.id.content), getString(R.string.filter_option_exists, result));
            } else {
                adapter.insert(result, 0);
                scrollToPosition(0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_label_exec, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            // onActivityResult does not check request code 1, so any OK result from any started
            // activity is treated as a new item.
            startActivityForResult(new Intent(this, getInputActivityClass()), 1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void setItems(List<String> items) {
        // The title is set on every setItems, from the subclass resource.
        setTitle(getTitleRes());
        super.setItems(items);
    }

    protected abstract String parseResult(Intent intent);

    protected abstract int getTitleRes();

    protected abstract Class<? extends BaseActivity> getInputActivityClass();
}
