/*
 * Lists installed apps that request the INTERNET permission so the user can pick one to add as a
 * capture target. The app list is built on a worker thread and handed to the UI thread. That list
 * leaves out this app and any package passed in "selected_apps", and places recently chosen
 * packages at the top. The search box filters the stored list, and closing the search restores it.
 * Tapping a row returns its package name as EXTRA_SELECTED_APP, unless the package is already in
 * Capture's target list, in which case a message is shown and the screen stays open.
 */
package com.torrorio.httpcanary.ui.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.bumptech.glide.Glide;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseActivity2;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.capture.SecurityLevel;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.glide.PackageKey;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AddTargetAppActivity extends BaseActivity2 {

    public static final String EXTRA_SELECTED_APP = "selected_app";

    /**
     * Holds one list row: the package name used for the result and search, and the label shown and
     * searched.
     */
    static final class AppEntry {
        final String packageName;
        final CharSequence label;

        private AppEntry(String packageName, CharSequence label) {
            this.packageName = packageName;
            this.label = label;
        }
    }

    /**
     * The full loaded list, kept so search can filter it and closing the search can restore it. It
     * stays null until loading posts its result.
     */
    private List<AppEntry> appEntries;
    /**
     * Packages that are already capture targets. The worker thread fills this list during loading,
     * and onItemClick reads it.
     */
    private List<String> selectedPackages;

    private void loadInstalledApps(List selected) {
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> packages = packageManager.
                getInstalledPackages(PackageManager.GET_PERMISSIONS);
        // With no installed packages the method returns without posting anything, so the list is
        // never set.
        if (CollectionUtils.isEmpty(packages)) return;

        List<String> recentPackageList = null;
        // The recent list is stored as a JSON array of package names and parsed into a
        // List<String> with a Gson TypeToken.
        String recentJson = AppConfig.getPreferences().getString("settings_app_white_list_recently");
        if (!TextUtils.isEmpty(recentJson)) {
            recentPackageList = App.getSharedState().fromJson(recentJson,
                    new com.google.gson.reflect.TypeToken<List<String>>() {}.getType());
        }
        Map<String, AppEntry> recentPackageAppEntries = new ArrayMap<>();
        List<AppEntry> entries = new ArrayList<>();
        // The loop walks a copy because its body removes entries from packages. Removing from the
        // list being iterated would throw ConcurrentModificationException.
        for (PackageInfo info : new ArrayList<>(packages)) {
            if (info.packageName.equals(getPackageName())) continue;
            // This check runs before the excluded-package skip, so an excluded package can still
            // be recorded as an existing target.
            if (Capture.getInstance().targetApps.contains(info.packageName)) selectedPackages.add(info.packageName);
            if (!CollectionUtils.isEmpty(selected) && selected.contains(info.packageName)) {
                packages.remove(info);
                continue;
            }
            if (info.requestedPermissions == null || info.requestedPermissions.length <= 0) {
                continue;
            }
            // The loop breaks on the first INTERNET match, so each app produces at most one entry.
            for (String permission : info.requestedPermissions) {
                if (Manifest.permission.INTERNET.equals(permission)) {
                    if (!CollectionUtils.isEmpty(recentPackageList) &&
                            recentPackageList.contains(info.packageName)) {
                        // Recent apps are kept in a map keyed by package name so they can be
                        // reinserted in the stored order after the loop.
                        recentPackageAppEntries.put(info.packageName,
                                new AppEntry(info.packageName,
                                        packageManager.getApplicationLabel(info.applicationInfo)));
                    } else {
                        entries.add(new AppEntry(info.packageName,
                                packageManager.getApplicationLabel(info.applicationInfo)));
                    }
                    break;
                }
            }
        }
        // Recently chosen apps go to the top of the list
        if (!CollectionUtils.isEmpty(recentPackageList)) {
            // Each recent entry is inserted at index 0 in turn, so the order is reversed. For
            // example, a recent list [a, b, c] puts c, b, a at the top. Recent names that are not
            // installed or lack INTERNET have no map entry and are skipped.
            for (String packageName : recentPackageList) {
                AppEntry entry = recentPackageAppEntries.get(packageName);
                if (entry != null) entries.add(0, entry);
            }
        }
        // The list is handed over on the UI thread because setItems updates the adapter.
        runOnUiThread(() -> setAppList(entries));
    }

    private void setAppList(List entries) {
        this.appEntries = entries;
        setItems(appEntries);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra may be null. Loading treats a null or empty list as nothing to exclude.
        List selectedApp = getIntent().getStringArrayListExtra("selected_apps");
        // This list is created before the worker starts so the loading thread can add to it.
        selectedPackages = new ArrayList<>();
        AsyncJobs.newThread(() -> loadInstalledApps(selectedApp));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_target_app, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_target_app_hint));
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String query) {
                // Queries typed before loading finishes are ignored. Matching is a
                // case-insensitive substring test on either the package name or the label. For
                // example, "MAP" matches com.example.maps, and an empty query matches every entry.
                if (!CollectionUtils.isEmpty(appEntries)) {
                    List<AppEntry> searchResult = new ArrayList<>();
                    for (AppEntry entry : appEntries) {
                        if (entry.packageName.toLowerCase().contains(query.toLowerCase()) ||
                                entry.label.toString().toLowerCase().contains(query.toLowerCase())) {
                            searchResult.add(entry);
                        }
                    }
                    setItems(searchResult);
                }
                return true;
            }
        });
        searchView.setOnCloseListener(this::onSearchClosed);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Closing the search shows the full list again, replacing any filtered result.
     */
    private boolean onSearchClosed() {
        setItems(appEntries);
        return true;
    }

    @Override
    protected final void onItemClick(Object item) {
        AppEntry entry = (AppEntry) item;
        // Picking an app that is already a target shows a message and does not finish the
        // activity.
        if (selectedPackages.contains(entry.packageName)) {
            MessageUtils.showMessage(findViewById(android.R.id.content),
                    R.string.target_app_already_exists_error);
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED_APP, entry.packageName);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Always returns false, whatever the item.
     */
    protected final boolean isItemSelectable(Object item) {
        return false;
    }

    @Override
    protected final ViewHolderAdapter<AppEntry> createAdapter() {
        return new ViewHolderAdapter<AppEntry>(this) {
            @Override
            protected final void bindView(View convertView, AppEntry item, int position) {
                AppEntry entry = item;
                ImageView iconView = findCachedView(convertView, R.id.iv_app_icon);
                Glide.with(appContext)
                        .asDrawable()
                        .load(new PackageKey(entry.packageName))
                        .into(iconView);

                ImageView securityIcon = findCachedView(convertView, R.id.iv_app_security);
                final SecurityLevel level = SecurityLevel.getLevel(appContext, entry.packageName);
                if (level == SecurityLevel.GREEN) {
                    securityIcon.setImageResource(R.drawable.certificate_secured);
                } else if (level == SecurityLevel.YELLOW) {
                    securityIcon.setImageResource(R.drawable.certificate_not_secured);
                } else if (level == SecurityLevel.RED) {
                    securityIcon.setImageResource(R.drawable.certificate_broken);
                } else {
                    securityIcon.setImageDrawable(null);
                }
                // Each row's click listener captures that row's level, so tapping the badge
                // explains the level of that specific app.
                securityIcon.setOnClickListener(view -> showLevelInfo(level, view));

                TextView labelView = findCachedView(convertView, R.id.tv_app_name);
                labelView.setText(entry.label);

                TextView packageView = findCachedView(convertView, R.id.tv_app_package);
                packageView.setText(entry.packageName);
            }

            private void showLevelInfo(SecurityLevel level, View view) {
                // A null level shows no dialog. A non-null level with no matching branch gets a
                // dialog with only the confirm button.
                if (level == null) return;
                ListenerClearingDialogBuilder dialog = new ListenerClearingDialogBuilder(AddTargetAppActivity.this);
                if (level == SecurityLevel.GREEN) {
                    dialog.setTitle(R.string.target_app_security_certificate_secured_title);
                    dialog.setMessage(AddTargetAppActivity.this.getString(R.string.target_app_security_certificate_secured_description));
                } else if (level == SecurityLevel.YELLOW) {
                    dialog.setTitle(R.string.target_app_security_certificate_not_secured_title);
                    dialog.setMessage(AddTargetAppActivity.this.getString(R.string.target_app_security_certificate_not_secured_description));
                } else if (level == SecurityLevel.RED) {
                    dialog.setTitle(R.string.target_app_security_certificate_broken_title);
                    dialog.setMessage(AddTargetAppActivity.this.getString(R.string.target_app_security_certificate_broken_description));
                }
                dialog.setPositiveButton(R.string.confirm, null);
                dialog.show();
            }

            @Override
            protected final int getLayoutResId(int position) {
                return R.layout.list_item_installed_apps;
            }
        };
    }
}
