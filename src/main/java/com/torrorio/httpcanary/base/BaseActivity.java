package com.torrorio.httpcanary.base;

import android.view.Menu;
import android.view.MenuItem;

import com.torrorio.httpcanary.R;

/**
 * A preview screen whose content can be exported to shared storage from its menu.
 */
public abstract class BaseActivity extends com.torrorio.ufc70.ui.BaseActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_export, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_export) {
            PermissionRequester.request(this, new PermissionRequester.Callback() {
                @Override
                public void onGranted() {
                    export();
                }

                @Override
                public void onDenied() {
                    showExportFailed();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Writes the content to shared storage; called with the storage permission held. */
    protected abstract void export();

    protected final void showSavedDir(String dir) {
        MessageUtils.showMessage(findViewById(android.R.id.content), getString(R.string.saved_to, dir));
    }

    protected final void showExportFailed() {
        MessageUtils.showMessage(findViewById(android.R.id.content), R.string.export_failed);
    }
}
