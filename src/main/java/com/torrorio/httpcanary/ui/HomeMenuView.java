/*
 * Home-screen menu panel that wires its child views once inflation finishes: an upgrade hint that
 * opens the version-upgrade screen, a turbo-mode switch saved to the "settings_turbo_mode"
 * preference, and a status area. updateUpgradeText, refreshStatus and syncTurboMode are
 * package-visible and read preferences afresh on each call. refreshStatus uses lastBackgroundTime
 * to start a background update check at most once per 90 seconds.
 */
package com.torrorio.httpcanary.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.torrorio.ufc70.util.PackageUtils;
import com.torrorio.ufc70.util.SettingsStore;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.jni.Bridge;
import com.torrorio.httpcanary.ui.settings.VersionUpgradeActivity;
import com.torrorio.httpcanary.utils.AsyncJobs;

public class HomeMenuView extends ScrollView {
    private SettingsStore sp;
    private TextView hintText;
    View serviceView;
    View aboutView;
    private View loadingView;
    private TextView versionText;
    private TextView upgradeText;
    private Switch speedModeSwitch;
    /**
     * Time of the last scheduled update check (reset at inflation); refreshStatus compares the
     * current time against it.
     */
    private long lastBackgroundTime;

    public HomeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static void checkServerHealth(Context context) {
        App.getEngine().checkUpdate(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        sp = AppConfig.getPreferences();
        versionText = findViewById(R.id.version_text);
        hintText = findViewById(R.id.hint_text);
        ((TextView) findViewById(R.id.app_version_text)).setText("v" + PackageUtils.getVersionName(getContext()));
        loadingView = findViewById(R.id.loading_view);
        upgradeText = findViewById(R.id.action_upgrade_hint);
        upgradeText.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), VersionUpgradeActivity.class)));
        speedModeSwitch = findViewById(R.id.toggle_speed_mode);
        // For a Switch the click listener runs after the toggle, so the saved value matches the
        // state the user now sees.
        speedModeSwitch.setOnClickListener(v -> sp.putBoolean("settings_turbo_mode", speedModeSwitch.isChecked()).apply());
        serviceView = findViewById(R.id.action_service);
        aboutView = findViewById(R.id.action_about);

        updateUpgradeText();
        refreshStatus();
        syncTurboMode();
        // refreshStatus above runs while this is still 0, so the first call always schedules an
        // update check; resetting it here starts the 90-second window at inflation.
        lastBackgroundTime = System.currentTimeMillis();
    }

    final void updateUpgradeText() {
        SettingsStore sp = AppConfig.getPreferences();
        // The new-version hint shows only when the "upgrade" flag is set and the installed version
        // name differs from the stored "upgrade_version"; once they match, the placeholder text is
        // shown again.
        upgradeText.setText(sp.getBoolean("upgrade", false) &&
                !TextUtils.equals(PackageUtils.getVersionName(getContext()), sp.getString("upgrade_version"))
                ? R.string.new_version_hint : R.string.new_version_hint_placeholder);
    }

    final void refreshStatus() {
        final Context finalContext = getContext();
        Bridge.random().z(finalContext);
        if (1 == 0) {
            loadingView.setVisibility(VISIBLE);
            hintText.setVisibility(GONE);
            return;
        }
        loadingView.setVisibility(GONE);
        hintText.setVisibility(GONE);
        versionText.setText(R.string.ruleVersionNormal);
        long time = System.currentTimeMillis();
        // Example: a call 100,000 ms after the last check passes and schedules one; a call 30,000
        // ms later is skipped. The check is handed to AsyncJobs rather than run inline.
        if (time - lastBackgroundTime > 90 * 1000) {
            lastBackgroundTime = time;
            AsyncJobs.execute(() -> checkServerHealth(finalContext));
        }
    }

    final void syncTurboMode() {
        // Copies the stored preference onto the switch, defaulting to off when it was never saved.
        speedModeSwitch.setChecked(sp.getBoolean("settings_turbo_mode", false));
    }
}
