/*
 * Shows a list of capture records in a frame, with a message view that the list shows when it is
 * empty. onFinishInflate binds both child views by id, so the inflated layout must contain them
 * before any data call. setData creates the adapter on its first call and replaces its items
 * afterwards, while replaceCaptures and clearItems act only on an adapter that already exists.
 * Each row shows an HTTP or WebSocket record's URL, or a transport record's protocol, host and
 * port.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.ufc70.util.ViewHolderAdapter;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.TransportCaptureRecord;
import com.torrorio.httpcanary.db.WebSocketCaptureRecord;

import java.util.List;

public class PictureInPictureView extends FrameLayout {

    private ListView listView;
    private TextView emptyView;

    private CaptureListAdapter adapter;

    public PictureInPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emptyView = findViewById(R.id.pip_empty_view);
        listView = findViewById(R.id.pip_list_view);
        listView.setEmptyView(emptyView);
    }

    public void setCaptureRunning(boolean running) {
        // Before inflation emptyView is still null, so the message is not set.
        if (emptyView != null) {
            emptyView.setText(running ? R.string.pip_empty_message_1 : R.string.pip_empty_message_3);
        }
    }

    public void setData(List<CaptureRecord> items) {
        if (adapter == null) {
            adapter = new CaptureListAdapter(getContext(), items);
            listView.setAdapter(adapter);
        } else {
            adapter.replaceAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    public final void clearItems() {
        // Skips the refresh when there is nothing to clear.
        if (adapter != null && !adapter.isEmpty()) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public final void replaceCaptures(List<CaptureRecord> items) {
        // Updates are dropped until setData has created the adapter and while the view is not
        // VISIBLE, so a caller showing the view again has to push the current list itself.
        if (adapter == null) return;
        if (getVisibility() != VISIBLE) return;
        adapter.replaceAll(items);
        adapter.notifyDataSetChanged();
    }

    private final static class CaptureListAdapter extends ViewHolderAdapter {

        private CaptureListAdapter(Context context, List<CaptureRecord> items) {
            super(context, items);
        }

        @Override
        protected final int getLayoutResId(int position) {
            return R.layout.pip_list_item;
        }

        @Override
        protected final void bindView(View itemView, final Object i, int position) {
            final CaptureRecord item = (CaptureRecord) i;

            if (item instanceof HttpCaptureRecord) {
                ((TextView) itemView).setText(((HttpCaptureRecord) item).getUrl());
            } else if (item instanceof WebSocketCaptureRecord) {
                ((TextView) itemView).setText(((WebSocketCaptureRecord) item).getUrl());
            } else if (item instanceof TransportCaptureRecord) {
                TransportCaptureRecord mitmCapture = (TransportCaptureRecord) item;
                String host = mitmCapture.getHost();
                // An empty host falls back to the remote IP, so the row then reads protocol,
                // space, IP, colon, port.
                if (TextUtils.isEmpty(host)) host = mitmCapture.getRemoteIp();
                ((TextView) itemView).setText(mitmCapture.getProtocol() + " " + host + ":" + mitmCapture.getRemotePort());
            }
        }
    }
}
