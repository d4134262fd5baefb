/*
 * Empty-state view for the home capture list. refresh picks between a turbo-mode notice and the
 * empty layout, then sets the target icon and message from the capture's target apps, its paused
 * flag and the home adapter's records. Child views and preferences are bound in onFinishInflate,
 * which calls refresh once; later changes need an explicit refresh call.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.SettingsStore;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ui.capture.BaseRecordAdapter;
import com.torrorio.httpcanary.utils.glide.PackageKey;

import java.util.List;

public class HomeCaptureEmptyView extends FrameLayout {
    private View captureEmptyLayout;
    private BaseRecordAdapter homeAdapter;
    private ImageView targetIcon;
    private TextView emptyText;
    private View turboModeLayout;
    private SettingsStore preferences;

    public HomeCaptureEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        captureEmptyLayout = findViewById(R.id.capture_empty_layout);
        targetIcon = findViewById(R.id.capture_empty_icon);
        emptyText = findViewById(R.id.capture_empty_text);
        turboModeLayout = findViewById(R.id.turbo_mode_layout);
        preferences = AppConfig.getPreferences();
        refresh();
    }

    public void setHomeAdapter(BaseRecordAdapter adapter) {
        // Does not refresh by itself; the adapter's records take effect on the next refresh.
        homeAdapter = adapter;
    }

    public void setTargetIconClickListener(OnClickListener listener) {
        // Usable only after inflation, since targetIcon is bound in onFinishInflate.
        targetIcon.setOnClickListener(listener);
    }

    public void setTargetIconLongClickListener(OnLongClickListener listener) {
        targetIcon.setOnLongClickListener(listener);
    }

    public final void refresh() {
        // In turbo mode the turbo notice replaces the empty layout, and the icon and text are left
        // as they were.
        if (preferences.getBoolean("settings_turbo_mode", false)) {
            turboModeLayout.setVisibility(VISIBLE);
            captureEmptyLayout.setVisibility(INVISIBLE);
            return;
        }
        captureEmptyLayout.setVisibility(VISIBLE);
        turboModeLayout.setVisibility(INVISIBLE);

        List<String> packageNames = Capture.getInstance().targetApps;
        if (!CollectionUtils.isEmpty(packageNames)) {
            targetIcon.setVisibility(VISIBLE);
            // One target app shows that app's own icon, loaded through Glide with a PackageKey;
            // two or more share a generic target icon.
            if (packageNames.size() == 1) {
                String packageName = packageNames.get(0);
                Glide.with(getContext()).asDrawable()
                        .load(new PackageKey(packageName))
                        .into(targetIcon);
            } else {
                targetIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_widget_target));
            }
        } else {
            // With no target app the select-app icon is shown, hidden while capture is paused.
            targetIcon.setVisibility(Capture.getInstance().state.paused ? INVISIBLE : VISIBLE);
            targetIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_select_app));
        }
        targetIcon.setEnabled(!Capture.getInstance().state.paused);

        // Example: not paused, two target apps, adapter holding records: the target icon is set
        // and then hidden, and the text becomes capture_filter_empty; with no records the icon
        // stays visible and the text is capture_empty.
        if (homeAdapter != null && !CollectionUtils.isEmpty(homeAdapter.records)) {
            targetIcon.setVisibility(INVISIBLE);
        }
        if (homeAdapter != null && !CollectionUtils.isEmpty(homeAdapter.records)) {
            emptyText.setText(R.string.capture_filter_empty);
        } else {
            emptyText.setText(Capture.getInstance().state.paused ? R.string.capture_filter_empty :
                    R.string.capture_empty);
        }
    }
}
