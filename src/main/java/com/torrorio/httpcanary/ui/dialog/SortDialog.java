/*
 * Alert dialog for choosing a SortType and a reversed flag. A single-choice list built from every
 * SortType value shows the current pick as checked. Tapping a row stores that pick in the adapter
 * and refreshes the list; clicking the order view flips its own check state. Only the confirm
 * button reports both values to the listener; cancel reports nothing.
 */
package com.torrorio.httpcanary.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;

import com.torrorio.ufc70.util.ViewHolderAdapter;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.model.SortType;
import com.torrorio.httpcanary.widget.SimulateListView;

public final class SortDialog extends AlertDialog {
    public interface SortSelectListener {
        void onSelected(SortType sortType, boolean reversed);
    }

    private static final class SortAdapter extends ViewHolderAdapter {
        /**
         * The pending choice until confirm: set by onItemClick, read by bindView to check a row
         * and by onPositiveClick. If it starts as null, no row is checked.
         */
        private SortType sortType;

        private SortAdapter(Context context, SortType sortType) {
            super(context, SortType.values());
            this.sortType = sortType;
        }

        @Override
        protected final void bindView(View view, Object item, int position) {
            final SortType sortType = (SortType) item;
            final CheckedTextView ctv = (CheckedTextView) view;
            ctv.setText(sortType.getDescription());
            // Identity comparison works because enum constants are singletons, so at most one row
            // is checked.
            ctv.setChecked(sortType == this.sortType);
        }

        @Override
        protected final int getLayoutResId(int viewType) {
            return android.R.layout.simple_list_item_single_choice;
        }
    }

    public SortDialog(Context context, SortType initialSortType, boolean initialReversed, final SortSelectListener listener) {
        super(context);
        final View content = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sort, (ViewGroup) findViewById(android.R.id.content), false);

        final SimulateListView listView = content.findViewById(R.id.list_view);
        final SortAdapter adapter = new SortAdapter(context, initialSortType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(adapter, parent, view, position, id));

        final CheckedTextView reverse = content.findViewById(R.id.order);
        reverse.setChecked(initialReversed);
        // CheckedTextView does not toggle itself on click, so the check state is flipped here by
        // hand.
        reverse.setOnClickListener(v -> toggleChecked(reverse, v));

        setTitle(R.string.sort_dialog_title);
        setView(content);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.confirm), (dialog, which) -> onPositiveClick(listener, adapter, reverse, dialog, which));
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        setOnDismissListener(dialog -> onDismiss(dialog));
    }

    private static void onItemClick(SortAdapter adapter, SimulateListView parent, View view, int position, long id) {
        // The position indexes SortType.values() in the order given to the adapter; for example,
        // position 0 picks the first constant.
        adapter.sortType = (SortType) adapter.getItem(position);
        adapter.notifyDataSetChanged();
    }

    private void onPositiveClick(SortSelectListener listener, SortAdapter adapter, CheckedTextView reverse, DialogInterface dialog, int which) {
        // If the user never tapped a row, this reports the initial sort type unchanged.
        listener.onSelected(adapter.sortType, reverse.isChecked());
        SortDialog.this.dismiss();
    }

    private static void toggleChecked(CheckedTextView reverse, View v) {
        reverse.setChecked(!reverse.isChecked());
    }

    private void onDismiss(DialogInterface dialog) {
        // Replacing the positive handler on dismiss means the button no longer references the
        // lambda holding the listener, adapter and toggle.
        setButton(DialogInterface.BUTTON_POSITIVE, "", (DialogInterface.OnClickListener) null);
    }
}
