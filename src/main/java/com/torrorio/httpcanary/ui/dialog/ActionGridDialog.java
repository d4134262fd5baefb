/*
 * Builds an alert dialog whose content is a grid of two-column rows of action views. The
 * constructor inflates the grid layout and asks the subclass for its handlers through createItems.
 * It then pads an odd count with a placeholder and gives each handler this dialog, so a click on
 * its view can dismiss it. Finally it adds the views to the grid in pairs.
 */
package com.torrorio.httpcanary.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.ui.dialog.action.DismissClickHandler;
import com.torrorio.httpcanary.ui.dialog.action.menu.PlaceholderAction;

import java.util.List;

public abstract class ActionGridDialog extends AlertDialog {
    protected final Activity activity;

    public abstract List<DismissClickHandler> createItems(Activity activity, CaptureRecord record);

    protected ActionGridDialog(final Activity activity, final CaptureRecord record) {
        super(activity);
        this.activity = activity;
        
        final ViewGroup content = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_grid_dialog, (ViewGroup) activity.getWindow().findViewById(android.R.id.content), false);

        // createItems is called from this constructor, so it runs before any field initializers or
        // constructor body of the subclass; it must return a list that supports add, since padding
        // may append to it.
        final List<DismissClickHandler> items = createItems(activity, record);

        // Make sure each row contains two items.
        int size = items.size();
        // Example: five items get a placeholder, making six, so the loop builds rows at i = 0, 2
        // and 4. Without padding, items.get(i + 1) on the last row would throw
        // IndexOutOfBoundsException.
        if (size % 2 != 0) {
            items.add(new PlaceholderAction(activity));
            size++;
        }
        for (int i = 0; i < size; i += 2) {
            final LinearLayout row = new LinearLayout(content.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Width 0 with weight 1 makes the two views split the row width equally.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            DismissClickHandler left = items.get(i);
            // Each handler needs the dialog so its click can dismiss it.
            left.setDialog(this);
            DismissClickHandler right = items.get(i + 1);
            right.setDialog(this);
            row.addView(left.getView(), params);
            row.addView(right.getView(), params);

            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setView(content);
    }
}
