package com.torrorio.httpcanary.base;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torrorio.httpcanary.R;

/**
 * A dialog holding a bar of action buttons; the subclass wires them in bindClicks.
 */
public abstract class BaseDialog extends Dialog {

    protected BaseDialog(FragmentActivity activity) {
        super(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_action_bar, null);
        setContentView(layout);
        bindClicks(layout);
    }

    protected abstract void bindClicks(View layout);
}
