/*
 * Turns a captured HTTP exchange into a static rewrite plugin. The record arrives as a parcelable
 * intent extra. onCreate builds a tabbed ViewPager with a request editor, plus a response editor
 * when the record's status is 1. On the save menu item, onOptionsItemSelected gathers the edited
 * query parameters, headers, body files and regular lists from those fragments and inserts an
 * HttpStaticInjector through the DAO. It then registers a matching plugin with PluginManager and
 * shows a dialog whose buttons end the activity. Meanwhile a worker thread copies the record's
 * body files into an injectors directory and stores the record.
 */
package com.torrorio.httpcanary.ui.action;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.HttpStaticInjector;
import com.torrorio.httpcanary.db.Plugin;
import com.torrorio.httpcanary.db.Regular;
import com.torrorio.httpcanary.plugin.PluginManager;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RewritePluginCreateActivity extends BaseActivity {
    /**
     * Intent extra key for the HttpCaptureRecord parcelable; if it is missing, onCreate finishes
     * at once and builds no UI.
     */
    public static final String EXTRA_RECORD = "record";
    private HttpCaptureRecord record;
    private RequestEditorFragment requestFragment;
    /**
     * Stays null when the record's status is not 1, and save uses that null to leave every
     * response field of the injector empty.
     */
    private ResponseEditorFragment responseFragment;

    /**
     * Backing out of the success dialog also closes the activity, so both ways out of that dialog
     * end in finish().
     */
    private void onCancelDialog(DialogInterface dialogInterface) {
        finish();
    }

    private void onConfirmDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finish();
    }

    /**
     * Runs on a worker thread after a save. It copies the request and response body files into
     * "injectors" beside the cache directory, or cacheDir/injectors if that cannot be created, and
     * repoints the record at the copies before insertOrReplace. A copy failure returns before the
     * insert, so the record is stored only when every present file was copied.
     */
    private void saveRecordFiles() {
        File externalCacheDir = new File(getCacheDir().getParentFile(), "injectors");
        if (!externalCacheDir.exists() && !externalCacheDir.mkdirs()) {
            externalCacheDir = new File(getCacheDir(), "injectors");
        }
        File file;
        // A null path means the record has no file for that side; it is skipped and the other side
        // is still copied.
        if (this.record.getReqFilePath() != null) {
            file = new File(this.record.getReqFilePath());
            File file2 = new File(externalCacheDir, file.getName());
            try {
                FileUtils.copy(file, file2);
                this.record.setReqFilePath(file2.getPath());
            } catch (IOException e) {
                Logger.error(e);
                return;
            }
        }
        if (this.record.getResFilePath() != null) {
            file = new File(this.record.getResFilePath());
            File file3 = new File(externalCacheDir, file.getName());
            try {
                FileUtils.copy(file, file3);
                this.record.setResFilePath(file3.getPath());
            } catch (IOException e2) {
                Logger.error(e2);
                return;
            }
        }
        App.getInstance().daoSession.getHttpCaptureRecordDao().insertOrReplace(this.record);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        HttpCaptureRecord httpCaptureRecord = (HttpCaptureRecord) getIntent().getParcelableExtra(EXTRA_RECORD);
        if (httpCaptureRecord == null) {
            finish();
            return;
        }
        Fragment[] fragments;
        this.record = httpCaptureRecord;
        setContentView(R.layout.activity_rewrite_plugin_create);
        ViewPager viewPager = findViewById(R.id.fragments);
        // A limit of 2 keeps both editor pages alive while swiping, so their views still exist
        // when save reads them.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Status 1 gets request and response tabs; any other value gets only the request editor
        // with the tab strip hidden. Each fragment receives the full intent extras.
        if (httpCaptureRecord.getStatus() != 1) {
            tabLayout.setVisibility(View.GONE);
            fragments = new Fragment[]{new RequestEditorFragment()};
            this.requestFragment = (RequestEditorFragment) fragments[0];
            this.requestFragment.setArgs(getIntent().getExtras());
        } else {
            fragments = new Fragment[]{new RequestEditorFragment(), new ResponseEditorFragment()};
            this.requestFragment = (RequestEditorFragment) fragments[0];
            this.requestFragment.setArgs(getIntent().getExtras());
            this.responseFragment = (ResponseEditorFragment) fragments[1];
            this.responseFragment.setArgs(getIntent().getExtras());
        }
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_rewrite_plugin_create, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Because of short-circuiting, validate() runs only for the save item; other items go
        // straight to super.
        if (menuItem.getItemId() == R.id.mm_save && this.requestFragment.validate()) {
            List<RewriteKeyValue> arrayList = new ArrayList<>();
            List<RewriteKeyValue> queryParameters = this.requestFragment.info.getQueryParameters();
            if (!CollectionUtils.isEmpty(queryParameters)) {
                for (RewriteKeyValue rewriteKeyValue : queryParameters) {
                    // Entries of TYPE_FOLLOW are dropped and only other types are saved, e.g.
                    // three headers with one TYPE_FOLLOW leave two in the injector.
                    if (rewriteKeyValue.type != RewriteKeyValue.TYPE_FOLLOW) {
                        arrayList.add(rewriteKeyValue);
                    }
                }
            }
            List<RewriteKeyValue> arrayList2 = new ArrayList<>();
            List<RewriteKeyValue> headers = this.requestFragment.headersEditor.getHeaders();
            if (!CollectionUtils.isEmpty(headers)) {
                for (RewriteKeyValue rewriteKeyValue2 : headers) {
                    if (rewriteKeyValue2.type != RewriteKeyValue.TYPE_FOLLOW) {
                        arrayList2.add(rewriteKeyValue2);
                    }
                }
            }
            String bodyFile = this.requestFragment.bodyEditor.getBodyFile();
            List<Regular> regulars = this.requestFragment.bodyEditor.getRegulars();
            List<RewriteKeyValue> arrayList3 = new ArrayList<>();
            String statusLine = null;
            String bodyFile2;
            List<Regular> regulars2;
            // If the response editor is absent or fails validate(), the status line, response
            // headers, body file and regulars stay null or empty while the request part is still
            // saved.
            if (this.responseFragment != null && this.responseFragment.validate()) {
                statusLine = this.responseFragment.info.getStatusLine();
                List<RewriteKeyValue> headers2 = this.responseFragment.headersEditor.getHeaders();
                if (!CollectionUtils.isEmpty(headers2)) {
                    for (RewriteKeyValue rewriteKeyValue3 : headers2) {
                        if (rewriteKeyValue3.type != RewriteKeyValue.TYPE_FOLLOW) {
                            arrayList3.add(rewriteKeyValue3);
                        }
                    }
                }
                bodyFile2 = this.responseFragment.bodyEditor.getBodyFile();
                regulars2 = this.responseFragment.bodyEditor.getRegulars();
            } else {
                bodyFile2 = null;
                regulars2 = null;
            }
            // Saving is refused only when there is nothing to rewrite: all three lists empty and
            // every file, regulars list and status line null. A non-null but empty regulars list
            // counts as content here.
            if (arrayList.isEmpty() && arrayList2.isEmpty() && bodyFile == null && regulars == null && statusLine == null
                    && arrayList3.isEmpty() && bodyFile2 == null && regulars2 == null) {
                MessageUtils.showMessage(this.requestFragment.context, R.string.rewrite_plugin_editor_toast_failed);
            } else {
                // The plugin name comes from the "name" extra; the request URL becomes both the
                // injector schema and the text of the plugin description.
                String stringExtra = getIntent().getStringExtra("name");
                String url = this.requestFragment.info.getUrl();
                HttpStaticInjector httpStaticInjector = new HttpStaticInjector();
                httpStaticInjector.setName(stringExtra);
                httpStaticInjector.setSessionId(this.record.getSessionId());
                httpStaticInjector.setSchema(url);
                httpStaticInjector.setQueryParameters(arrayList);
                httpStaticInjector.setReqHeaders(arrayList2);
                httpStaticInjector.setReqBodyFile(bodyFile);
                httpStaticInjector.setReqBodyRegulars(regulars);
                httpStaticInjector.setStatusLine(statusLine);
                httpStaticInjector.setResHeaders(arrayList3);
                httpStaticInjector.setResBodyFile(bodyFile2);
                httpStaticInjector.setResBodyRegulars(regulars2);
                App.getInstance().daoSession.getHttpStaticInjectorDao().insert(httpStaticInjector);
                // The plugin is added only after the injector row is inserted, and it is keyed by
                // the same name.
                PluginManager.Holder.get().add(Plugin.createStaticInjectorPlugin(httpStaticInjector.getName(),
                        getString(R.string.rewrite_plugin_description, httpStaticInjector.getSchema())));
                new ListenerClearingDialogBuilder(this).setTitle(R.string.rewrite_plugin_create_success_title)
                        .setMessage(getString(R.string.rewrite_plugin_create_success_message, stringExtra))
                        .setPositiveButton(R.string.btn_ok, (dialog, which) -> onConfirmDialog(dialog, which))
                        .setOnCancelListener((DialogInterface.OnCancelListener) dialog -> onCancelDialog(dialog)).show();
                // Copy the captured bodies into the injectors directory in the background
                AsyncJobs.newThread(() -> saveRecordFiles());
            }
        }
        // Super is called for every item, including after a save.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * getPageTitle indexes the tab title string array by page, so that array needs at least as
     * many entries as there are fragments (two when the response tab exists).
     */
    private final class FragmentAdapter extends FragmentPagerAdapter {
        private Fragment[] fragments;
        private String[] titles;

        private FragmentAdapter(FragmentManager fragmentManager, Fragment[] fragments) {
            super(fragmentManager);
            this.fragments = fragments;
            this.titles = RewritePluginCreateActivity.this.getResources().getStringArray(R.array.rewrite_plugin_create_tabs);
        }

        @Override
        public final Fragment getItem(int i) {
            return this.fragments[i];
        }

        @Override
        public final int getCount() {
            return this.fragments.length;
        }

        @Override
        public final CharSequence getPageTitle(int i) {
            return this.titles[i];
        }
    }
}
