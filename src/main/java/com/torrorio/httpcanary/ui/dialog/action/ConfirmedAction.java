/*
 * Decorates another DismissClickHandler so that a click first asks for permission and runs the
 * inner handler's click only when it is granted. Dialog assignment, the view and disabling are all
 * forwarded to the inner handler.
 */
package com.torrorio.httpcanary.ui.dialog.action;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torrorio.httpcanary.base.PermissionRequester;

/**
 * Requests the permission first, then forwards the click to the wrapped handler.
 */
public final class ConfirmedAction extends DismissClickHandler {
    private final FragmentActivity fragment;
    private final DismissClickHandler inner;

    public ConfirmedAction(FragmentActivity fragment, DismissClickHandler inner) {
        // The base class needs a view, so a new, unused View is passed; the visible view is the
        // inner handler's.
        super(new View(fragment));
        // Takes over the inner view's click listener, so clicks reach this wrapper instead of the
        // inner handler.
        inner.getView().setOnClickListener(this);
        this.fragment = fragment;
        this.inner = inner;
    }

    @Override
    public final void onClick(View v) {
        // Because setDialog forwards to the inner handler, this object's own dialog stays null and
        // this call dismisses nothing; the dialog is dismissed only by the inner click after a
        // grant.
        super.onClick(v);
        PermissionRequester.request(fragment, new PermissionRequester.Callback() {
            @Override
            public void onGranted() {
                inner.onClick(inner.getView());
            }

            @Override
            public void onDenied() {
                // Do nothing
            }
        });
    }

    @Override
    public final void disable() {
        inner.disable();
    }

    @Override
    public final void setDialog(Dialog dialog) {
        inner.setDialog(dialog);
    }

    @Override
    public final View getView() {
        return inner.getView();
    }
}
