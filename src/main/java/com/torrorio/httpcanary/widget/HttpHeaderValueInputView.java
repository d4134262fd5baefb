/*
 * Offers completion suggestions for an HTTP header value, chosen by the header name. setHeaderName
 * looks the name up in a static table, ignoring case, and stores the matching value list in
 * candidateValues. Each time the filter runs, it reads that field, keeps the entries whose start
 * matches the typed text ignoring case, bolds the matched part and hands the list to the adapter
 * installed after inflation. Without a prior setHeaderName call, or for an unknown name, no
 * suggestions appear.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpHeaderValueInputView extends AppCompatAutoCompleteTextView {

    /**
     * Media types offered for both Accept and Content-Type; the same array object is placed under
     * both keys, so a change to it affects both headers.
     */
    private static final String[] browserMimeTypes = new String[]{
            "*/*",
            "application/*",
            "application/atom-xml",
            "application/ecmascript",
            "application/gzip",
            "application/hal+json",
            "application/javascript",
            "application/json",
            "application/mp4",
            "application/octet-stream",
            "application/ogg",
            "application/pdf",
            "application/postscript",
            "application/rtf",
            "application/vcard+xml",
            "application/vnd.siren+json",
            "application/widget",
            "application/wsdl+xml",
            "application/x-www-form-urlencoded",
            "application/xhtml+xml",
            "application/xml",
            "application/xml-dtd",
            "application/x-yaml",
            "application/zip",
            "application/zlib",
            "audio/*",
            "audio/3gpp",
            "audio/3gpp2",
            "audio/ac3",
            "audio/AMR",
            "audio/DV",
            "audio/mp4",
            "audio/mpeg",
            "audio/ogg",
            "audio/vorbis",
            "image/*",
            "image/gif",
            "image/jpeg",
            "image/png",
            "image/svg+xml",
            "image/tiff",
            "message/*",
            "message/CPIM",
            "message/partial",
            "message/sip",
            "message/tracking-status",
            "multipart/*",
            "multipart/byteranges",
            "multipart/digest",
            "multipart/encrypted",
            "multipart/form-data",
            "multipart/mixed",
            "multipart/parallel",
            "multipart/signed",
            "multipart/voice-message",
            "text/*",
            "text/css",
            "text/csv",
            "text/dns",
            "text/enriched",
            "text/html",
            "text/plain",
            "text/richtext",
            "text/rtf",
            "text/tab-separated-values",
            "text/uri-list",
            "text/vcard",
            "text/vnd.yaml",
            "text/xml",
            "text/x-yaml",
            "video/*",
            "video/3gpp",
            "video/DV",
            "video/H261",
            "video/H263",
            "video/H264",
            "video/JPEG",
            "video/jpeg2000",
            "video/quicktime",
            "video/raw"
    };

    /**
     * Language tags offered for Accept-Language; matching is by prefix, so typing "de" lists "de"
     * and every "de-" variant.
     */
    private static final String[] languages = new String[]{
            "cs-CZ",
            "de",
            "de-AT",
            "de-CH",
            "de-DE",
            "en",
            "en-AU",
            "en-US",
            "en-GB",
            "es",
            "fr",
            "fr-CA",
            "fr-CH",
            "it",
            "jp",
            "ja-JP",
            "ja",
            "ko",
            "ko-KR",
            "pt",
            "ru",
            "zh",
            "zh-CN",
            "zh-TW"
    };

    private static final String[] httpMethods = new String[]{
            "DELETE",
            "GET",
            "HEAD",
            "OPTIONS",
            "POST",
            "PUT"
    };

    /**
     * Content codings shared by Accept-Encoding and Content-Encoding through one array.
     */
    private static final String[] encodings = new String[]{
            "br",
            "compress",
            "deflate",
            "exi",
            "gzip",
            "identity",
            "pack200-gzip"
    };

    private static final String[] transferEncodings = new String[]{
            "chunked",
            "compress",
            "deflate",
            "gzip",
            "identity"
    };

    /**
     * Maps header name to value list. HashMap lookup is case-sensitive, which is why setHeaderName
     * scans the keys with equalsIgnoreCase instead of calling get with the typed name.
     */
    private static final Map<String, String[]> headerValueMap = new HashMap<String, String[]>() {{
        put("Accept", browserMimeTypes);
        put("Accept-Charset", new String[]{
                "ISO-2022-JP",
                "ISO-2022-JP-2",
                "ISO-2022-KR",
                "ISO-8859-1",
                "ISO-8859-2",
                "ISO-8859-3",
                "ISO-8859-4",
                "ISO-8859-5",
                "ISO-8859-6",
                "ISO-8859-7",
                "ISO-8859-8",
                "ISO-8859-9",
                "ISO-8859-10",
                "ISO-8859-11",
                "ISO-8859-12",
                "ISO-8859-13",
                "ISO-8859-14",
                "ISO-8859-15",
                "US-ASCII",
                "UTF-8",
                "UTF-16",
                "UTF-32"
        });
        put("Accept-Encoding", encodings);
        put("Accept-Language", languages);
        put("Accept-Ranges", new String[]{
                "bytes",
                "none"
        });
        put("Access-Control-Allow-Credentials", new String[]{
                "true",
                "false"
        });
        put("Allow", httpMethods);
        // The max-age entry ends with "=" so that, once chosen, the user types the number of
        // seconds straight after it.
        put("Cache-Control", new String[]{
                "max-age=",
                "max-stale",
                "min-fresh",
                "no-cache",
                "no-store",
                "no-transform",
                "only-if-cached"
        });
        put("Connection", new String[]{
                "Keep-Alive",
                "Close"
        });
        put("Content-Type", browserMimeTypes);
        put("Content-Encoding", encodings);
        put("Transfer-Encoding", transferEncodings);
    }};

    /**
     * Values for the current header, or null when none are known; replaced on each setHeaderName
     * call and read by the filter.
     */
    private String[] candidateValues;

    public HttpHeaderValueInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installs the adapter once the view is inflated; a threshold of 1 starts filtering after the
     * first typed character.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setAdapter(new SuggestionAdapter(getContext()));
        setThreshold(1);
    }

    /**
     * Resets candidateValues first, so a null, empty or unknown name leaves no suggestions rather
     * than those of the previous header. The scan stops at the first key equal to the name
     * ignoring case; for example, "accept-encoding" picks the Accept-Encoding entry.
     */
    public void setHeaderName(String headerName) {
        candidateValues = null;
        if (TextUtils.isEmpty(headerName)) {
            return;
        }

        for (String key : headerValueMap.keySet()) {
            if (key.equalsIgnoreCase(headerName)) {
                candidateValues = headerValueMap.get(key);
                break;
            }
        }
    }

    private final class SuggestionAdapter extends ViewHolderAdapter implements Filterable {

        private SuggestionAdapter(Context context) {
            super(context);
        }

        @Override
        public final Filter getFilter() {
            return new Filter() {
                @Override
                protected final Filter.FilterResults performFiltering(final CharSequence constraint) {
                    // Filter runs performFiltering off the UI thread, so the field is read once
                    // into a local and the loop works on one array even if setHeaderName swaps it
                    // meanwhile.
                    final String[] values = candidateValues;
                    // A null result makes publishResults pass null to replaceAll, which is how
                    // empty input or an unknown header clears the suggestions.
                    if (TextUtils.isEmpty(constraint) || values == null) {
                        return null;
                    }

                    final Filter.FilterResults filterResults = new Filter.FilterResults();
                    final List<CharSequence> suggestions = new ArrayList<>();

                    for (final String suggestion : values) {
                        // The prefix test ignores case, while the shown text keeps the
                        // suggestion's own case: typing "APP" matches "application/json", shown as
                        // a bold "app" followed by "lication/json".
                        if (suggestion.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            SpanBuilder builder = new SpanBuilder(suggestion.substring(0, constraint.length())).bold();
                            // The tail is skipped when the suggestion is exactly as long as the
                            // input, since the bold prefix already covers all of it.
                            if (suggestion.length() > constraint.length()) {
                                builder.append(new SpanBuilder(suggestion.substring(constraint.length())).builder);
                            }
                            suggestions.add(builder.builder);
                        }
                    }

                    // The comparison is case-sensitive and applies only to a lone match: under
                    // Transfer-Encoding, typing "gzip" matches only "gzip" and clears the list,
                    // but typing "GZIP" keeps it.
                    if (suggestions.size() == 1 && suggestions.get(0).toString().equals(constraint.toString())) {
                        // Do not offer single suggestion if it is the same as input.
                        suggestions.clear();
                    }

                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();

                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected final void publishResults(final CharSequence constraint, final Filter.FilterResults results) {
                    // Runs on the UI thread with whatever performFiltering returned, passing null
                    // on through when filtering produced no results object.
                    replaceAll(results == null ? null : (List) results.values);
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Every row uses the platform single-line list item, whose root is a TextView, which
         * bindView relies on when it casts itemView.
         */
        @Override
        protected final int getLayoutResId(int position) {
            return android.R.layout.simple_list_item_1;
        }

        /**
         * Items are the spanned CharSequences built by the filter, so setting them directly keeps
         * the bold prefix.
         */
        @Override
        protected final void bindView(View itemView, final Object item, int position) {
            final CharSequence text = (CharSequence) item;
            ((TextView) itemView).setText(text);
        }
    }
}
