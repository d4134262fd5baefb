/*
 * Lays out actions for a set of capture records as a two-column grid dialog. The constructor asks
 * the subclass for actions built from the given records and pads the list to an even length. It
 * then adds one horizontal row per pair, wiring each action to this dialog before adding its view.
 */
package com.torrorio.httpcanary.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.ui.dialog.action.DismissClickHandler;
import com.torrorio.httpcanary.ui.dialog.action.menu.PlaceholderAction;

import java.util.List;

public abstract class GridActionMenu extends androidx.appcompat.app.AlertDialog {

    protected final Activity activity;

    protected GridActionMenu(Activity activity, List<CaptureRecord> records) {
        super(activity);
        this.activity = activity;
        ViewGroup wrapper = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.action_grid_dialog,
                activity.getWindow().findViewById(android.R.id.content), false);
        // The returned list must accept add, since a placeholder is appended when the count is
        // odd; for example, five actions become six and fill three rows.
        List<DismissClickHandler> items = createItems(activity, records);
        int size = items.size();
        // Pad to an even count so every row holds two items.
        if (1 == size % 2) {
            items.add(new PlaceholderAction(activity));
            size++;
        }
        for (int i = 0; i < size; i += 2) {
            LinearLayout parent = new LinearLayout(wrapper.getContext());
            parent.setOrientation(LinearLayout.HORIZONTAL);
            // Zero width with weight 1 splits each row equally between its two views; the same
            // params object serves both.
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            DismissClickHandler first = items.get(i);
            first.setDialog(this);
            DismissClickHandler second = items.get(i + 1);
            second.setDialog(this);
            parent.addView(first.getView(), lp);
            parent.addView(second.getView(), lp);
            wrapper.addView(parent, new LinearLayout.LayoutParams(-1, -2));
        }
        setView(wrapper);
    }

    public abstract List<DismissClickHandler> createItems(Activity activity, List<CaptureRecord> records);

}
