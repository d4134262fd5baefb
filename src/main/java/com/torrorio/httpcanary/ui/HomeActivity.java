package com.torrorio.httpcanary.ui;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.capture.CaptureListener;
import com.torrorio.httpcanary.capture.CaptureService;
import com.torrorio.httpcanary.ui.others.AboutActivity;
import com.torrorio.httpcanary.ui.others.EULAActivity;
import com.torrorio.httpcanary.utils.PipUtils;
import com.torrorio.httpcanary.widget.HomeCaptureEmptyView;
import com.torrorio.ufc70.ui.BaseActivity;

/**
 * The home screen: the record list (HomeFragment), the capture button, which starts and stops the
 * capture service and shows its mode, and HomeMenuView as its side menu. With the floating-window
 * setting on, leaving the app while capturing shrinks the list into a picture-in-picture window.
 * The side menu is refreshed whenever the screen comes to the front or the menu is opened; the
 * list's empty view follows the menu's turbo switch once the menu is closed.
 */
public class HomeActivity extends BaseActivity implements CaptureListener {

    private ServiceButton serviceButton;
    private HomeMenuView menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        serviceButton = findViewById(R.id.service_button);
        serviceButton.setOnClickListener(v -> toggleCapture());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_content, new HomeFragment()).commit();
        }
        menu = findViewById(R.id.home_menu);
        ((DrawerLayout) findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                refreshMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                ((HomeCaptureEmptyView) findViewById(R.id.home_empty)).refresh();
            }
        });
        menu.aboutView.setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
        // The agreement, already accepted: accepting it again only closes it.
        menu.serviceView.setOnClickListener(v -> startActivity(new Intent(this, EULAActivity.class)
                .putExtra(EULAActivity.ACCEPTED_KEY, true)));
        Capture.getInstance().addListener(this);
        showMode(Capture.getInstance().state.active);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMenu();
    }

    /** Shows the menu's latest state, e.g. a new version the update check found since. */
    private void refreshMenu() {
        menu.updateUpgradeText();
        menu.refreshStatus();
        menu.syncTurboMode();
    }

    @Override
    protected void onDestroy() {
        Capture.getInstance().removeListener(this);
        super.onDestroy();
    }

    /** Mode 2 (checked) while capturing, 4 while stopped; 1 and 3 wait for the service. */
    private void showMode(boolean active) {
        serviceButton.setMode(active ? 2 : 4, false);
    }

    private void toggleCapture() {
        Intent service = new Intent(this, CaptureService.class);
        if (Capture.getInstance().state.active) {
            serviceButton.setMode(3, false);
            stopService(service);
        } else {
            serviceButton.setMode(1, false);
            startService(service);
        }
    }

    @Override
    public void onServiceStarted() {
        runOnUiThread(() -> showMode(true));
    }

    @Override
    public void onServiceStopped() {
        runOnUiThread(() -> showMode(false));
    }

    @Override
    public void onServiceUnsupported() {
        runOnUiThread(() -> showMode(false));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (Capture.getInstance().state.active && PipUtils.isPipEnabled(this)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        serviceButton.setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
    }
}
