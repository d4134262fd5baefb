package com.torrorio.httpcanary.ui.dialog.action;

import android.app.Dialog;
import android.view.View;

/**
 * Wrap a view to support:
 * 1) Dismiss the dialog when the view is clicked;
 * 2) Call disable() to disable the view.
 *
 * To use it:
 * DismissClickHandler handler = new DismissClickHandler(view);
 * handler.setDialog(dialog);
 */
public class DismissClickHandler implements View.OnClickListener {
    /**
     * This handler is the view's click listener from construction on.
     */
    private final View view;
    private Dialog dialog;

    public DismissClickHandler(View view) {
        this.view = view;
        this.view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no dialog set, a click does nothing here. Subclasses call super first, then run
        // their own action.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void disable() {
        // The view is dimmed to 30% opacity and stops taking clicks. The listener stays attached.
        view.setAlpha(0.3f);
        view.setClickable(false);
        view.setEnabled(false);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public View getView() {
        return view;
    }
}
