/*
 * Replays a captured WebSocket session stored in a cache file. onCreate takes the record from the
 * intent, opens its cache file and starts a WebSocketReader that fills MessageListAdapter, whose
 * rows the list shows. Taps open binary frames in a preview, long presses copy text frames, and
 * the menu toggles a favorite, shares the cache file, or exports the record plus one file per
 * frame. Favorite saving, favorite lookup and export run on background threads and post their
 * results with runOnUiThread. The volatile saving flag is shared between the menu handler and
 * saveFavorite, and the reader is stopped in onDestroy.
 */
package com.torrorio.httpcanary.ui.content;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.db.Favorite;
import com.torrorio.httpcanary.db.FavoriteDao;
import com.torrorio.httpcanary.db.WebSocketCaptureRecord;
import com.torrorio.httpcanary.websocket.WebSocketReader;
import com.torrorio.httpcanary.ui.capture.MessageListAdapter;
import com.torrorio.httpcanary.ui.dialog.InputDialog;
import com.torrorio.httpcanary.ui.preview.PreviewBinaryActivity;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class WebSocketContentActivity extends BaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String EXTRA_CAPTURE_RECORD = "capture_record";
    /**
     * Int extra telling where the record came from; the value 1 hides the favorite menu item, and
     * an absent extra reads as 0.
     */
    public static final String EXTRA_CAPTURE_SOURCE = "capture_source";

    private WebSocketReader frameReader;
    private MessageListAdapter adapter;
    private ListView listView;
    private WebSocketCaptureRecord record;
    /**
     * Set while a favorite is being copied and stored so repeated taps are ignored; volatile
     * because saveFavorite writes it on a background thread while the menu handler reads it on the
     * UI thread.
     */
    private volatile boolean saving;
    private MenuItem favoriteItem;
    private int source;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_websocket_content);

        record = (WebSocketCaptureRecord) getIntent().getParcelableExtra(EXTRA_CAPTURE_RECORD);
        if (record == null) {
            finish();
            return;
        }

        source = getIntent().getIntExtra(EXTRA_CAPTURE_SOURCE, 0);

        InputStream inputStream;
        try {
            // A missing or unreadable cache file closes the screen before any views are wired.
            inputStream = new FileInputStream(record.getCachePath());
        } catch (IOException e) {
            finish();
            return;
        }

        adapter = new MessageListAdapter(this);
        listView = findViewById(R.id.list);
        // Always-scroll keeps the list pinned to the newest frame as the reader appends rows;
        // onScroll relaxes this once the user scrolls up.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);

        // The reader takes ownership of the open stream and pushes decoded frames into the
        // adapter; it is stopped in onDestroy.
        frameReader = new WebSocketReader(inputStream, adapter);
        frameReader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.capture, menu);
        favoriteItem = menu.findItem(R.id.favorite);
        // Records opened with source 1 get no favorite control; otherwise the item is shown and
        // its checked state is filled in later by loadFavoriteState on a background thread.
        if (source == 1 || record == null) {
            favoriteItem.setVisible(false);
        } else {
            favoriteItem.setVisible(true);
            if (source != 1) {
                AsyncJobs.newThread(this::loadFavoriteState);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (frameReader != null) {
            frameReader.stop();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final MessageListAdapter.MessageItem item = (MessageListAdapter.MessageItem) adapter.getItem(position);
        if (item instanceof MessageListAdapter.BinaryItem) {
            final Intent intent = new Intent(this, PreviewBinaryActivity.class);
            // The frame bytes go to a temporary file in the external cache "binary" directory,
            // named by the current time in milliseconds, and only its path travels in the
            // "binary_file" extra.
            final File binaryDir = new File(getExternalCacheDir(), "binary");
            final File tempFile = new File(binaryDir, String.valueOf(System.currentTimeMillis()));
            FileUtils.writeBytes(tempFile.getPath(), ((MessageListAdapter.BinaryItem) item).data, false);
            intent.putExtra("binary_file", tempFile.getPath());
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final MessageListAdapter.MessageItem item = (MessageListAdapter.MessageItem) adapter.getItem(position);
        if (item instanceof MessageListAdapter.TextItem) {
            final boolean succ = ClipboardUtils.copy(((MessageListAdapter.TextItem) item).text);
            MessageUtils.showMessage(listView, succ ? R.string.clipboard_succ : R.string.clipboard_fail);
        }
        // Returning true consumes the long press for every row, so a long press never also fires
        // onItemClick.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.favorite) {
            // A tap while a save is in flight is swallowed so the record is not copied twice.
            if (saving) {
                return true;
            }
            // Click favorite
            final FavoriteDao favoriteDao = App.getInstance().daoSession.getFavoriteDao();
            // A checked item means the session is already a favorite, so the tap removes it by
            // session id; otherwise a new Favorite is built and saved on a background thread.
            if (item.isChecked()) {
                favoriteDao.deleteByKey(record.getSessionId());
            } else {
                final Favorite favorite = new Favorite();
                favorite.setSessionId(record.getSessionId());
                favorite.setType(record.getType());
                favorite.setTimestamp(System.currentTimeMillis());
                // saving is set here, before the thread starts, so a tap arriving before
                // saveFavorite begins is already blocked.
                saving = true;
                AsyncJobs.newThread(() -> saveFavorite(favoriteDao, favorite));
            }
            // The checked state, title and icon flip at once, without waiting for the background
            // save.
            item.setChecked(!item.isChecked());
            item.setTitle(item.isChecked() ? R.string.capture_unfavorite : R.string.capture_favorite);
            item.setIcon(item.isChecked() ? R.drawable.ic_star_black_24px : R.drawable.ic_star_border_black_24px);
        }
        else if (item.getItemId() == R.id.share) {
            final String cachePath = record.getCachePath();
            // The authority is the package name plus ".provider", which must match the
            // FileProvider declared for the app, or getUriForFile throws.
            final Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(cachePath));
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Checking resolveActivity first shows a message instead of letting startActivity
            // throw when no app accepts the share.
            if (getPackageManager().resolveActivity(shareIntent, 0) != null) {
                startActivity(shareIntent);
            } else {
                MessageUtils.showMessage(listView, R.string.capture_detail_share_failed);
            }
        }
        else if (item.getItemId() == R.id.export_file) {
            // The dialog hands the entered name to exportToDownloads.
            InputDialog.showInputDialog(this, this::exportToDownloads);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Example: with the first visible row at 10, 5 rows visible and 20 in total, 15 < 20, so
        // new frames no longer pull the list down while older rows are read. With the first
        // visible row at 15 the sum reaches 20 and auto-scroll resumes.
        if (firstVisibleItem + visibleItemCount < totalItemCount) {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        } else {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
    }

    private void saveFavorite(final FavoriteDao favoriteDao, final Favorite favorite) {
        saving = true;

        // The favorite copy goes to a "favorites" directory beside the cache directory, in the
        // app's data folder; if that cannot be created, a "favorites" directory inside the cache
        // directory is used instead.
        File favoriteDir = new File(getCacheDir().getParentFile(), "favorites");
        if (!favoriteDir.exists() && !favoriteDir.mkdirs()) {
            // Fall back to the cache directory
            favoriteDir = new File(getCacheDir(), "favorites");
        }

        final File srcFile = new File(record.getCachePath());
        final File destFile = new File(favoriteDir, srcFile.getName());
        try {
            // On copy failure nothing is written to the database and saving is cleared so a later
            // tap is accepted.
            FileUtils.copy(srcFile, destFile);
        } catch (final IOException e) {
            Logger.error(e);
            saving = false;
            return;
        }
        // The record is pointed at the copied file before it is stored, so the saved favorite
        // references the copy rather than the original cache file.
        record.setCachePath(destFile.getPath());

        final App app = App.getInstance();
        app.daoSession.getWebSocketCaptureRecordDao().insertOrReplace(record);
        favoriteDao.insertOrReplace(favorite);
        saving = false;
    }

    private void exportToDownloads(final String dirName) {
        // Exports go to AppConfig.STORAGE_DIR/download/<name>; if that directory neither exists
        // nor can be created, a message is shown and nothing is written.
        final File dstDir = new File(AppConfig.STORAGE_DIR, "download/" + dirName);
        if (!dstDir.exists() && !dstDir.mkdirs()) {
            runOnUiThread(() -> showCreateDirFailed(dirName));
            return;
        }
        AsyncJobs.newThread(() -> exportRecord(dstDir));
    }

    private void exportRecord(final File destDir) {
        // Read once into a local so the whole export works on the same record.
        final WebSocketCaptureRecord record = this.record;
        // Per-frame files are written only if the record itself was saved into the directory.
        boolean succ = record.save(destDir, false);
        if (succ) {
            // Each row becomes a file named by its 1-based position plus an extension for its
            // type: a text row at index 0 gives "1.txt", and a ping at index 2 gives "3.ping".
            // Rows of other types are skipped, and the first failed write stops the loop.
            for (int i = 0; i < adapter.getCount(); i++) {
                final MessageListAdapter.MessageItem item = (MessageListAdapter.MessageItem) adapter.getItem(i);
                if (item instanceof MessageListAdapter.TextItem) {
                    final File file = new File(destDir, (i + 1) + ".txt");
                    final String text = ((MessageListAdapter.TextItem) item).text;
                    if (!FileUtils.writeString(file.getPath(), text)) {
                        succ = false;
                        break;
                    }
                } else if (item instanceof MessageListAdapter.BinaryItem) {
                    final File file = new File(destDir, (i + 1) + ".bin");
                    final byte[] data = ((MessageListAdapter.BinaryItem) item).data;
                    if (!FileUtils.writeBytes(file.getPath(), data, false)) {
                        succ = false;
                        break;
                    }
                } else if (item instanceof MessageListAdapter.PingItem) {
                    final File file = new File(destDir, (i + 1) + ".ping");
                    final byte[] data = ((MessageListAdapter.PingItem) item).data;
                    if (!FileUtils.writeBytes(file.getPath(), data, false)) {
                        succ = false;
                        break;
                    }
                } else if (item instanceof MessageListAdapter.PongItem) {
                    final File file = new File(destDir, (i + 1) + ".pong");
                    final byte[] data = ((MessageListAdapter.PongItem) item).data;
                    if (!FileUtils.writeBytes(file.getPath(), data, false)) {
                        succ = false;
                        break;
                    }
                } else if (item instanceof MessageListAdapter.CodeReasonItem) {
                    final File file = new File(destDir, (i + 1) + ".json");
                    // Close frames are written as the item's toString text, in a file with a .json
                    // extension.
                    final String text = item.toString();
                    if (!FileUtils.writeString(file.getPath(), text)) {
                        succ = false;
                        break;
                    }
                }
            }
        }
        // The outcome message is posted to the UI thread because this runs on the export thread.
        if (!succ) {
            runOnUiThread(this::showExportFailed);
        } else {
            runOnUiThread(this::showExportedToDownloads);
        }
    }

    private void updateFavoriteState(final boolean notFavorite) {
        favoriteItem.setVisible(true);
        // Only the checked case changes the title and icon; an unchecked item keeps the ones it
        // already has.
        favoriteItem.setChecked(!notFavorite);
        if (favoriteItem.isChecked()) {
            favoriteItem.setTitle(R.string.capture_unfavorite);
            favoriteItem.setIcon(R.drawable.ic_star_black_24px);
        }
    }

    private void showCreateDirFailed(final String dirName) {
        MessageUtils.showMessage(listView, getString(R.string.export_error_create_dirs, dirName));
    }

    private void showExportedToDownloads() {
        MessageUtils.showMessage(listView, getString(
                R.string.packet_detail_exported_to_downloads, "HttpCanary/download/"));
    }

    private void showExportFailed() {
        MessageUtils.showMessage(listView, R.string.export_failed);
    }

    /**
     * Runs on a background thread: any Favorite row with this session id marks the record as a
     * favorite, and the result is applied to the menu on the UI thread.
     */
    private void loadFavoriteState() {
        final App app = App.getInstance();
        final List<Favorite> list = app.daoSession.getFavoriteDao().queryBuilder()
                .where(FavoriteDao.Properties.SessionId.eq(record.getSessionId()))
                .build().list();
        final boolean notFavorite = CollectionUtils.isEmpty(list);
        runOnUiThread(() -> updateFavoriteState(notFavorite));
    }
}
