package com.torrorio.httpcanary.ui.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseActivity2;
import com.torrorio.httpcanary.db.Plugin;
import com.torrorio.httpcanary.plugin.PluginManager;
import com.torrorio.ufc70.util.ViewHolderAdapter;

/**
 * Lists the stored plugins by name, whatever their audience. A tap on a rewrite plugin renames it;
 * a long press deletes a plugin after asking.
 */
public class PluginListActivity extends BaseActivity2<Plugin> {

    private static final int REQUEST_RENAME = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_action_plugins);
        setItems(App.getInstance().daoSession.getPluginDao().loadAll());
    }

    @Override
    protected void onItemClick(Plugin item) {
        if (item.getType() == Plugin.TYPE_REWRITE) {
            startActivityForResult(new Intent(this, RewritePluginRenameActivity.class)
                    .putExtra(RewritePluginRenameActivity.EXTRA_NAME, item.getName()), REQUEST_RENAME);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RENAME && resultCode == RESULT_OK) {
            setItems(App.getInstance().daoSession.getPluginDao().loadAll());
        }
    }

    @Override
    protected boolean onItemLongClick(Plugin item) {
        confirmRemove(getString(R.string.plugin_delete, item.getName()), item,
                () -> PluginManager.Holder.get().remove(item));
        return true;
    }

    @Override
    protected ViewHolderAdapter<Plugin> createAdapter() {
        return new ViewHolderAdapter<Plugin>(this) {
            @Override
            protected int getLayoutResId(int viewType) {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            protected void bindView(View view, Plugin item, int position) {
                ((TextView) view).setText(item.getName());
            }
        };
    }
}
