/*
 * Offers HTTP header name suggestions in an auto-complete text field. After inflation it installs
 * an adapter whose filter matches the typed text, ignoring case, against a fixed list of header
 * names, and it shows the matched prefix of each suggestion in bold. Suggestions appear from the
 * first typed character, and a lone suggestion that already equals the input exactly is
 * suppressed.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.torrorio.ufc70.util.SpanBuilder;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

public class HttpHeaderNameInputView extends AppCompatAutoCompleteTextView {
    public HttpHeaderNameInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setAdapter(new HeaderNameAdapter(getContext()));
        // Filtering starts as soon as one character is typed.
        setThreshold(1);
    }

    // inner class, custom adapter
    private final class HeaderNameAdapter extends ViewHolderAdapter implements Filterable {
        private HeaderNameAdapter(Context context) {
            super(context);
        }

        @Override
        public final Filter getFilter() {
            // A new Filter is built on each call; under Android's Filter contract,
            // performFiltering runs on a worker thread and publishResults on the UI thread, so
            // only publishResults touches the adapter.
            return new Filter() {
                @Override
                protected final FilterResults performFiltering(CharSequence input) {
                    if (TextUtils.isEmpty(input)) {
                        // Empty input gives null results, which publishResults passes on to
                        // replaceAll as a null list.
                        return null;
                    }

                    FilterResults results = new FilterResults();
                    List<CharSequence> items = new ArrayList<>();
                    // Each name is lowercased and prefix-compared with the lowercased input; for
                    // input "co", names such as "Connection", "Content-Type" and "Cookie" match.
                    for (String name : headerNames) {
                        // case insensitive
                        if (name.toLowerCase().startsWith(input.toString().toLowerCase())) {
                            // The bold part is cut from the header name, not from the input, so
                            // suggestions keep the list's capitalization; for "co", "Connection"
                            // shows a bold "Co" followed by "nnection".
                            SpanBuilder item = new SpanBuilder(name.substring(0, input.length()))
                                    .bold();
                            // A name exactly as long as the input has nothing left to append after
                            // the bold prefix.
                            if (name.length() > input.length()) {
                                item.append(new SpanBuilder(name.substring(input.length())).builder);
                            }
                            items.add(item.builder);
                        }
                    }

                    // if there is only one result and same with the input, ignore it
                    if (items.size() == 1 && items.get(0).toString().equals(input.toString())) {
                        // The check compares plain text with case: typing "DNT" clears the only
                        // match, while typing "dnt" still offers "DNT".
                        items.clear();
                    }

                    results.values = items;
                    // count is kept equal to the list size so that the base Filter knows how many
                    // results exist.
                    results.count = items.size();
                    return results;
                }

                @Override
                protected final void publishResults(CharSequence constraint, FilterResults results) {
                    //noinspection unchecked
                    replaceAll(results == null ? null : (List<CharSequence>) results.values);
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        protected final void bindView(View view, Object data, int position) {
            // Items are the CharSequences built in performFiltering, so the bold spans carry
            // through to the row.
            CharSequence item = (CharSequence) data;
            TextView textView = (TextView) view;
            textView.setText(item);
        }

        @Override
        protected final int getLayoutResId(int position) {
            // The root of the platform simple_list_item_1 layout is a TextView, which is why
            // bindView can cast the row view directly.
            return android.R.layout.simple_list_item_1;
        }
    }

    // common HTTP header names offered as suggestions
    private static final String[] headerNames = {
            "Accept",
            "Accept-Charset",
            "Accept-Encoding",
            "Accept-Language",
            "Accept-Ranges",
            "Access-Control-Allow-Credentials",
            "Access-Control-Allow-Headers",
            "Access-Control-Allow-Methods",
            "Access-Control-Allow-Origin",
            "Access-Control-Expose-Headers",
            "Access-Control-Max-Age",
            "Access-Control-Request-Headers",
            "Access-Control-Request-Method",
            "Age",
            "Allow",
            "Alt-Svc",
            "Authorization",
            "Cache-Control",
            "Clear-Site-Data",
            "Connection",
            "Content-Disposition",
            "Content-Encoding",
            "Content-Language",
            "Content-Length",
            "Content-Location",
            "Content-Range",
            "Content-Security-Policy",
            "Content-Security-Policy-Report-Only",
            "Content-Type",
            "Cookie",
            "Cookie2",
            "DNT",
            "Date",
            "ETag",
            "Early-Data",
            "Expect",
            "Expect-CT",
            "Expires",
            "Feature-Policy",
            "Forwarded",
            "From",
            "Host",
            "If-Match",
            "If-Modified-Since",
            "If-None-Match",
            "If-Range",
            "If-Unmodified-Since",
            "Index",
            "Keep-Alive",
            "Large-Allocation",
            "Last-Modified",
            "Location",
            "Origin",
            "Pragma",
            "Proxy-Authenticate",
            "Proxy-Authorization",
            "Public-Key-Pins",
            "Public-Key-Pins-Report-Only",
            "Range",
            "Referer",
            "Referrer-Policy",
            "Retry-After",
            "Sec-WebSocket-Accept",
            "Server",
            "Server-Timing",
            "Set-Cookie",
            "Set-Cookie2",
            "SourceMap",
            "Strict-Transport-Security",
            "TE",
            "Timing-Allow-Origin",
            "Tk",
            "Trailer",
            "Transfer-Encoding",
            "Upgrade-Insecure-Requests",
            "User-Agent",
            "Vary",
            "Via",
            "WWW-Authenticate",
            "Warning",
            "X-Content-Type-Options",
            "X-DNS-Prefetch-Control",
            "X-Forwarded-For",
            "X-Forwarded-Host",
            "X-Forwarded-Proto",
            "X-Frame-Options",
            "X-XSS-Protection",
    };
}
