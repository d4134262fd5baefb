/*
 * Shows an upgrade screen built from values in the app's settings store: a version label, a
 * description picked by device language, a download URL and an optional md5. Pressing the upgrade
 * button calls downloadApk. Its callback hands a successful response to saveAndInstall, which
 * streams the body to an apk in the cache directory while progress updates are posted to the UI
 * thread, then checks the md5 and opens the package installer. Every failure goes through
 * onUpgradeFailed to a dialog that offers a retry or closes the screen. The upgrading flag, set
 * once a download starts, makes the back key ask before leaving.
 */
package com.torrorio.httpcanary.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.ActivityUtils;
import com.torrorio.ufc70.util.FeedbackLauncher;
import com.torrorio.ufc70.util.IntParser;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.ufc70.util.Md5Utils;
import com.torrorio.ufc70.util.SettingsStore;
import com.torrorio.base.http.Callback;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.StringDecryptor;
import com.torrorio.httpcanary.args.Analytics;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class VersionUpgradeActivity extends BaseActivity {
    private ProgressBar progressBar;
    /**
     * Set only when a download is started from the button and never cleared, so every later back
     * press goes through the abort dialog.
     */
    private boolean upgrading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SettingsStore store = AppConfig.getPreferences();
        final String version = store.getString("upgrade_version");
        // The description key is resolved through StringDecryptor, with one key for a default
        // locale whose language is "zh" and another for every other language.
        final String url;
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            url = store.getString(StringDecryptor.decrypt("MUNFYx4aGSUCHTABABgBEw=="));
        } else {
            url = store.getString(StringDecryptor.decrypt("MUNFYx4aGSUdGzABABgBEw=="));
        }
        final String finalUrl = store.getString("upgrade_url");
        final String md5 = store.getString("upgrade_md5");
        // Without a download URL there is nothing to fetch, so the screen closes before any layout
        // is set and no view fields are assigned.
        if (TextUtils.isEmpty(finalUrl)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_upgrade);
        final TextView tipsTv = findViewById(R.id.version);
        tipsTv.setText(getString(R.string.upgrade_title, version));
        final TextView upDesc = findViewById(R.id.desc);
        upDesc.setText(url);
        progressBar = findViewById(R.id.progress);
        final View progressLayout = findViewById(R.id.progressLayout);
        final View upBtn = findViewById(R.id.upgrade);
        upBtn.setOnClickListener(v -> {
            // When the engine reports the app as blocked, the button opens feedback instead of
            // downloading and the upgrading flag stays false.
            if (App.getEngine().isBlocked(getApplicationContext())) {
                FeedbackLauncher.launch(getApplicationContext());
                return;
            }
            // The flag is set and the button hidden before the request starts, so a second tap
            // cannot start a parallel download into the same file.
            upgrading = true;
            upBtn.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            downloadApk(finalUrl, md5);
        });
    }

    @Override
    public void onBackPressed() {
        // Before a download starts, back behaves normally. Afterwards the abort button dismisses
        // and finishes the screen, while cancel just closes the dialog and the download keeps
        // going.
        if (!upgrading) {
            super.onBackPressed();
            return;
        }
        new ListenerClearingDialogBuilder(this)
                .setMessage(R.string.message_upgrade_abort)
                .setNegativeButton(R.string.abort,
                        (dialog, which) -> dismissAndExit(dialog, which))
                .setPositiveButton(R.string.cancel, null)
                .show();
    }

    private void downloadApk(final String url, final String md5) {
        // Resetting to zero matters on a retry, where the bar would otherwise still show the
        // previous attempt's progress.
        progressBar.setProgress(0);
        App.getInstance().settings.execute(url, new Callback() {
            @Override
            public void onResponse(Response response) {
                super.onResponse(response);
                // A response that arrives after the screen is finishing is not read. The close
                // below runs in every branch, after saveAndInstall has consumed the body.
                if (!ActivityUtils.isFinishing(VersionUpgradeActivity.this)) {
                    if (response.isSuccessful()) {
                        saveAndInstall(url, md5, response);
                    } else {
                        VersionUpgradeActivity.this.onUpgradeFailed(url, md5);
                    }
                }
                response.close();
            }

            @Override
            public void onFailure(Throwable e) {
                // Failures that arrive after the screen is finishing are dropped, so no dialog is
                // built on a dead activity.
                if (ActivityUtils.isFinishing(VersionUpgradeActivity.this)) {
                    return;
                }
                onUpgradeFailed(url, md5);
            }
        });
    }

    // Writes the response body to the cache, checks its md5 and hands the apk to the installer.
    private void saveAndInstall(String url, String md5, Response response) {
        final VersionUpgradeActivity activity = this;
        // A missing or unparsable Content-Length gives -1, and the bar's max is then left as it
        // was. With a length of 2048, max becomes 2048 and progress reaches 1024, then 2048, as
        // chunks land.
        final int length = IntParser.parseOrDefault(response.header("Content-Length"), -1);
        final ResponseBody body = response.body();
        if (body == null) {
            activity.onUpgradeFailed(url, md5);
            return;
        }
        if (length > 0) {
            activity.runOnUiThread(() -> setMaxProgress(length));
        }
        final InputStream is = body.byteStream();
        final byte[] buf = new byte[1024];
        FileOutputStream fos = null;
        try {
            final File apk = new File(activity.getCacheDir(), "HttpCanary.apk");
            // A leftover apk from an earlier attempt is removed first. If the delete fails, the
            // IOException reaches the failure dialog below.
            if (apk.exists() && !apk.delete()) {
                throw new IOException("Unable to delete old apk file.");
            }
            fos = new FileOutputStream(apk);
            while (true) {
                int read = is.read(buf);
                // read returns -1 at end of stream, and a 0 also ends the loop here.
                if (read <= 0) {
                    break;
                }
                // If the activity was destroyed mid-download, writing stops without a failure
                // dialog, and the finally block still closes the file.
                if (activity.isDestroyed()) {
                    return;
                }
                fos.write(buf, 0, read);
                // Flushing before the progress post lets updateProgress see the bytes just written
                // when it reads the file length.
                fos.flush();
                activity.runOnUiThread(() -> activity.updateProgress(apk));
            }
            // A null md5 skips verification. A mismatch is raised as an IOException so it shares
            // the failure path.
            if (md5 != null && !md5.equals(Md5Utils.md5(apk))) {
                throw new IOException("Failed to verify the md5 signature!");
            }
            Analytics.logEvent("Version_Upgrade_Success");
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(
                        activity,
                        activity.getPackageName() + ".provider",
                        apk);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The installer is started only if some activity resolves the intent, but the screen
            // finishes either way.
            if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                activity.startActivity(intent);
            }
            activity.finish();
        } catch (IOException ignored) {
            activity.onUpgradeFailed(url, md5);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Progress is the file's current size in bytes, cast to int to match the max taken from
     * Content-Length.
     */
    private void updateProgress(File f) {
        progressBar.setProgress((int) f.length());
    }

    private void setMaxProgress(int max) {
        progressBar.setMax(max);
    }

    /**
     * Can be called from the network callback's thread, so the dialog is posted to the UI thread.
     */
    private void onUpgradeFailed(String url, String md5) {
        Analytics.logEvent("Version_Upgrade_Failed");
        runOnUiThread(() -> showFailureDialog(url, md5));
    }

    private void showFailureDialog(final String url, final String md5) {
        // The check runs again on the UI thread because the screen may have started finishing
        // after the post was queued.
        if (ActivityUtils.isFinishing(this)) {
            return;
        }
        new ListenerClearingDialogBuilder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.message_upgrade_failure)
                .setPositiveButton(R.string.retry,
                        (dialog, which) -> retryDownload(url, md5, dialog, which))
                .setNegativeButton(R.string.cancel,
                        (dialog, which) -> dismissAndFinish(dialog, which))
                .create()
                .show();
    }

    /**
     * A retry repeats the download with the same URL and md5.
     */
    private void retryDownload(String url, String md5, DialogInterface dialog, int which) {
        downloadApk(url, md5);
    }

    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void dismissAndExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }
}
