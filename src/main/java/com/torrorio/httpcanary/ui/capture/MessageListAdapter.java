/*
 * Shows a captured WebSocket conversation as a chat-style list of text, binary, ping, pong and
 * close frames. The FrameListener callbacks wrap each frame in a MessageItem subclass and hand it
 * to the UI thread, where it is appended and the list refreshed. Each item's type code and
 * direction then pick both its view type and its layout, and bindView fills in the row's padding,
 * relative time and frame text.
 */
package com.torrorio.httpcanary.ui.capture;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.utils.RelativeTime;
import com.torrorio.httpcanary.websocket.FrameListener;
import com.torrorio.ufc70.util.SpanBuilder;
import com.torrorio.ufc70.util.ViewHolderAdapter;

public final class MessageListAdapter extends ViewHolderAdapter implements FrameListener {

    private final Activity activity;

    public MessageListAdapter(Activity context) {
        super(context);
        this.activity = context;
    }

    /**
     * Five type codes (0 to 4) times two directions gives ten view types, matching the 0 to 9
     * range that getItemViewType produces; the adapter contract needs every view type to be below
     * this count.
     */
    @Override
    public final int getViewTypeCount() {
        return 10;
    }

    // Two view types per item type: one for each direction.
    @Override
    public final int getItemViewType(int position) {
        MessageItem item = (MessageItem) getItem(position);
        if (item.outgoing) {
            return item.type * 2;
        } else {
            return item.type * 2 + 1;
        }
    }

    @Override
    protected final void bindView(View view, Object item, int position) {
        MessageItem messageItem = (MessageItem) item;

        LinearLayout root = (LinearLayout) view;
        {
            // The first row gets the edge spacing above it and the last row gets it below, so a
            // one-item list gets it on both sides; inner rows use the normal spacing.
            int top = getDimension(position == 0 ? R.dimen.message_row_spacing_edge : R.dimen.message_row_spacing);
            int bottom = getDimension(position == getCount() - 1 ? R.dimen.message_row_spacing_edge : R.dimen.message_row_spacing);
            int leftRight24 = getDimension(R.dimen.message_row_side_wide);
            int leftRight8 = getDimension(R.dimen.message_row_side_narrow);
            // Outgoing rows are indented wide on the left and narrow on the right, and incoming
            // rows the reverse, which pushes each side's rows toward its own edge.
            root.setPadding(
                    messageItem.outgoing ? leftRight24 : leftRight8,
                    top,
                    messageItem.outgoing ? leftRight8 : leftRight24,
                    bottom
            );
        }

        // Every row layout must hold an sgn3 TextView, since the time is set for all types before
        // the type-specific branch.
        TextView atv = (TextView) findCachedView(view, R.id.sgn3);
        atv.setText(RelativeTime.formatRelativeTime(appContext, messageItem.time));

        {
            // Each branch assumes that the layout chosen by getLayoutResId for that type holds the
            // named view and that the item is the matching subclass, since the casts fail
            // otherwise. Ping and pong payloads are decoded with the platform default charset and
            // shown after a bold label, and close frames read like "1000 normal".
            MessageItem it = (MessageItem) getItem(position);
            if (it.type == 0) {
                ((TextView) findCachedView(view, R.id.sgn1))
                        .setText(((TextItem) messageItem).text);
            } else if (it.type == 2) {
                ((TextView) findCachedView(view, R.id.sgn6))
                        .setText(new SpanBuilder("Ping").bold().append(" " + new String(((PingItem) messageItem).data)).builder);
            } else if (it.type == 3) {
                ((TextView) findCachedView(view, R.id.sgn5))
                        .setText(new SpanBuilder("Pong").bold().append(" " + new String(((PongItem) messageItem).data)).builder);
            } else if (it.type == 4) {
                ((TextView) findCachedView(view, R.id.sgn4))
                        .setText(((CodeReasonItem) messageItem).code + " " + ((CodeReasonItem) messageItem).reason);
            }
        }
    }

    @Override
    protected final int getLayoutResId(int position) {
        MessageItem messageItem = (MessageItem) getItem(position);
        if (messageItem.type == 0) {
            return messageItem.outgoing ? R.layout.item_ws_text_out : R.layout.item_ws_text_in;
        } else if (messageItem.type == 1) {
            return messageItem.outgoing ? R.layout.item_ws_binary_out : R.layout.item_ws_binary_in;
        } else if (messageItem.type == 2) {
            return messageItem.outgoing ? R.layout.item_ws_ping_out : R.layout.item_ws_ping_in;
        } else if (messageItem.type == 3) {
            return messageItem.outgoing ? R.layout.item_ws_pong_out : R.layout.item_ws_pong_in;
        } else {
            return messageItem.outgoing ? R.layout.item_ws_close_out : R.layout.item_ws_close_in;
        }
    }

    @Override
    public final void onText(boolean outgoing, long time, String text) {
        activity.runOnUiThread(() -> addText(text, time, outgoing));
    }

    private void addText(String text, long time, boolean outgoing) {
        add(new TextItem(text, time, outgoing));
        notifyDataSetChanged();
    }

    @Override
    public final void onPing(boolean outgoing, long time, byte[] data) {
        activity.runOnUiThread(() -> addPing(data, time, outgoing));
    }

    private void addPing(byte[] data, long time, boolean outgoing) {
        add(new PingItem(data, time, outgoing));
        notifyDataSetChanged();
    }

    @Override
    public final void onPong(boolean outgoing, long time, byte[] data) {
        activity.runOnUiThread(() -> addPong(data, time, outgoing));
    }

    private void addPong(byte[] data, long time, boolean outgoing) {
        add(new PongItem(data, time, outgoing));
        notifyDataSetChanged();
    }

    @Override
    public final void onBinary(boolean outgoing, long time, byte[] data) {
        activity.runOnUiThread(() -> addBinary(data, time, outgoing));
    }

    private void addBinary(byte[] data, long time, boolean outgoing) {
        add(new BinaryItem(data, time, outgoing));
        notifyDataSetChanged();
    }

    @Override
    public final void onClose(boolean outgoing, long time, int code, String reason) {
        activity.runOnUiThread(() -> addStatus(code, reason, time, outgoing));
    }

    private void addStatus(int code, String reason, long time, boolean outgoing) {
        add(new CodeReasonItem(code, reason, time, outgoing));
        notifyDataSetChanged();
    }

    private int getDimension(int resId) {
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        return appContext.getResources().getDimensionPixelOffset(resId);
    }

    /**
     * Fields shared by every row: type is the fixed code set by each subclass constructor (text 0,
     * binary 1, ping 2, pong 3, close 4), time is formatted by RelativeTime for display, and
     * outgoing chooses the direction. The constructors are private, so only this adapter creates
     * items.
     */
    public static class MessageItem {
        final int type;
        final long time;
        final boolean outgoing;

        private MessageItem(int type, long time, boolean outgoing) {
            this.type = type;
            this.time = time;
            this.outgoing = outgoing;
        }
    }

    public static final class TextItem extends MessageItem {
        public final String text;

        private TextItem(String text, long time, boolean outgoing) {
            super(0, time, outgoing);
            this.text = text;
        }
    }

    public static final class BinaryItem extends MessageItem {
        public final byte[] data;

        private BinaryItem(byte[] data, long time, boolean outgoing) {
            super(1, time, outgoing);
            this.data = data;
        }
    }

    public static final class PingItem extends MessageItem {
        public final byte[] data;

        private PingItem(byte[] data, long time, boolean outgoing) {
            super(2, time, outgoing);
            this.data = data;
        }
    }

    public static final class PongItem extends MessageItem {
        public final byte[] data;

        private PongItem(byte[] data, long time, boolean outgoing) {
            super(3, time, outgoing);
            this.data = data;
        }
    }

    public static final class CodeReasonItem extends MessageItem {
        final int code;
        final String reason;

        private CodeReasonItem(int code, String reason, long time, boolean outgoing) {
            super(4, time, outgoing);
            this.code = code;
            this.reason = reason;
        }

        @Override
        public final String toString() {
            return "{\n" +
                    "    \"code\": " + code + ",\n" +
                    "    \"reason\": \"" + reason + "\"\n" +
                    "}";
        }
    }

}
