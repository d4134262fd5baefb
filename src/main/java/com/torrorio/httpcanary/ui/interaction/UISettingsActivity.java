/*
 * Settings screen for UI preferences. Each row click flips its switch, writes the new state as a
 * boolean to the AppConfig preference store and logs an analytics event. The window mode row is
 * shown only where picture-in-picture is supported. Without PiP permission, that row shows a
 * dialog that opens system settings instead of toggling. The last row opens
 * IconManagementActivity.
 */
package com.torrorio.httpcanary.ui.interaction;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.SettingsStore;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.StringDecryptor;
import com.torrorio.httpcanary.args.Analytics;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.utils.PipUtils;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

public class UISettingsActivity extends BaseActivity {
    /**
     * Preference store from AppConfig; every write here is followed by apply().
     */
    private SettingsStore settings;
    /**
     * Kept as a field because both the PiP toggle and the failure message in openSystemSettings
     * use it.
     */
    private Switch windowModeSwitch;

    /**
     * Tries the picture-in-picture settings screen, then the security settings screen, checking
     * each with resolveActivity so that an unhandled intent is never started; if neither resolves,
     * a message is shown anchored to the window mode switch.
     */
    private void openSystemSettings(DialogInterface di, final int button) {
        Intent settings = new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS");
        if (getPackageManager().resolveActivity(settings, 0) != null) {
            startActivity(settings);
            return;
        }

        settings = new Intent("android.settings.SECURITY_SETTINGS");
        if (getPackageManager().resolveActivity(settings, 0) != null) {
            startActivity(settings);
            return;
        }

        MessageUtils.showMessage(windowModeSwitch, R.string.ex_failed_open_system_settings);
    }

    private void openIconManagement(final View v) {
        Intent intent = new Intent(this, IconManagementActivity.class);
        startActivity(intent);
    }

    /**
     * toggle() runs first, so isChecked() afterwards gives the new state that gets stored; the
     * swipe delete and URL toggles follow the same order.
     */
    private void toggleClipboardMonitor(Switch webSwitch, final View v) {
        webSwitch.toggle();

        settings.putBoolean("settings_monitor_clipboard", webSwitch.isChecked()).apply();
        Analytics.logEvent(StringDecryptor.decrypt(webSwitch.isChecked() ? ""
                : ""));
    }

    /**
     * Without PiP permission the switch and the stored value stay unchanged and the user is only
     * offered the system settings; with permission, the switch flips and the new state is stored
     * and logged as on or off.
     */
    private void toggleWindowMode(final View v) {
        if (!PipUtils.hasPipPermission(this)) {
            new ListenerClearingDialogBuilder(this)
                    .setMessage(R.string.tip_pip_permission_not_granted)
                    .setPositiveButton(R.string.button_open, this::openSystemSettings)
                    .show();
            return;
        }

        windowModeSwitch.toggle();
        settings.putBoolean("settings_window_mode", windowModeSwitch.isChecked()).apply();
        if (windowModeSwitch.isChecked()) {
            Analytics.logEvent("Settings_Window_Mode_On");
        } else {
            Analytics.logEvent("Settings_Window_Mode_Off");
        }

    }

    private void toggleSwipeDelete(Switch swipeSwitch, final View v) {
        swipeSwitch.toggle();

        settings.putBoolean("settings_swipe_delete", swipeSwitch.isChecked()).apply();
        Analytics.logEvent(StringDecryptor.decrypt(swipeSwitch.isChecked() ? ""
                : ""));
    }

    private void toggleUrlTwoLine(Switch urlSwitch, final View v) {
        urlSwitch.toggle();

        settings.putBoolean("settings_url_two_line", urlSwitch.isChecked()).apply();
        Analytics.logEvent(StringDecryptor.decrypt(urlSwitch.isChecked() ? "" : ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings2);

        settings = AppConfig.getPreferences();

        /* Set up picture in picture mode switch */
        windowModeSwitch = findViewById(R.id.switch_window_mode);
        final View windowModeItem = findViewById(R.id.item_window_mode);
        // The row is hidden rather than disabled where PiP is unsupported, so the toggle cannot be
        // reached there.
        windowModeItem.setVisibility(PipUtils.isPipSupported(this) ? View.VISIBLE : View.GONE);
        windowModeItem.setOnClickListener(this::toggleWindowMode);
        // The switch starts from PipUtils.isPipEnabled rather than from reading
        // settings_window_mode here.
        windowModeSwitch.setChecked(PipUtils.isPipEnabled(this));

        /* Set up URL display mode switch */
        final Switch urlSwitch = findViewById(R.id.switch_url_two_line);
        // When no value is stored yet, URL two-line display and clipboard monitoring default to
        // off and swipe delete defaults to on.
        urlSwitch.setChecked(settings.getBoolean("settings_url_two_line", false));
        findViewById(R.id.item_url_two_line).setOnClickListener(v ->
                toggleUrlTwoLine(urlSwitch, v));

        /* Set up swipe delete switch */
        boolean swipeDelete = settings.getBoolean("settings_swipe_delete", true);
        final Switch swipeSwitch = findViewById(R.id.switch_swipe_delete);
        swipeSwitch.setChecked(swipeDelete);
        findViewById(R.id.item_swipe_delete).setOnClickListener(v ->
                toggleSwipeDelete(swipeSwitch, v));

        /* Set up clipboard monitoring switch */
        final Switch monitorSwitch = findViewById(R.id.switch_clipboard_monitoring);
        monitorSwitch.setChecked(settings.getBoolean("settings_monitor_clipboard", false));
        findViewById(R.id.item_clipboard_monitoring).setOnClickListener(v ->
                toggleClipboardMonitor(monitorSwitch, v));

        findViewById(R.id.item_icon_management).setOnClickListener(this::openIconManagement);
    }
}
