/*
 * Shows captured request and response bodies as a list, one row per body, each drawn either as
 * text or as a hex dump. Decode callbacks can come from any thread, so onTarget and onMessage post
 * to the UI thread, where the title is set and each body is appended as a request or response item
 * before the list redraws. bindView styles a row by item type and shows exactly one of the two
 * body views, picked by the item's displayMode; showAsText and showAsHex set that mode on every
 * item at once.
 */
package com.torrorio.httpcanary.ui.capture;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.torrorio.ufc70.util.DateFormatter;
import com.torrorio.ufc70.util.ViewHolderAdapter;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.cache.DecodeListener;
import com.torrorio.httpcanary.ui.dialog.HexItemActions;
import com.torrorio.httpcanary.ui.dialog.SelectionActionDialog;
import com.torrorio.httpcanary.widget.HexItemView;
import com.torrorio.httpcanary.widget.OnItemClickListener;
import com.torrorio.httpcanary.widget.TextItemView;

import java.util.Iterator;

public final class ContentAdapter extends ViewHolderAdapter
        implements DecodeListener {

    private static final String TIME_FORMAT = "HH:mm:ss.SSS";

    public OnItemClickListener itemClickListener;
    private final FragmentActivity activity;
    /**
     * Root content view of the activity, used as the anchor for the option popups of both body
     * views.
     */
    private final View contentView;

    public ContentAdapter(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        this.contentView = activity.findViewById(android.R.id.content);
    }

    private void dispatchTextClick(int position, View view) {
        OnItemClickListener listener = itemClickListener;
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    private void dispatchHexClick(int position, View view) {
        OnItemClickListener listener = itemClickListener;
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    /**
     * The title is the name, a colon, then the type number; for example, name "api" with type 1
     * gives "api:1".
     */
    private void showTitle(String name, int type) {
        activity.setTitle(name + ":" + type);
    }

    private void appendBody(boolean request, long id, byte[] body) {
        // New items start in text mode (the BodyItem constructor sets it), even after showAsHex.
        // The whole list then redraws.
        add(request ? new RequestItem(id, body) : new ResponseItem(id, body));
        notifyDataSetChanged();
    }

    private int dimenPixelOffset(int id) {
        return appContext.getResources().getDimensionPixelOffset(id);
    }

    @Override
    public final int getItemViewType(int position) {
        // Items are only RequestItem (0) or ResponseItem (1), which keeps every view type below
        // the count of 2 returned below.
        BodyItem item = (BodyItem) getItem(position);
        return item.type;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    protected final void bindView(View view, Object object, int position) {
        BodyItem item = (BodyItem) object;

        LinearLayout root = (LinearLayout) view;

        // Rows get small spacing between neighbours and normal spacing at the ends of the list.
        // The first row gets normal top padding and the last row normal bottom padding, so a
        // single row gets both.
        int topPadding = dimenPixelOffset((
                position == 0) ? R.dimen.spacing_normal : R.dimen.spacing_small);
        int bottomPadding = dimenPixelOffset(
                (position == getCount() - 1) ? R.dimen.spacing_normal : R.dimen.spacing_small);
        root.setPadding(
                root.getPaddingLeft(), topPadding, root.getPaddingRight(), bottomPadding);

        TextView tvTime = (TextView) findCachedView(view, R.id.item_capture_body_time_txt);
        // The item's id is passed as the time value and shown to the millisecond.
        tvTime.setText(DateFormatter.format(TIME_FORMAT, item.id));

        TextView tvOrdinal = (TextView) findCachedView(view, R.id.item_capture_body_ordinal_txt);
        // The ordinal is 1-based: position 0 shows 1.
        tvOrdinal.setText(String.valueOf(position + 1));

        TextItemView itemView = (TextItemView) findCachedView(view, R.id.item_capture_body_text);

        HexItemView hexItemView = (HexItemView) findCachedView(view, R.id.item_capture_body_hex);

        TextView tvDirection = (TextView) findCachedView(view, R.id.item_capture_body_direction_txt);
        tvDirection.setText(item.type == 0
                ? R.string.short_request : R.string.short_response);

        // A reused row whose hex view already reports an options window keeps its actions and
        // anchor. Otherwise the view gets actions bound to this activity and the content root as
        // anchor.
        if (hexItemView.getOptionsWindow() == null) {
            View anchorView = contentView;
            hexItemView.actions = new HexItemActions(activity, hexItemView);
            hexItemView.anchorView = anchorView;
        }

        hexItemView.setBackgroundColor(
                activity.getResources().getColor(item.type == 0
                        ? R.color.request : R.color.response));

        hexItemView.setOnClickListener(v -> dispatchHexClick(position, v));

        if (itemView.getOptionsWindow() == null) {
            View anchorView = contentView;
            itemView.selectionDialog = new SelectionActionDialog(activity, itemView);
            itemView.anchorView = anchorView;
        }

        itemView.setOnClickListener(v -> dispatchTextClick(position, v));

        itemView.setBackgroundColor(
                activity.getResources().getColor(item.type == 0
                        ? R.color.request : R.color.response));

        // Only one body view stays visible. The other has its data cleared so a reused row doesn't
        // keep an old body. Text mode builds the String from the bytes with the platform default
        // charset.
        if (item.displayMode == 0) {
            itemView.setText(new String(item.body));
            itemView.setVisibility(View.VISIBLE);

            hexItemView.setData(null);
            hexItemView.setVisibility(View.GONE);
        } else {
            itemView.setData(null);
            itemView.setVisibility(View.GONE);

            hexItemView.setData(item.body);
            hexItemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onTarget(String name, int type) {
        // Posting to the UI thread keeps title changes on the main thread, whatever thread calls
        // this.
        activity.runOnUiThread(() -> showTitle(name, type));
    }

    @Override
    public final void onMessage(boolean request, long id, byte[] body) {
        // The append and the redraw run on the UI thread, so the list contents change only there,
        // in the order the posts arrive.
        activity.runOnUiThread(() -> appendBody(request, id, body));
    }

    @Override
    protected final int getLayoutResId(int position) {
        return R.layout.view_item_capture_body;
    }

    public final void showAsText() {
        // Every item is switched, not just the visible rows, and the redraw makes bindView swap
        // which body view shows.
        Iterator<BodyItem> iterator = getItems().iterator();
        while (iterator.hasNext()) {
            iterator.next().displayMode = 0;
        }
        notifyDataSetChanged();
    }

    public final void showAsHex() {
        Iterator<BodyItem> iterator = getItems().iterator();
        while (iterator.hasNext()) {
            iterator.next().displayMode = 1;
        }
        notifyDataSetChanged();
    }

    private static final class ResponseItem extends BodyItem {
        private ResponseItem(long id, byte[] body) {
            super(id, 1, body);
        }
    }

    private static final class RequestItem extends BodyItem {
        private RequestItem(long id, byte[] body) {
            super(id, 0, body);
        }
    }

    /**
     * Holds one decoded body. The type fixes request or response for the item's lifetime, while
     * displayMode can change.
     */
    public abstract static class BodyItem {
        final long id;
        // 0 for a request body, 1 for a response body
        public final int type;
        public final byte[] body;

        // 0 shows the body as text, 1 as hex
        public int displayMode;

        private BodyItem(long id, int type, byte[] body) {
            this.id = id;
            this.type = type;
            this.body = body;
            this.displayMode = 0;
        }
    }

}
