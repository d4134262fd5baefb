/*
 * Base for a dialog with select-all, copy, save and share buttons found in its layout by id.
 * bindClicks wires each button to a handler that dismisses the dialog first and then calls the
 * matching abstract operation, so subclasses supply only those four operations. Save goes through
 * PermissionRequester and runs only when permission is granted.
 */
package com.torrorio.httpcanary.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseDialog;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.base.PermissionRequester;

abstract class ButtonBarDialog extends BaseDialog {
    /**
     * Kept for the permission request and as the host of the content view used for messages after
     * the dialog is gone.
     */
    private final FragmentActivity fragment;

    ButtonBarDialog(final FragmentActivity fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    protected abstract void selectAll();
    protected abstract void copy();
    protected abstract void save();
    protected abstract void share();

    private void onSelectAllClick(View v) {
        dismiss();
        selectAll();
    }

    private void onCopyClick(View v) {
        dismiss();
        copy();
    }

    private void onSaveClick(View v) {
        dismiss();
        // The save callback can arrive after dismissal, so a denial is reported on the activity's
        // content view rather than on the dialog.
        PermissionRequester.request(fragment, new PermissionRequester.Callback() {
            @Override
            public void onGranted() {
                save();
            }

            @Override
            public void onDenied() {
                MessageUtils.showMessage(fragment.findViewById(android.R.id.content), R.string.handle_fail);
            }
        });
    }

    private void onShareClick(View v) {
        dismiss();
        share();
    }

    @Override
    protected final void bindClicks(final View layout) {
        layout.findViewById(R.id.select_all).setOnClickListener(v -> onSelectAllClick(v));

        layout.findViewById(R.id.copy).setOnClickListener(v -> onCopyClick(v));

        layout.findViewById(R.id.save).setOnClickListener(v -> onSaveClick(v));

        layout.findViewById(R.id.share).setOnClickListener(v -> onShareClick(v));
    }
}
