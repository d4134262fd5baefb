package com.torrorio.httpcanary.ui.content;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.megatronking.netbare.http.HttpProtocol;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.StringDecryptor;
import com.torrorio.httpcanary.base.BaseFragment;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.ui.dialog.HostMenu;
import com.torrorio.httpcanary.ui.preview.PreviewCookieActivity;
import com.torrorio.httpcanary.ui.preview.PreviewSetCookiesActivity;
import com.torrorio.httpcanary.ui.preview.PreviewURLActivity;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.ufc70.util.ActivityUtils;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.DateFormatter;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RecordDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private DetailAdapter adapter;
    private HttpCaptureRecord record;

    private List<DetailItem> buildItems() {
        List<DetailItem> items = new ArrayList<>();
        if (record == null) {
            return items;
        }

        String url = record.getUrl();
        if (url != null && record.isWebSocket()) {
            url = url.replaceFirst("http", "ws");
        }
        items.add(new UrlItem(getString(R.string._rd_url), url));
        String[] stateText = ﱻ().getResources().getStringArray(R.array.states);
        // The status is an index into the states array. A negative or out-of-range status gives
        // null, which the row shows as "-", instead of throwing.
        String state = record.getStatus() >= 0 && record.getStatus() < stateText.length ? stateText[record.getStatus()] : null;
        items.add(new DetailItem(getString(R.string._rd_state), state));
        items.add(new DetailItem(getString(R.string.injected), String.valueOf(record.getInjected())));
        items.add(new DetailItem(getString(R.string._rd_code),
                record.getStatus() == 1 ? String.valueOf(record.getCode()) : null));
        // The response protocol overrides the request protocol when both are set. If neither is
        // set, the row shows "-".
        HttpProtocol protocol = null;
        if (record.getReqProtocol() != null) {
            protocol = record.getReqProtocol();
        }
        if (record.getResProtocol() != null) {
            protocol = record.getResProtocol();
        }
        items.add(new DetailItem(getString(R.string._rd_protocol), protocol != null ? protocol.toString() : null));
        items.add(new DetailItem(getString(R.string._rd_method), record.getMethod() != null ? record.getMethod().name() : null));
        String host = record.getHost();
        // When the record has no host, the first "Host" request header is used, matched
        // case-insensitively.
        if (host == null && record.getReqHeaders() != null) {
            for (HttpCaptureRecord.Entry header : record.getReqHeaders()) {
                if (header.name.equalsIgnoreCase("Host")) {
                    host = header.value;
                    break;
                }
            }
        }
        items.add(new DetailItem(getString(R.string._rd_host), host));

        boolean persistentHttp11 = false;
        // Only HTTP/1.1 requests can be persistent. It needs "Connection: keep-alive" on the
        // request and no "Connection: close" on the response. Every other protocol reports false.
        if (record.getReqProtocol() == HttpProtocol.HTTP_1_1 && record.getReqHeaders() != null) {
            for (HttpCaptureRecord.Entry header : record.getReqHeaders()) {
                if (header.name.equalsIgnoreCase("Connection") && "keep-alive".equalsIgnoreCase(header.value)) {
                    persistentHttp11 = true;
                    break;
                }
            }
            if (persistentHttp11 && record.getResHeaders() != null) {
                for (HttpCaptureRecord.Entry header : record.getResHeaders()) {
                    if (header.name.equalsIgnoreCase("Connection") && "close".equalsIgnoreCase(header.value)) {
                        persistentHttp11 = false;
                        break;
                    }
                }
            }
        }
        items.add(new DetailItem(getString(R.string.persistent), String.valueOf(persistentHttp11)));
        String requestContentType = null, responseContentType = null;
        List<String> cookies = null, setCookies = null;
        if (record.getReqHeaders() != null) {
            for (HttpCaptureRecord.Entry header : record.getReqHeaders()) {
                // If Content-Type is repeated, the last header wins.
                if (header.name.equalsIgnoreCase("Content-Type")) {
                    requestContentType = header.value;
                } else if (header.name.equalsIgnoreCase("Cookie")) {
                    // The list is created lazily, so a request with no Cookie header adds no
                    // cookie row.
                    if (cookies == null) {
                        cookies = new ArrayList<>();
                    }
                    cookies.add(header.value);
                }
            }
        }

        if (record.getResHeaders() != null) {
            for (HttpCaptureRecord.Entry header : record.getResHeaders()) {
                if (header.name.equalsIgnoreCase("Content-Type")) {
                    responseContentType = header.value;
                } else if (header.name.equalsIgnoreCase("Set-Cookie")) {
                    // Empty Set-Cookie values are skipped. The row appears only when at least one
                    // non-empty value exists.
                    if (!TextUtils.isEmpty(header.value)) {
                        if (setCookies == null) {
                            setCookies = new ArrayList<>();
                        }
                        setCookies.add(header.value);
                    }
                }
            }
        }
        items.add(new DetailItem(getString(R.string._rd_req_content_type), requestContentType));
        items.add(new DetailItem(getString(R.string._rd_res_content_type), responseContentType));
        if (cookies != null) {
            StringBuilder sb = new StringBuilder();
            for (String cookie : cookies) {
                // Several Cookie headers are joined with ";", e.g. "a=1" and "b=2" give "a=1;b=2".
                if (sb.length() > 0) {
                    sb.append(";");
                }
                sb.append(cookie);
            }
            items.add(new CookieItem(getString(R.string._rd_cookie), sb.toString()));
        }
        if (setCookies != null) {
            items.add(new SetCookiesItem(getString(R.string.set_cookies), getString(R.string.num_set_cookies, setCookies.size()), setCookies));
        }
        items.add(new DetailItem(getString(R.string._rd_local), record.getRemoteIp() + ":" + record.getRemotePort()));

        items.add(DetailItem.header(getString(R.string.time)));
        items.add(new DetailItem(getString(R.string._rd_request_time), DateFormatter.format("yyyy-MM-dd HH:mm:ss.SSS", record.getTime())));
        // Response time is request time plus duration. A zero or negative duration shows "-".
        items.add(new DetailItem(getString(R.string._rd_response_time), record.getDuration() > 0L ?
                DateFormatter.format("yyyy-MM-dd HH:mm:ss.SSS", record.getTime() + record.getDuration()) : null));
        String duration = null;
        if (record.getDuration() > 0L) {
            long cost = record.getDuration();
            // Under 1000 ms the whole count is shown. From 1000 ms up it is seconds with two
            // decimals in the default locale, e.g. 1534 gives "1.53", or "1,53" where comma is the
            // decimal mark.
            duration = cost < 1000L ? cost + StringDecryptor.decrypt("KUA=") :
                    String.format(Locale.getDefault(), "%.2f", (float) cost / 1000f) + StringDecryptor.decrypt("8g==");
        }
        items.add(new DetailItem(getString(R.string.time_spent), duration));

        items.add(DetailItem.header(getString(R.string.bodies)));
        File requestLocalBody = record.getReqFilePath() != null ? new File(record.getReqFilePath()) : null;
        File responseLocalBody = record.getResFilePath() != null ? new File(record.getResFilePath()) : null;
        // A size is shown only when the path is set and the file exists at build time.
        items.add(new DetailItem(getString(R.string.request_body),
                requestLocalBody != null && requestLocalBody.exists() ? Formatter.formatFileSize(context, requestLocalBody.length()) : null));
        items.add(new DetailItem(getString(R.string.response_body),
                responseLocalBody != null && responseLocalBody.exists() ? Formatter.formatFileSize(context, responseLocalBody.length()) : null));
        return items;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DetailItem item = (DetailItem) adapter.getItem(position);
        // Rows with no value do nothing on click, and that includes section headers.
        if (TextUtils.isEmpty(item.value)) {
            return;
        }
        FragmentActivity activity = ﱼ();
        if (activity == null) {
            return;
        }
        if (ActivityUtils.isFinishing(activity)) {
            return;
        }
        if (item instanceof UrlItem) {
            Uri uri = Uri.parse(item.value);
            // A URL without query parameters falls through to the plain copy dialog below.
            if (!CollectionUtils.isEmpty(uri.getQueryParameterNames())) {
                Intent intent = new Intent(activity, PreviewURLActivity.class);
                intent.putExtra("uri", uri);
                startActivity(intent);
                return;
            }
        } else if (item instanceof CookieItem) {
            Intent intent = new Intent(activity, PreviewCookieActivity.class);
            intent.putExtra("cookie", item.value);
            startActivity(intent);
            return;
        } else if (item instanceof SetCookiesItem) {
            Intent intent = new Intent(activity, PreviewSetCookiesActivity.class);
            intent.putExtra("host", record.getHost());
            SetCookiesItem setCookiesItem = (SetCookiesItem) item;
            // This cast holds because buildItems always builds the Set-Cookie list as an
            // ArrayList.
            intent.putStringArrayListExtra("set-cookies", (ArrayList<String>) setCookiesItem.cookies);
            startActivity(intent);
            return;
        }
        // Host and local rows are recognised by their title text, so their titles must stay
        // distinct from other rows. These rows open a host menu instead of the copy dialog.
        if (getString(R.string._rd_host).equals(item.title) || getString(R.string._rd_local).equals(item.title)) {
            new HostMenu(activity, item.value).menu.show();
            return;
        }
        String title = item.title;
        String message = item.value;
        new ListenerClearingDialogBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.copy, (d, w) -> copyTextOnConfirm(message, d, w))
                .show();
    }

    /**
     * This always returns true, so a long press is consumed and the click handler does not also
     * fire.
     */
    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DetailItem item = (DetailItem) adapter.getItem(position);
        if (!TextUtils.isEmpty(item.value)) {
            String msg;
            // Long press copies the raw Set-Cookie values, not the count summary shown in the row.
            // The values are concatenated with no separator.
            if (item instanceof SetCookiesItem) {
                SetCookiesItem setCookiesItem = (SetCookiesItem) item;
                StringBuilder sb = new StringBuilder();
                for (String c : setCookiesItem.cookies) {
                    sb.append(c);
                }
                msg = sb.toString();
            } else {
                msg = item.value;
            }
            copyText(msg);
        }
        return true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_detail, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The items are built once, from whatever record is set at this point. With no record, the
        // list is empty.
        adapter = new DetailAdapter(context, buildItems());
        ListView list = view.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        list.setAdapter(adapter);
        App.getEngine().attachView(view);
    }

    private void copyTextOnConfirm(String text, DialogInterface dialog, int which) {
        copyText(text);
    }

    private void copyText(String text) {
        View v = ﲚ;
        if (ClipboardUtils.copy(text)) {
            MessageUtils.showMessage(v, R.string.copied);
        } else {
            MessageUtils.showMessage(v, R.string._err_copy);
        }
    }

    @Override
    public final void ﱴ(Bundle bundle) {
        super.ﱴ(bundle);
        if (bundle != null) {
            // A missing "capture_record" entry leaves the record null.
            record = bundle.getParcelable("capture_record");
        }
    }

    /**
     * Maps each item's type to a layout: 0 is key/value, 1 is URL and 2 is section header.
     */
    private final class DetailAdapter extends ViewHolderAdapter {
        private DetailAdapter(Context context, List<DetailItem> data) {
            super(context, data);
        }

        @Override
        public final int getViewTypeCount() {
            // This must stay above the largest type used, which is 2, because ListView requires
            // getItemViewType to be below getViewTypeCount.
            return 3;
        }

        @Override
        public final int getItemViewType(int position) {
            return ((DetailItem) getItem(position)).type;
        }

        @Override
        protected final int getLayoutResId(int position) {
            int type = getItemViewType(position);
            if (type == 2) {
                return R.layout.list_item_detail_header;
            } else if (type == 0) {
                return R.layout.list_item_detail;
            } else if (type == 1) {
                return R.layout.list_item_detail_url;
            }
            return 0;
        }

        @Override
        protected final void bindView(View view, Object item, int position) {
            DetailItem di = (DetailItem) item;
            if (di.type == 2) {
                ((TextView) findCachedView(view, R.id.title)).setText(di.title);
            } else if (di.type == 0) {
                ((TextView) findCachedView(view, R.id.key)).setText(di.title);
                ((TextView) findCachedView(view, R.id.value)).setText(di.value != null ? di.value : "-");
            } else if (di.type == 1) {
                ((TextView) findCachedView(view, R.id.url)).setText(di.value != null ? di.value : "-");
            }
        }
    }

    /**
     * Tags the URL row with type 1 so the click handler can open the URL preview.
     */
    private static final class UrlItem extends DetailItem {
        private UrlItem(String title, String value) {
            super(1, title, value);
        }
    }

    /**
     * Uses the key/value layout. Only its class makes clicks open the cookie preview.
     */
    private static final class CookieItem extends DetailItem {
        private CookieItem(String title, String value) {
            super(0, title, value);
        }
    }

    /**
     * The displayed value is a count summary. The individual values are kept separately for the
     * preview and for copying.
     */
    private static final class SetCookiesItem extends DetailItem {
        List<String> cookies;

        private SetCookiesItem(String title, String content, List<String> cookies) {
            super(0, title, content);
            this.cookies = cookies;
        }

    }

    private static class DetailItem {
        // 0: key/value row, 1: URL row, 2: section header
        int type;
        String title;
        String value;

        private DetailItem(int type, String key, String value) {
            this.type = type;
            this.title = key;
            this.value = value;
        }

        private DetailItem(String key, String value) {
            this(0, key, value);
        }

        private static DetailItem header(String title) {
            return new DetailItem(2, title, null);
        }
    }
}
