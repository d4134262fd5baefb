/*
 * Shows a captured message's headers inside a scroll view. setData sets a top line and builds a
 * HeadersAdapter over the header entries for the SimulateListView. Each row shows the name bold in
 * blue, a colon, and the value in the primary color. Tapping a row opens a preview screen for
 * Cookie, Set-Cookie and referrer headers with query parameters, and a MessageMenu for anything
 * else; long-pressing copies the value. Child views are looked up in onFinishInflate, so setData
 * works only after inflation.
 */
package com.torrorio.httpcanary.ui.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.SpanBuilder;
import com.torrorio.ufc70.util.ViewHolderAdapter;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.ui.dialog.MessageMenu;
import com.torrorio.httpcanary.ui.preview.PreviewCookieActivity;
import com.torrorio.httpcanary.ui.preview.PreviewSetCookiesActivity;
import com.torrorio.httpcanary.ui.preview.PreviewURLActivity;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.widget.SimulateListView;

import java.util.List;

/**
 * View for displaying headers
 */
public class ContentHeadersView extends ScrollView {
    TextView headerTextView;
    View placeholderView;
    SimulateListView listView;

    public ContentHeadersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, which is why they are fetched here rather
        // than in the constructor.
        headerTextView = findViewById(R.id.headerTextView);
        placeholderView = findViewById(R.id.headerPlaceholderTextView);
        listView = findViewById(R.id.listView);
    }

    /**
     * Shows the request or status line above the header entries; the placeholder stands in when
     * there is neither.
     */
    public final void setData(Activity activity, String headerLine, List<HttpCaptureRecord.Entry> headers) {
        headerTextView.setText(headerLine);
        // A null line hides the text view rather than leaving an empty gap above the entries.
        headerTextView.setVisibility(headerLine == null ? GONE : VISIBLE);
        placeholderView.setVisibility(headerLine == null && CollectionUtils.isEmpty(headers) ? VISIBLE : GONE);
        // A fresh adapter on each call replaces any previously shown entries.
        listView.setAdapter(new HeadersAdapter(activity, headers));
    }

    final class HeadersAdapter extends ViewHolderAdapter {
        /**
         * Kept because preview screens and the menu need an Activity, not just a Context.
         */
        private Activity activity;

        private HeadersAdapter(Activity activity, List<HttpCaptureRecord.Entry> entries) {
            super(activity, entries);
            this.activity = activity;
        }

        @Override
        protected final int getLayoutResId(int position) {
            return R.layout.item_headers;
        }

        @Override
        protected final void bindView(View view, Object data, int position) {
            HttpCaptureRecord.Entry item = (HttpCaptureRecord.Entry) data;
            TextView textView = (TextView) findCachedView(view, R.id.keyValueTextView);
            SpanBuilder builder = new SpanBuilder(item.name);
            // The colon comes from a string resource and is kept out of the blue bold span; only
            // the name is styled that way.
            builder.color(ContentHeadersView.this.getResources().getColor(R.color.blue))
                    .bold()
                    .append(ContentHeadersView.this.getResources().getString(R.string.colon))
                    .append(" ")
                    .append(new SpanBuilder(item.value)
                            .color(ContentHeadersView.this.getResources().getColor(R.color.colorPrimary)).builder);
            textView.setText(builder.builder);

            textView.setOnClickListener(v -> {
                openEntry(item, v);
            });
            // Returning true from copyValue consumes the long press, so the click handler does not
            // also fire.
            textView.setOnLongClickListener(v -> copyValue(item, v));

        }

        private void openEntry(HttpCaptureRecord.Entry item, View v) {
            // A null or empty value opens nothing, not even the menu.
            if (TextUtils.isEmpty(item.value)) {
                return;
            }
            // Handle some special key-values as shortcuts. Or just show a context menu.
            if ("Cookie".equalsIgnoreCase(item.name)) {
                Intent intent = new Intent(activity, PreviewCookieActivity.class);
                intent.putExtra("cookie", item.value);
                activity.startActivity(intent);
                return;
            }
            if ("Set-Cookie".equalsIgnoreCase(item.name)) {
                String host = null;
                // getItems is the list this adapter was built from, so the host comes from the
                // same message. The first Host entry, matched case-insensitively, wins, and host
                // stays null when there is none.
                for (HttpCaptureRecord.Entry e : (List<HttpCaptureRecord.Entry>) getItems()) {
                    if ("Host".equalsIgnoreCase(e.name)) {
                        host = e.value;
                        break;
                    }
                }
                Intent intent = new Intent(activity, PreviewSetCookiesActivity.class);
                intent.putExtra("host", host);
                intent.putExtra("set-cookie", item.value);
                activity.startActivity(intent);
                return;
            }
            // Both the misspelled header and the correct spelling are matched, ignoring case.
            if ("referrer".equalsIgnoreCase(item.name) || "referer".equalsIgnoreCase(item.name)) {
                Uri uri = Uri.parse(item.value);
                // getQueryParameterNames throws UnsupportedOperationException for opaque URIs such
                // as "mailto:x". That case, or a URI without query parameters, falls through to
                // the generic menu.
                try {
                    if (!CollectionUtils.isEmpty(uri.getQueryParameterNames())) {
                        Intent intent = new Intent(activity, PreviewURLActivity.class);
                        intent.putExtra("uri", uri);
                        activity.startActivity(intent);
                        return;
                    }
                } catch (UnsupportedOperationException ignored) {
                }
            }
            // Reached for every other header and for referrers that the URL preview did not take;
            // the colon string is passed as the separator.
            MessageMenu menu = new MessageMenu(activity, item.name, item.value,
                    activity.getString(R.string.colon));
            menu.menu.show();
        }

        private boolean copyValue(HttpCaptureRecord.Entry item, View v) {
            // The message reports failure too, based on the boolean returned by
            // ClipboardUtils.copy.
            MessageUtils.showMessage(ContentHeadersView.this, ClipboardUtils.copy(item.value)
                    ? R.string.copied : R.string.error_clipboard_operation);
            return true;
        }
    }
}
