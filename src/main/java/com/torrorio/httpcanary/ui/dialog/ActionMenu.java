/*
 * Base class for single-column action dialogs: the constructor inflates the container, asks the
 * subclass for its actions, gives each action a reference to this dialog, and stacks the action
 * views at full width.
 */
package com.torrorio.httpcanary.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.dialog.action.DismissClickHandler;
import com.torrorio.ufc70.util.CollectionUtils;

import java.util.List;

public abstract class ActionMenu extends androidx.appcompat.app.AlertDialog {

    protected final Activity activity;

    protected ActionMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        ViewGroup wrapper = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_grid_dialog,
                activity.getWindow().findViewById(android.R.id.content), false);
        // createItems runs inside this constructor, before any subclass fields are assigned, so
        // implementations may use only the passed activity and values captured from outside. An
        // empty list leaves the container empty.
        List<DismissClickHandler> items = createItems(activity);
        if (!CollectionUtils.isEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                DismissClickHandler item = items.get(i);
                item.setDialog(this);
                wrapper.addView(item.getView(), new LinearLayout.LayoutParams(-1, -2));
            }
        }
        setView(wrapper);
    }

    public abstract List<DismissClickHandler> createItems(Activity activity);

}
