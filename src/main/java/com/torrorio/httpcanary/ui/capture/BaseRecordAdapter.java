/*
 * Backs a list of captured traffic in which each row is one CaptureRecord of type 0 (HTTP), 1
 * (WebSocket) or 2 (TCP/UDP transport), and that type picks both the layout and the binding
 * branch. setRecords keeps the full list in records and hands a copy to replaceAll, which moves
 * rows of pinned sessions to the top before the base adapter shows them. pinnedSessions is the
 * shared state behind pinning: accept toggles an id, isValid reports it, insert shifts new rows
 * below the pinned ones, and each remove path drops the id so that shift stays right.
 * storedRecords and openRecord are static helpers that load records from the database and open one
 * record's screen.
 */
package com.torrorio.httpcanary.ui.capture;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torrorio.ufc70.util.SettingsStore;
import com.torrorio.ufc70.util.SpanBuilder;
import com.torrorio.ufc70.util.ViewHolderAdapter;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.db.DaoSession;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.Remark;
import com.torrorio.httpcanary.db.TransportCaptureRecord;
import com.torrorio.httpcanary.db.WebSocketCaptureRecord;
import com.torrorio.httpcanary.ext.SpecialApp;
import com.torrorio.httpcanary.model.IconContentType;
import com.torrorio.httpcanary.ui.dialog.TextValidator;
import com.torrorio.httpcanary.utils.RelativeTime;
import com.torrorio.httpcanary.utils.glide.PackageKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseRecordAdapter extends ViewHolderAdapter implements TextValidator {
    /**
     * Caches ApplicationInfo by package name so that repeated binds of the same app skip the
     * PackageManager call; only successful lookups are stored here.
     */
    private final Map<String, ApplicationInfo> appInfoCache = new ArrayMap<>();
    /**
     * Ids of pinned sessions, newest pin first because accept adds at index 0; replaceAll orders
     * pinned rows by this list, and insert offsets by how many shown rows match it.
     */
    private final List<String> pinnedSessions = new ArrayList<>();
    private SettingsStore settings = AppConfig.getPreferences();
    private final Capture capture = Capture.getInstance();
    /**
     * Full list last passed to setRecords, kept apart from the shown items, which replaceAll may
     * reorder.
     */
    public final List<CaptureRecord> records = new ArrayList<>();

    public BaseRecordAdapter(Context context) {
        super(context);
    }

    /**
     * Returns null for a null or empty name or for a package that is not installed; a miss is not
     * cached, so an uninstalled app is looked up again on each bind.
     */
    private ApplicationInfo lookupAppInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        ApplicationInfo info = appInfoCache.get(packageName);
        if (info != null) {
            return info;
        }
        try {
            info = context.getPackageManager().getApplicationInfo(packageName, 0);
            appInfoCache.put(packageName, info);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return info;
    }

    /** Holds these records and shows them all. */
    public void setRecords(List<CaptureRecord> records) {
        this.records.clear();
        this.records.addAll(records);
        // A copy is passed because replaceAll removes and re-adds pinned rows in the list it
        // receives, which would otherwise reorder this.records as well.
        replaceAll(new ArrayList<>(records));
        notifyDataSetChanged();
    }

    /** Every record stored in the database. */
    public static List<CaptureRecord> storedRecords() {
        // Concatenates HTTP, WebSocket and transport records in that order, with no sorting across
        // the three tables.
        DaoSession session = App.getInstance().daoSession;
        List<CaptureRecord> records = new ArrayList<>(session.getHttpCaptureRecordDao().loadAll());
        records.addAll(session.getWebSocketCaptureRecordDao().loadAll());
        records.addAll(session.getTransportCaptureRecordDao().loadAll());
        return records;
    }

    /**
     * Opens the record's content screen with the extras it reads; source 1 marks a record opened
     * from the favorites. A TCP/UDP record's cache file goes to the file preview.
     */
    public static void openRecord(Context context, CaptureRecord record, int source) {
        Intent intent = new Intent();
        // Transport records open their cache file through a file Uri and get no extras; every
        // other record is sent as a Parcelable extra, so it must implement Parcelable or the cast
        // throws.
        if (record instanceof TransportCaptureRecord) {
            intent.setClassName(context, "com.torrorio.httpcanary.ui.content.FilePreviewResolverActivity");
            intent.setData(Uri.fromFile(new File(((TransportCaptureRecord) record).getCachePath())));
        } else {
            // Type 0 opens the HTTP screen; any other non-transport type opens the WebSocket
            // screen.
            intent.setClassName(context, record.getType() == 0 ? "com.torrorio.httpcanary.ui.content.HttpContentActivity"
                    : "com.torrorio.httpcanary.ui.content.WebSocketContentActivity");
            intent.putExtra("capture_record", (Parcelable) record);
            intent.putExtra("capture_source", source);
        }
        context.startActivity(intent);
    }

    public void bindView(View view, CaptureRecord record, int index) {
        // Rows of pinned sessions get the pinned background, and all others are reset to
        // transparent, which matters because row views are reused.
        int bgRes = pinnedSessions.contains(record.getSessionId()) ?
                R.drawable.session_pinned : android.R.color.transparent;
        view.setBackgroundResource(bgRes);

        TextView ago = findCachedView(view, R.id.ago);
        ago.setText(RelativeTime.formatRelativeTime(context, record.getTime()));

        ImageView appIconView = findCachedView(view, R.id.app_icon);
        TextView appNameView = findCachedView(view, R.id.app_name);
        String executable = record.getApp();
        // A user remark for this record wins over every default name below; it is null when none
        // is set.
        CharSequence name = Remark.getRemark(record.unique());

        // The four special sources (repeat, compose, URL, curl) are matched by their app string
        // and get a fixed icon and label instead of a package lookup.
        if (SpecialApp.REPEAT.getApp().equals(executable)) {
            Glide.with(context)
                    .asDrawable()
                    .load(R.drawable.ic_app_repeat)
                    .into(appIconView);
            if (name != null) {
                appNameView.setText(name);
            } else {
                appNameView.setText(R.string.app_tag_repeat);
            }
        } else if (SpecialApp.COMPOSE.getApp().equals(executable)) {
            Glide.with(context)
                    .asDrawable()
                    .load(R.drawable.ic_app_compose)
                    .into(appIconView);
            if (name != null) {
                appNameView.setText(name);
            } else {
                appNameView.setText(R.string.app_tag_compose);
            }
        } else if (SpecialApp.URL.getApp().equals(executable)) {
            Glide.with(context)
                    .asDrawable()
                    .load(R.drawable.ic_app_url)
                    .into(appIconView);
            if (name != null) {
                appNameView.setText(name);
            } else {
                appNameView.setText(R.string.app_tag_url);
            }
        } else if (SpecialApp.CURL.getApp().equals(executable)) {
            Glide.with(context)
                    .asDrawable()
                    .load(R.drawable.ic_app_curl)
                    .into(appIconView);
            if (name != null) {
                appNameView.setText(name);
            } else {
                appNameView.setText(R.string.app_tag_curl);
            }
        } else {
            // For an ordinary app the icon is loaded through Glide by package key and the label
            // comes from the installed app; a package that cannot be found falls back to the
            // unknown icon and name.
            ApplicationInfo appInfo = lookupAppInfo(record.getApp());
            if (appInfo != null) {
                Glide.with(context)
                        .asDrawable()
                        .load(new PackageKey(appInfo.packageName))
                        .into(appIconView);
                if (name == null) {
                    name = appInfo.loadLabel(context.getPackageManager());
                }
            } else {
                Glide.with(context)
                        .asDrawable()
                        .load(R.drawable.ic_app_unknown)
                        .into(appIconView);
                if (name == null) {
                    name = context.getString(R.string.unknown_app);
                }
            }
            appNameView.setText(name);
        }

        // Number of records from the same app at or below this position
        TextView requestCountView = findCachedView(view, R.id.request_count);
        String app = record.getApp();
        int count = 1;
        // Counts forward from index + 1 to the end; for example, at index 2 of 5 rows where rows 3
        // and 4 share the app, count ends at 3. The scan runs on every bind, so its cost grows
        // with the number of rows below.
        for (int i = index + 1; i < getCount(); i++) {
            CaptureRecord capture = (CaptureRecord) getItem(i);
            if (TextUtils.equals(capture.getApp(), app)) {
                count++;
            }
        }
        requestCountView.setText(String.valueOf(count));

        if (record.getType() == 0) {
            HttpCaptureRecord httpRecord = (HttpCaptureRecord) record;
            TextView urlView = findCachedView(view, R.id.url);
            TextView statusesView = findCachedView(view, R.id.status);

            // The two-line setting is read on each bind, so a change shows as soon as rows are
            // rebound.
            if (settings.getBoolean("settings_url_two_line", false)) {
                urlView.setSingleLine(false);
                urlView.setMaxLines(2);
            } else {
                urlView.setSingleLine();
            }
            String url = httpRecord.getUrl();
            if (url != null && httpRecord.isWebSocket()) {
                url = url.replaceFirst("http", "ws");
            }
            urlView.setText(httpRecord.getMethod() + " " + url);

            // Status 0 shows awaiting and 2 shows lost; any other status shows the code, followed
            // by the message when there is one, as in 200 OK.
            if (httpRecord.getStatus() == 0) {
                statusesView.setText(R.string.awaiting);
            } else if (httpRecord.getStatus() == 2) {
                statusesView.setText(R.string.lost);
            } else {
                String message = httpRecord.getMessage();
                if (message == null) {
                    statusesView.setText(String.valueOf(httpRecord.getCode()));
                } else {
                    statusesView.setText(httpRecord.getCode() + " " + message);
                }
            }

            // The color follows the code only for status 1: 1xx and 3xx get info, 2xx success, and
            // any other nonzero code (4xx, 5xx or out of range) error, so 304 gives info. Code 0,
            // and any status other than 1 and 2, keep the secondary color.
            int colorRes = R.color.text_secondary;
            if (httpRecord.getStatus() == 1) {
                int code = httpRecord.getCode();
                if (code != 0) {
                    if ((code >= 100 && code < 200) || (code >= 300 && code < 400)) {
                        colorRes = R.color.status_info;
                    } else if (code >= 200 && code < 300) {
                        colorRes = R.color.status_success;
                    } else {
                        colorRes = R.color.status_error;
                    }
                }
            } else if (httpRecord.getStatus() == 2) {
                colorRes = R.color.status_lost;
            }
            statusesView.setTextColor(context.getResources().getColor(colorRes));
            // Text longer than 20 characters is shrunk to 0.8 size; 200 OK, at six characters,
            // stays full size.
            CharSequence statuses = statusesView.getText();
            statusesView.setText(new SpanBuilder(statuses)
                    .relativeSize(statuses == null || statuses.length() <= 20 ? 1 : 0.8f)
                    .builder);

            TextView sizeView = findCachedView(view, R.id.size);
            // Size is the sum of the request and response body files; a missing path adds nothing,
            // and File.length gives 0 for a file that does not exist.
            int size = 0;
            if (httpRecord.getReqFilePath() != null) {
                File file = new File(httpRecord.getReqFilePath());
                size += file.length();
            }
            if (httpRecord.getResFilePath() != null) {
                File file = new File(httpRecord.getResFilePath());
                size += file.length();
            }
            sizeView.setText(Formatter.formatFileSize(context, size));

            ImageView httpsFlag = findCachedView(view, R.id.flag_https);
            int visibility = (httpRecord.getUrl() != null && httpRecord.getUrl().startsWith("https://")) ? View.VISIBLE : View.GONE;
            httpsFlag.setVisibility(visibility);

            ImageView cookieFlag = findCachedView(view, R.id.flag_cookie);
            visibility = httpRecord.hasCookie() ? View.VISIBLE : View.GONE;
            cookieFlag.setVisibility(visibility);

            ImageView injectedFlag = findCachedView(view, R.id.flag_injected);
            visibility = httpRecord.getInjected() ? View.VISIBLE : View.GONE;
            injectedFlag.setVisibility(visibility);

            ImageView fcFlag = findCachedView(view, R.id.flag_fc);
            // The fc flag follows capture.isFlagged for this session id, read at bind time, so it
            // updates only when the row is rebound.
            visibility = capture.isFlagged(httpRecord.getSessionId()) ? View.VISIBLE : View.GONE;
            fcFlag.setVisibility(visibility);

            ImageView iconRequest = findCachedView(view, R.id.icon_request);
            // Each content-type icon is hidden when IconContentType has no drawable for the MIME
            // type.
            Drawable dwRequest = IconContentType.getIcon(context, httpRecord.getRequestMimeType());
            visibility = dwRequest != null ? View.VISIBLE : View.GONE;
            iconRequest.setVisibility(visibility);
            iconRequest.setImageDrawable(dwRequest);

            ImageView iconResponse = findCachedView(view, R.id.icon_response);
            Drawable dwResponse = IconContentType.getIcon(context, httpRecord.getResponseMimeType());
            visibility = dwResponse != null ? View.VISIBLE : View.GONE;
            iconResponse.setVisibility(visibility);
            iconResponse.setImageDrawable(dwResponse);
        } else if (record.getType() == 1) {
            WebSocketCaptureRecord webSocketRecord = (WebSocketCaptureRecord) record;
            TextView urlView = findCachedView(view, R.id.websocket_url);
            urlView.setText(webSocketRecord.getUrl());
            if (settings.getBoolean("settings_url_two_line", false)) {
                urlView.setMaxLines(2);
            } else {
                urlView.setSingleLine();
            }

            TextView sizeView = findCachedView(view, R.id.websocket_size);
            // getCachePath must not be null here, since the File constructor throws on a null
            // path.
            File file = new File(webSocketRecord.getCachePath());
            sizeView.setText(Formatter.formatFileSize(context, file.length()));

            ImageView httpsFlag = findCachedView(view, R.id.websocket_flag_wss);
            // The URL must be non-null here because startsWith is called on it directly.
            int visibility = webSocketRecord.getUrl().startsWith("wss://") ? View.VISIBLE : View.GONE;
            httpsFlag.setVisibility(visibility);

            ImageView fcFlag = findCachedView(view, R.id.websocket_flag_fc);
            visibility = capture.isFlagged(webSocketRecord.getSessionId()) ? View.VISIBLE : View.GONE;
            fcFlag.setVisibility(visibility);

            ImageView injectedFlag = findCachedView(view, R.id.websocket_flag_injected);
            visibility = webSocketRecord.getInjected() ? View.VISIBLE : View.GONE;
            injectedFlag.setVisibility(visibility);
        } else if (record.getType() == 2) {
            TransportCaptureRecord transportRecord = (TransportCaptureRecord) record;
            TextView originView = findCachedView(view, R.id.origin);
            // Shows the recorded host name when there is one, else the remote IP.
            String origin = transportRecord.getHost();
            originView.setText(TextUtils.isEmpty(origin) ?
                    transportRecord.getRemoteIp() : origin);

            TextView sizeView = findCachedView(view, R.id.transport_size);
            File file = new File(transportRecord.getCachePath());
            sizeView.setText(Formatter.formatFileSize(context, file.length()));

            TextView remoteView = findCachedView(view, R.id.remote);
            SpanBuilder protocol = new SpanBuilder(transportRecord.getProtocol().name());
            protocol.append(" ");
            String remote = transportRecord.getRemoteIp() + ":" + transportRecord.getRemotePort();
            protocol.append(new SpanBuilder(remote)
                    .color(context.getResources().getColor(R.color.text_secondary))
                    .relativeSize(0.8f)
                    .builder);
            remoteView.setText(protocol.builder);

            ImageView encryptedFlag = findCachedView(view, R.id.flag_encrypted);
            int visibility = transportRecord.getSecurity() ? View.VISIBLE : View.GONE;
            encryptedFlag.setVisibility(visibility);

            ImageView fcFlag = findCachedView(view, R.id.transport_flag_fc);
            visibility = capture.isFlagged(transportRecord.getSessionId()) ? View.VISIBLE : View.GONE;
            fcFlag.setVisibility(visibility);

            ImageView injectedFlag = findCachedView(view, R.id.transport_flag_injected);
            visibility = transportRecord.getInjected() ? View.VISIBLE : View.GONE;
            injectedFlag.setVisibility(visibility);
        }
    }

    @Override
    public void bindView(View view, Object item, int position) {
        bindView(view, (CaptureRecord) item, position);
    }

    /** The shown records. */
    @Override
    public List<CaptureRecord> getItems() {
        return super.getItems();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three record types; getItemViewType returns the type itself, so types must
        // stay in 0..2, because Android list adapters require view types below this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        CaptureRecord capture = (CaptureRecord) getItem(position);
        return capture.getType();
    }

    @Override
    public final int getLayoutResId(int position) {
        CaptureRecord capture = (CaptureRecord) getItem(position);
        if (capture.getType() == 0) {
            return R.layout.record_http;
        } else if (capture.getType() == 1) {
            return R.layout.record_websocket;
        } else if (capture.getType() == 2) {
            return R.layout.record_transport;
        }
        return -1;
    }

    @Override
    public Object removeAt(int position) {
        // Routes through removeItemAt so that a positional removal also drops the row's pin.
        return removeItemAt(position);
    }

    @Override
    public final void replaceAll(List items) {
        // Move pinned sessions to the top, in pinning order
        if (!pinnedSessions.isEmpty()) {
            // The list passed in is changed in place. Only the first record of each pinned session
            // is moved, and later records of that session keep their place; with pins [B, A], the
            // rows become B's record, A's record, then the rest in the given order.
            List<CaptureRecord> sticky = new ArrayList<>();
            for (String sessionId : pinnedSessions) {
                for (CaptureRecord capture : (List<CaptureRecord>) items) {
                    if (TextUtils.equals(sessionId, capture.getSessionId())) {
                        sticky.add(capture);
                        break;
                    }
                }
            }

            for (CaptureRecord capture : sticky) {
                items.remove(capture);
            }
            items.addAll(0, sticky);
        }
        super.replaceAll(items);
    }

    @Override
    public void clear() {
        // Pins are dropped along with the items, so the offset used by insert starts again from zero.
        pinnedSessions.clear();
        super.clear();
    }

    public final void insert(CaptureRecord record, int index) {
        // index counts among the unpinned rows; with two pinned rows, an insert at 0 lands at
        // position 2, just under them.
        super.insert(record, index + pinnedRowCount());
    }

    private int pinnedRowCount() {
        int count = 0;
        // Counts shown rows rather than pins, so a pinned id with no row adds nothing; all items
        // are scanned on each insert.
        for (CaptureRecord capture : getItems()) {
            if (pinnedSessions.contains(capture.getSessionId())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final void insert(Object record, int index) {
        insert((CaptureRecord) record, index);
    }

    // Toggles the pinned state of a session
    @Override
    public final void accept(String sessionId) {
        // Pinning puts the id first in pinnedSessions and moves the first matching row to the top;
        // an id with no shown row is still remembered, so a later replaceAll lifts its rows.
        if (!pinnedSessions.contains(sessionId)) {
            pinnedSessions.add(0, sessionId);

            CaptureRecord pinned = null;
            for (CaptureRecord capture : getItems()) {
                if (TextUtils.equals(sessionId, capture.getSessionId())) {
                    pinned = capture;
                    break;
                }
            }

            if (pinned != null) {
                // The super methods are called here because this class's remove would drop the
                // id that was just pinned.
                super.remove(pinned);
                super.insert(pinned, 0);
            }

        } else {
            // Unpinning leaves the record where it is. Only a later replaceAll puts it back in the
            // normal order.
            pinnedSessions.remove(sessionId);
        }

        notifyDataSetChanged();
    }

    @Override
    public final boolean isValid(String sessionId) {
        // Answers the TextValidator check with whether the session is currently pinned.
        return pinnedSessions.contains(sessionId);
    }

    public boolean remove(CaptureRecord capture) {
        // Dropping the pin together with its record keeps pinnedSessions in step with the
        // pinned rows that insert offsets by.
        pinnedSessions.remove(capture.getSessionId());
        return super.remove(capture);
    }

    @Override
    public boolean remove(Object record) {
        return remove((CaptureRecord) record);
    }

    public CaptureRecord removeItemAt(int index) {
        // The pin is dropped only when the base removeAt returned a record, so a null result
        // leaves pinnedSessions unchanged.
        CaptureRecord capture = (CaptureRecord) super.removeAt(index);
        if (capture != null) {
            pinnedSessions.remove(capture.getSessionId());
        }
        return capture;
    }
}
