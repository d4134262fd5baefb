/*
 * Displays one captured HTTP record, passed in the intent, as pages in a ViewPager with tabs. The
 * pages are a record detail page, then a request page and a response page when the record has the
 * matching file path. The menu acts on the same record: it toggles a favorite, builds share and
 * export choices from the request and response files, or opens the repeat and rewrite-plugin
 * screens. Favorite lookups and saves run on worker threads and post results back to the UI
 * thread, with the volatile `favoriting` flag blocking a second save while one is running.
 */
package com.torrorio.httpcanary.ui.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.ufc70.util.SettingsStore;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.db.Favorite;
import com.torrorio.httpcanary.db.FavoriteDao;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.ext.CurlParser;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.ui.action.AdvancedRepeatActivity;
import com.torrorio.httpcanary.ui.action.RewritePluginNameActivity;
import com.torrorio.httpcanary.ui.dialog.ActionMenu;
import com.torrorio.httpcanary.ui.dialog.action.ConfirmedAction;
import com.torrorio.httpcanary.ui.dialog.action.DismissClickHandler;
import com.torrorio.httpcanary.ui.dialog.action.ShareFilesAction;
import com.torrorio.httpcanary.ui.dialog.action.ShareTextAction;
import com.torrorio.httpcanary.ui.dialog.action.file.RecordExportTask;
import com.torrorio.httpcanary.ui.dialog.action.file.RequestBodyExportTask;
import com.torrorio.httpcanary.ui.dialog.action.file.RequestExportTask;
import com.torrorio.httpcanary.ui.dialog.action.file.ResponseBodyExportTask;
import com.torrorio.httpcanary.ui.dialog.action.file.ResponseExportTask;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * Shows one captured HTTP record as tabbed pages (record details, then request and response
 * contents when their files are set). The menu offers favorite, share, export, repeating the
 * request and making a rewrite plugin from it.
 */
public class HttpContentActivity extends BaseActivity {

    /**
     * These keys are used both as intent extras and as fragment argument keys, so the content page
     * reads the same names whichever screen built its arguments.
     */
    public static final String EXTRA_RECORD = "capture_record";
    public static final String EXTRA_SOURCE = "capture_source";
    public static final String EXTRA_CONTENT_URI = "content_uri";
    public static final String EXTRA_HEADER_LINE = "content_header_line";
    public static final String EXTRA_HEADERS = "content_headers";
    public static final String EXTRA_CONTENT_INFO = "content_info";
    public static final String EXTRA_BODY_OFFSET = "body_offset";

    private ViewPager pager;
    private HttpCaptureRecord record;
    private int captureSource;
    private MenuItem favoriteItem;
    /**
     * Written on the UI thread and cleared on the save thread, so it is volatile to make the reset
     * visible to later menu clicks.
     */
    private volatile boolean favoriting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http_content);

        // With no record nothing can be shown, so the activity closes; `onCreateOptionsMenu` then
        // returns false for the same null record.
        record = getIntent().getParcelableExtra(EXTRA_RECORD);
        if (record == null) {
            finish();
            return;
        }

        // Defaults to 0 when the extra is absent; the value 1 hides the favorite action in the
        // menu.
        captureSource = getIntent().getIntExtra(EXTRA_SOURCE, 0);

        pager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        // Content pages are only added when the ".root" marker file exists in the cache dir
        File rootFile = new File(getCacheDir(), ".root");
        if (!rootFile.exists()) {
            return;
        }

        List<Fragment> pages = new ArrayList<>();
        RecordDetailFragment recordDetailFragment = new RecordDetailFragment();
        // The detail page gets every intent extra, including the record under `EXTRA_RECORD`, not
        // a bundle built here.
        recordDetailFragment.setArguments(getIntent().getExtras());
        pages.add(recordDetailFragment);
        if (record.getReqFilePath() != null) {
            File reqFile = new File(record.getReqFilePath());
            ContentDetailFragment reqFragment = new ContentDetailFragment();
            Bundle args = new Bundle();
            args.putParcelable(EXTRA_CONTENT_URI, Uri.fromFile(reqFile));
            // The cast succeeds only when the header list is really an `ArrayList`; any other
            // `List` type throws `ClassCastException` here.
            args.putParcelableArrayList(EXTRA_HEADERS, (ArrayList<? extends Parcelable>) record.getReqHeaders());
            String requestLine = record.getRequestLine();
            if (requestLine != null) {
                args.putString(EXTRA_HEADER_LINE, requestLine);
            }
            ContentInfo info = ContentInfo.parse(record.getReqHeaders());
            if (info != null) {
                args.putParcelable(EXTRA_CONTENT_INFO, info);
            }
            // Byte position in the request file where the body starts, so the content page can
            // split the headers from the body.
            args.putInt(EXTRA_BODY_OFFSET, record.getReqBodyOffset());
            reqFragment.setArguments(args);
            pages.add(reqFragment);
        }
        if (record.getResFilePath() != null) {
            File resFile = new File(record.getResFilePath());
            ContentDetailFragment resFragment = new ContentDetailFragment();
            Bundle args = new Bundle();
            args.putParcelable(EXTRA_CONTENT_URI, Uri.fromFile(resFile));
            args.putParcelableArrayList(EXTRA_HEADERS, (ArrayList<? extends Parcelable>) record.getResHeaders());
            String statusLine = record.getStatusLine();
            if (statusLine != null) {
                args.putString(EXTRA_HEADER_LINE, statusLine);
            }
            ContentInfo info = ContentInfo.parse(record.getResHeaders());
            if (info != null) {
                args.putParcelable(EXTRA_CONTENT_INFO, info);
            }
            args.putInt(EXTRA_BODY_OFFSET, record.getResBodyOffset());
            resFragment.setArguments(args);
            pages.add(resFragment);
        }
        // Keeps every page alive. With three pages the limit is 2. With only the detail page it is
        // 0, which ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit(pages.size() - 1);
        pager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), pages.toArray(new Fragment[0])));

        SettingsStore preferences = AppConfig.getPreferences();
        // Counts each content screen that gets this far, stored under "review_level" and saved
        // with `apply()`. For example, a stored 4 becomes 5.
        int reviewLevel = preferences.getInt("review_level", 0);
        reviewLevel++;
        preferences.putInt("review_level", reviewLevel);
        preferences.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (record == null) {
            return false;
        }

        getMenuInflater().inflate(R.menu.menu_http_content, menu);
        favoriteItem = menu.findItem(R.id.action_favorite);

        // A record whose status is 0 while capture is still active counts as still in progress,
        // and it cannot be favorited yet.
        boolean recordCapturing = record.getStatus() == 0 && Capture.getInstance().state.active;
        if (captureSource == 1 || record == null || recordCapturing) {
            favoriteItem.setVisible(false);
        } else {
            favoriteItem.setVisible(true);
            if (captureSource != 1) {
                // The database lookup runs off the UI thread; `checkFavorite` posts the result
                // back through `runOnUiThread`.
                AsyncJobs.newThread(this::checkFavorite);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_favorite) {

            // Ignores taps while a save is still copying files, so one record never gets two saves
            // running at once.
            if (favoriting) {
                return true;
            }

            FavoriteDao favoriteDao = App.getInstance().daoSession.getFavoriteDao();

            // A checked item means the record is already a favorite, so the entry is deleted by
            // session id on the UI thread.
            if (item.isChecked()) {
                favoriteDao.deleteByKey(record.getSessionId());
            } else {
                Favorite favorite = new Favorite();
                favorite.setSessionId(record.getSessionId());
                favorite.setType(record.getType());
                favorite.setTimestamp(System.currentTimeMillis());

                // Set before the thread starts so that a second tap in between is rejected;
                // `saveFavorite` clears it on each of its return paths.
                favoriting = true;
                AsyncJobs.newThread(() -> saveFavorite(favoriteDao, favorite));
            }

            // The item flips at once without waiting for the save or the delete to finish.
            item.setChecked(!item.isChecked());
            item.setTitle(item.isChecked() ? R.string.action_favorited : R.string.action_favorite);
            item.setIcon(item.isChecked() ? R.drawable.ic_favorite_white_24px : R.drawable.ic_favorite_border_white_24px);

        } else if (item.getItemId() == R.id.action_share) {

            final List<DismissClickHandler> list = new ArrayList<>();
            String reqFilePath = record.getReqFilePath();
            String resFilePath = record.getResFilePath();
            // A share choice is offered only for a file that has a path and a length above 0; a
            // missing file also gives length 0.
            if (!TextUtils.isEmpty(reqFilePath) && new File(reqFilePath).length() > 0) {
                list.add(new ShareFilesAction(HttpContentActivity.this, R.string.action_share_request, new String[]{reqFilePath}));
            }
            if (!TextUtils.isEmpty(resFilePath) && new File(resFilePath).length() > 0) {
                list.add(new ShareFilesAction(HttpContentActivity.this, R.string.action_share_response, new String[]{resFilePath}));
            }
            // Exactly two entries means both files qualified, so a third choice shares both files
            // together.
            if (list.size() == 2) {
                list.add(new ShareFilesAction(HttpContentActivity.this, R.string.action_share_all, new String[]{reqFilePath, resFilePath}));
            }
            // The curl-command text choice is always added, so the share menu is never empty.
            list.add(new ShareTextAction(HttpContentActivity.this, CurlParser.toCurl(record)));
            new ActionMenu(this) {
                @Override
                public List<DismissClickHandler> createItems(Activity activity) {
                    return list;
                }
            }.show();

        } else if (item.getItemId() == R.id.action_export) {

            String reqFilePath = record.getReqFilePath();
            String resFilePath = record.getResFilePath();
            // With neither path set there is nothing to export, so a message is shown and no menu
            // opens.
            if (TextUtils.isEmpty(reqFilePath) && TextUtils.isEmpty(resFilePath)) {
                MessageUtils.showMessage(pager, R.string.export_failed);
                return super.onOptionsItemSelected(item);
            }

            final List<DismissClickHandler> list = new ArrayList<>();
            boolean hasRequest = false;
            if (!TextUtils.isEmpty(reqFilePath)) {
                long reqLength = new File(reqFilePath).length();
                if (reqLength > 0) {
                    hasRequest = true;
                    list.add(new ConfirmedAction(this, new RequestExportTask(this, record)));
                    // Body export is offered only when the file is longer than the body offset.
                    // For example, a file of 500 bytes with offset 500 has no body bytes left.
                    if (record.mayHaveRequestBody() && reqLength > record.getReqBodyOffset()) {
                        list.add(new ConfirmedAction(this, new RequestBodyExportTask(this, record)));
                    }
                }
            }
            boolean hasResponse = false;
            if (!TextUtils.isEmpty(resFilePath)) {
                long resLength = new File(resFilePath).length();
                if (resLength > 0) {
                    hasResponse = true;
                    list.add(new ConfirmedAction(this, new ResponseExportTask(this, record)));
                    if (record.hasResponseBody() && resLength > record.getResBodyOffset()) {
                        list.add(new ConfirmedAction(this, new ResponseBodyExportTask(this, record)));
                    }
                }
            }

            if (hasRequest && hasResponse) {
                // The whole-record export is added only when both files have content, and unlike
                // the other choices it is not wrapped in `ConfirmedAction`.
                list.add(new RecordExportTask(this, record));
            }

            // This happens when paths are set but both files are empty or missing.
            if (list.isEmpty()) {
                MessageUtils.showMessage(pager, R.string.export_failed);
                return super.onOptionsItemSelected(item);
            }

            new ActionMenu(this) {
                @Override
                public List<DismissClickHandler> createItems(Activity activity) {
                    return list;
                }
            }.show();
        } else if (item.getItemId() == R.id.action_repeat) {
            // The repeat screen receives the record under its own extra key; the rewrite-plugin
            // screen below receives it under "record".
            startActivity(new Intent(this, AdvancedRepeatActivity.class).putExtra(AdvancedRepeatActivity.EXTRA_RECORD, record));
        } else if (item.getItemId() == R.id.action_rewrite_plugin) {
            startActivity(new Intent(this, RewritePluginNameActivity.class).putExtra("record", record));
        }

        return super.onOptionsItemSelected(item);
    }

    private void checkFavorite() {
        // An empty result for this session id means the record is not a favorite.
        boolean notFavorited = CollectionUtils.isEmpty(App.getInstance().daoSession.getFavoriteDao().queryBuilder()
                .where(FavoriteDao.Properties.SessionId.eq(record.getSessionId()), new WhereCondition[0])
                .build().list());
        runOnUiThread(() -> updateFavoriteMenu(notFavorited));
    }

    private void saveFavorite(FavoriteDao favoriteDao, Favorite favorite) {
        // Set on the UI thread before this starts, cleared here. Every return path resets it.

        HttpCaptureRecord privateRecord = new HttpCaptureRecord();
        // A separate copy is stored, so changing its file paths leaves the displayed record as it
        // is.
        privateRecord.copyFrom(record);

        //复制一份到私有目录
        File dir = new File(getCacheDir().getParentFile(), "favorites");
        // Uses "favorites" in the parent of the cache directory, and falls back to "favorites"
        // inside the cache directory when it cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = new File(getCacheDir(), "favorites");
        }
        if (privateRecord.getReqFilePath() != null) {
            File file = new File(privateRecord.getReqFilePath());
            // The copy keeps the source file name, so a file of the same name already in this
            // directory is overwritten.
            File privateFile = new File(dir, file.getName());
            try {
                FileUtils.copy(file, privateFile);
            } catch (IOException e) {
                Logger.error(e);
                // A failed copy stores nothing: neither the record copy nor the favorite row is
                // written.
                favoriting = false;
                return;
            }
            privateRecord.setReqFilePath(privateFile.getPath());
        }
        if (privateRecord.getResFilePath() != null) {
            File file = new File(privateRecord.getResFilePath());
            File privateFile = new File(dir, file.getName());
            try {
                FileUtils.copy(file, privateFile);
            } catch (IOException e) {
                Logger.error(e);
                favoriting = false;
                return;
            }
            privateRecord.setResFilePath(privateFile.getPath());
        }

        // The record copy, pointing at the copied files, is stored before the favorite row that
        // refers to it by session id.
        App.getInstance().daoSession.getHttpCaptureRecordDao().insertOrReplace(privateRecord);
        favoriteDao.insertOrReplace(favorite);
        favoriting = false;
    }

    private void updateFavoriteMenu(boolean notFavorited) {
        // Called on the UI thread. Title and icon change only when the item is checked; the
        // unchecked look is the one set by the inflated menu.
        favoriteItem.setVisible(true);
        favoriteItem.setChecked(!notFavorited);
        if (favoriteItem.isChecked()) {
            favoriteItem.setTitle(R.string.action_favorited);
            favoriteItem.setIcon(R.drawable.ic_favorite_white_24px);
        }
    }

    /**
     * Serves a fixed array of already-built fragments; pages are never added or removed after the
     * adapter is set.
     */
    private final class FragmentTabAdapter extends FragmentPagerAdapter {

        private Fragment[] fragments;
        private String[] titles;

        private FragmentTabAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
            // Titles come from a string array resource and are matched to pages only by index.
            titles = getResources().getStringArray(R.array.content_pager_titles);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page i gets title i, so the resource array needs at least as many entries as there
            // are pages, or this throws `ArrayIndexOutOfBoundsException`.
            return titles[position];
        }
    }
}
