/*
 * Keeps the full source list of capture records and shows the subset that passes the current
 * protocol, server and HTTP filters, sorted by the chosen key. Filters arrive as Bundle values
 * through setLabel or restoreState and are written back by saveState. Each bulk change to the
 * source list, the filters or the sort runs applyFilter, which rebuilds the shown list from the
 * source list. insertRecord and updateRecord handle single incoming records in place and put a
 * matching record not yet shown at the top without re-sorting. Selection is held as session ids,
 * so it survives re-sorting and is cleared whenever the source list or the filters are replaced.
 */
package com.torrorio.httpcanary.ui.capture;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.github.megatronking.netbare.ip.Protocol;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.db.FilterLabel;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.TransportCaptureRecord;
import com.torrorio.httpcanary.db.WebSocketCaptureRecord;
import com.torrorio.httpcanary.model.HttpFilterOptions;
import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.model.ServerFilterOptions;
import com.torrorio.httpcanary.model.SortType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RecordAdapter extends BaseRecordAdapter {

    /**
     * -1 means no label and no protocol filter; saveState and hasFilter test for exactly these
     * values.
     */
    private long labelId = -1L;
    private int protocolFilter = -1;
    private ServerFilterOptions serverFilter;
    private HttpFilterOptions httpFilter;

    public SortType sortType = SortType.TIMELINE;
    public boolean sortReversed = false;

    /**
     * Session ids, not records, so a selection outlives the record objects being replaced or
     * re-sorted.
     */
    private List<String> checkedSessionIds = new ArrayList<>();

    public RecordAdapter(Context context) {
        super(context);
    }

    private int compareRecords(CaptureRecord record1, CaptureRecord record2) {
        // Every case except SOURCE puts larger values first unless sortReversed. TIMELINE gives
        // newest first: for times 100 and 200, compare(200, 100) is positive, so the record at 100
        // sorts after the one at 200.
        switch (sortType) {
            case TIMELINE:
                if (sortReversed) {
                    return Long.compare(record1.getTime(), record2.getTime());
                } else {
                    return Long.compare(record2.getTime(), record1.getTime());
                }
            case SOURCE:
                // A missing app name counts as an empty string, which sorts before any name in the
                // default ascending order.
                String app1 = record1.getApp();
                if (app1 == null) {
                    app1 = "";
                }
                String app2 = record2.getApp();
                if (app2 == null) {
                    app2 = "";
                }
                if (sortReversed) {
                    return app2.compareTo(app1);
                } else {
                    return app1.compareTo(app2);
                }
            case PROTOCOL:
                // Default order is descending by record type, for example type 2 before 0.
                if (sortReversed) {
                    return record1.getType() - record2.getType();
                } else {
                    return record2.getType() - record1.getType();
                }
            case SIZE:
                // Size is the sum of the lengths of the record's cache files on disk. File.length
                // gives 0 for a missing file, and record kinds not listed here count as 0. Sorting
                // by size therefore reads file metadata on every comparison.
                long size1 = 0L;
                long size2 = 0L;
                if (record1 instanceof HttpCaptureRecord) {
                    HttpCaptureRecord httpCaptureRecord = (HttpCaptureRecord) record1;
                    String requestPath = httpCaptureRecord.getReqFilePath();
                    String responsePath = httpCaptureRecord.getResFilePath();
                    if (requestPath != null) {
                        size1 += new File(requestPath).length();
                    }
                    if (responsePath != null) {
                        size1 += new File(responsePath).length();
                    }
                } else if (record1 instanceof WebSocketCaptureRecord) {
                    WebSocketCaptureRecord wsCaptureRecord = (WebSocketCaptureRecord) record1;
                    String cachePath = wsCaptureRecord.getCachePath();
                    if (cachePath != null) {
                        size1 += new File(cachePath).length();
                    }
                } else if (record1 instanceof TransportCaptureRecord) {
                    TransportCaptureRecord transportCaptureRecord = (TransportCaptureRecord) record1;
                    String cachePath = transportCaptureRecord.getCachePath();
                    if (cachePath != null) {
                        size1 += new File(cachePath).length();
                    }
                }
                if (record2 instanceof HttpCaptureRecord) {
                    HttpCaptureRecord httpCaptureRecord = (HttpCaptureRecord) record2;
                    String requestPath = httpCaptureRecord.getReqFilePath();
                    String responsePath = httpCaptureRecord.getResFilePath();
                    if (requestPath != null) {
                        size2 += new File(requestPath).length();
                    }
                    if (responsePath != null) {
                        size2 += new File(responsePath).length();
                    }
                } else if (record2 instanceof WebSocketCaptureRecord) {
                    WebSocketCaptureRecord wsCaptureRecord = (WebSocketCaptureRecord) record2;
                    String cachePath = wsCaptureRecord.getCachePath();
                    if (cachePath != null) {
                        size2 += new File(cachePath).length();
                    }
                } else if (record2 instanceof TransportCaptureRecord) {
                    TransportCaptureRecord transportCaptureRecord = (TransportCaptureRecord) record2;
                    String cachePath = transportCaptureRecord.getCachePath();
                    if (cachePath != null) {
                        size2 += new File(cachePath).length();
                    }
                }
                if (sortReversed) {
                    return Long.compare(size1, size2);
                } else {
                    return Long.compare(size2, size1);
                }
            default:
                return 0;
        }
    }

    private boolean matchesFilter(CaptureRecord record) {
        // A record passes only when its type agrees with the chosen protocol value. For example,
        // protocolFilter 3 with a type 2 record on TCP fails, and so does any record type the
        // expression doesn't name.
        if (protocolFilter != -1) {
            // Record type 2 is a transport record; filters 2 and 3 pick its TCP or UDP protocol.
            boolean match =
                    (record.getType() == 0
                            && protocolFilter == 0)
                            || (record.getType() == 1
                            && protocolFilter == 1)
                            || (record.getType() == 2
                            && ((protocolFilter == 2
                            && ((TransportCaptureRecord) record).getProtocol()
                            == Protocol.TCP)
                            || (protocolFilter == 3
                            && ((TransportCaptureRecord) record).getProtocol()
                            == Protocol.UDP)));
            if (!match) {
                return false;
            }
        }
        // Hosts, IPs and ports are separate conditions that must all hold. An empty or missing
        // list puts no limit on that field.
        if (serverFilter != null) {
            boolean match = CollectionUtils.isEmpty(serverFilter.hosts)
                    || serverFilter.hosts.contains(record.getHost());
            if (!match) {
                return false;
            }
            match = CollectionUtils.isEmpty(serverFilter.ips)
                    || serverFilter.ips.contains(record.getRemoteIp());
            if (!match) {
                return false;
            }
            match = CollectionUtils.isEmpty(serverFilter.ports)
                    || serverFilter.ports.contains(record.getRemotePort());
            if (!match) {
                return false;
            }
        }
        // Non-HTTP records skip every HTTP condition and pass this block.
        if (httpFilter != null && record instanceof HttpCaptureRecord) {
            HttpCaptureRecord httpCaptureRecord = (HttpCaptureRecord) record;
            // A record passes the protocol check when either its request or its response protocol
            // is listed.
            boolean match = CollectionUtils.isEmpty(httpFilter.protocols)
                    || httpFilter.protocols.contains(httpCaptureRecord.getReqProtocol())
                    || httpFilter.protocols.contains(httpCaptureRecord.getResProtocol());
            if (!match) {
                return false;
            }
            match = CollectionUtils.isEmpty(httpFilter.methods)
                    || httpFilter.methods.contains(httpCaptureRecord.getMethod());
            if (!match) {
                return false;
            }
            // httpType 0 accepts any url, 1 only http:// and 2 only https://
            match = httpFilter.httpType == 0;
            if (httpFilter.httpType == 1
                    && httpCaptureRecord.getUrl() != null
                    && httpCaptureRecord.getUrl().startsWith("http://")) {
                match = true;
            }
            if (httpFilter.httpType == 2
                    && httpCaptureRecord.getUrl() != null
                    && httpCaptureRecord.getUrl().startsWith("https://")) {
                match = true;
            }
            if (!match) {
                return false;
            }
            match = CollectionUtils.isEmpty(httpFilter.statusCodes)
                    || httpFilter.statusCodes.contains(httpCaptureRecord.getCode());
            if (!match) {
                return false;
            }
            match = true;
            // When MIME types are listed, a record with no known MIME type on that side fails.
            if (!CollectionUtils.isEmpty(httpFilter.reqMimeTypes)) {
                MimeType requestMimeType = httpCaptureRecord.getRequestMimeType();
                match = requestMimeType != null && httpFilter.reqMimeTypes.contains(requestMimeType);
            }
            if (!match) {
                return false;
            }
            match = true;
            if (!CollectionUtils.isEmpty(httpFilter.resMimeTypes)) {
                MimeType responseMimeType = httpCaptureRecord.getResponseMimeType();
                match = responseMimeType != null && httpFilter.resMimeTypes.contains(responseMimeType);
            }
            if (!match) {
                return false;
            }
            // With cookie entries set, the record passes when any request or response header name
            // equals one of them, ignoring case.
            match = CollectionUtils.isEmpty(httpFilter.cookies);
            if (!match) {
                if (!CollectionUtils.isEmpty(httpCaptureRecord.getReqHeaders())) {
                    for (HttpCaptureRecord.Entry entry : httpCaptureRecord.getReqHeaders()) {
                        for (String cookie : httpFilter.cookies) {
                            if (cookie.equalsIgnoreCase(entry.name)) {
                                match = true;
                                break;
                            }
                        }
                    }
                }
                if (!CollectionUtils.isEmpty(httpCaptureRecord.getResHeaders())) {
                    for (HttpCaptureRecord.Entry entry : httpCaptureRecord.getResHeaders()) {
                        for (String cookie : httpFilter.cookies) {
                            if (cookie.equalsIgnoreCase(entry.name)) {
                                match = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (!match) {
                return false;
            }
            // The keyword is a case-sensitive substring test on the URL. A null URL fails whenever
            // a keyword is set.
            match = TextUtils.isEmpty(httpFilter.keyword)
                    || (httpCaptureRecord.getUrl() != null
                    && httpCaptureRecord.getUrl().contains(httpFilter.keyword));
            if (!match) {
                return false;
            }
        }
        return true;
    }

    private void applyFilter() {
        // Works from the full source list each time, so loosening a filter brings hidden records
        // back.
        List<CaptureRecord> filtered = new ArrayList<>();
        for (CaptureRecord record : records) {
            if (matchesFilter(record)) {
                filtered.add(record);
            }
        }
        // Collections.sort is stable, so records that compare equal keep their source order.
        Collections.sort(filtered, this::compareRecords);
        replaceAll(filtered);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // Clearing the source list and the selection first keeps a later applyFilter from bringing
        // old records back.
        records.clear();
        checkedSessionIds.clear();
        super.clear();
    }

    public final void restoreState(Bundle savedInstanceState) {
        // A null bundle resets every filter to none, which is how setLabel(null) shows all
        // records.
        if (savedInstanceState == null) {
            labelId = -1L;
            protocolFilter = -1;
            serverFilter = null;
            httpFilter = null;
        } else {
            labelId = savedInstanceState.getLong("label_id", -1L);
            protocolFilter = savedInstanceState.getInt("protocol", -1);
            serverFilter = savedInstanceState.getParcelable("server_options");
            httpFilter = savedInstanceState.getParcelable("http_options");
        }
        // The selection is dropped because the new filters can hide selected records.
        checkedSessionIds.clear();
        applyFilter();
    }

    /** Shows the records the label lets through; null shows them all. */
    public final void setLabel(FilterLabel label) {
        // The label's values go into the same keys restoreState reads, so labels and saved state
        // share one code path.
        Bundle state = null;
        if (label != null) {
            state = new Bundle();
            state.putLong("label_id", label.getId());
            state.putInt("protocol", label.getProtocol());
            state.putParcelable("server_options", label.getServerFilterOptions());
            state.putParcelable("http_options", label.getHttpFilterOptions());
        }
        restoreState(state);
    }

    @Override
    public void bindView(View view, CaptureRecord record, int position) {
        super.bindView(view, record, position);
        ImageView emptyView = (ImageView) findCachedView(view, R.id.item_capture_record_select_img);
        View fullView = findCachedView(view, R.id.item_capture_record_select_checked_img);
        // The two images toggle as a pair: exactly one of the empty and checked markers is
        // visible.
        if (checkedSessionIds.contains(record.getSessionId())) {
            emptyView.setVisibility(View.INVISIBLE);
            fullView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            fullView.setVisibility(View.INVISIBLE);
        }
    }

    protected final void updateRecord(HttpCaptureRecord pendingRecord) {
        // The source record with the same session id takes the pending record's fields, and the
        // loop stops at the first match. If no id matches, the source list is left as it was.
        for (CaptureRecord record : records) {
            if (record.getSessionId().equals(pendingRecord.getSessionId())) {
                ((HttpCaptureRecord) record).copyFrom(pendingRecord);
                break;
            }
        }

        // Visibility is decided again because the update can make the record pass or fail the
        // filters. A passing record not yet shown goes to position 0 unsorted, and a failing shown
        // one is removed.
        boolean match = matchesFilter(pendingRecord);
        boolean contains = getItems().contains(pendingRecord);

        if (match) {
            if (contains) {
                notifyDataSetChanged();
            } else {
                insert(pendingRecord, 0);
                notifyDataSetChanged();
            }
        } else {
            if (contains) {
                getItems().remove(pendingRecord);
                notifyDataSetChanged();
            }
        }
    }

    public final void setSort(SortType sortType, boolean sortReversed) {
        this.sortType = sortType;
        this.sortReversed = sortReversed;
        // The selection is kept, since sorting changes no record's visibility.
        applyFilter();
    }

    @Override
    public final void setRecords(List<CaptureRecord> records) {
        // The list is copied, so later changes to the caller's list don't reach the adapter.
        this.records.clear();
        this.records.addAll(records);
        checkedSessionIds.clear();
        applyFilter();
    }

    @Override
    public final boolean remove(CaptureRecord record) {
        records.remove(record);
        checkedSessionIds.remove(record.getSessionId());
        return super.remove(record);
    }

    public final void toggleSelection(CaptureRecord record) {
        String sessionId = record.getSessionId();
        if (!checkedSessionIds.contains(sessionId)) {
            checkedSessionIds.add(sessionId);
        } else {
            checkedSessionIds.remove(sessionId);
        }
        notifyDataSetChanged();
    }

    public final Bundle saveState() {
        Bundle state = new Bundle();
        // Only non-default filters are written, so restoreState's defaults fill in the rest.
        if (labelId != -1L) {
            state.putLong("label_id", labelId);
        }
        if (protocolFilter != -1) {
            state.putInt("protocol", protocolFilter);
        }
        if (serverFilter != null) {
            state.putParcelable("server_options", serverFilter);
        }
        if (httpFilter != null) {
            state.putParcelable("http_options", httpFilter);
        }
        // Collects, from every source record and not only the shown ones, the distinct hosts, IPs,
        // ports and HTTP status codes in first-seen order. These go under separate keys as the
        // values a filter could offer. Empty hosts are skipped.
        if (!CollectionUtils.isEmpty(records)) {
            Set<String> hosts = new LinkedHashSet<>();
            Set<String> ips = new LinkedHashSet<>();
            Set<Integer> ports = new LinkedHashSet<>(2);
            Set<Integer> codes = new LinkedHashSet<>(8);
            for (CaptureRecord record : records) {
                String host = record.getHost();
                if (!TextUtils.isEmpty(host)) {
                    hosts.add(host);
                }
                ips.add(record.getRemoteIp());
                ports.add(record.getRemotePort());
                if (record instanceof HttpCaptureRecord) {
                    codes.add(((HttpCaptureRecord) record).getCode());
                }
            }
            ServerFilterOptions serverOptions = ServerFilterOptions.defaultOptions();
            serverOptions.hosts = new ArrayList<>(hosts);
            serverOptions.ips = new ArrayList<>(ips);
            serverOptions.ports = new ArrayList<>(ports);
            state.putParcelable("server_available_options", serverOptions);

            HttpFilterOptions httpOptions = HttpFilterOptions.defaultOptions();
            httpOptions.statusCodes = new ArrayList<>(codes);
            state.putParcelable("http_available_options", httpOptions);
        }
        return state;
    }

    // Removes the shown item at the position and drops it from the source list and the selection.
    @Override
    public final CaptureRecord removeAt(int position) {
        CaptureRecord record = (CaptureRecord) super.removeAt(position);
        // A null result leaves the source list and the selection untouched.
        if (record != null) {
            records.remove(record);
            checkedSessionIds.remove(record.getSessionId());
        }
        return record;
    }

    public final boolean isSelected(CaptureRecord record) {
        return checkedSessionIds.contains(record.getSessionId());
    }

    protected final void insertRecord(CaptureRecord pendingRecord) {
        // A record already in the source list isn't added again; a new one goes to the front,
        // keeping newest first.
        boolean newRecord = !records.contains(pendingRecord);
        if (newRecord) {
            records.add(0, pendingRecord);
        }
        boolean match = matchesFilter(pendingRecord);
        // A record just added can't be shown yet, so the shown list is searched only for known
        // records. A matching new record lands at position 0 whatever the sort type.
        boolean displayed = !newRecord && getItems().contains(pendingRecord);
        if (match) {
            if (displayed) {
                notifyDataSetChanged();
            } else {
                insert(pendingRecord, 0);
                notifyDataSetChanged();
            }
        } else {
            if (displayed) {
                getItems().remove(pendingRecord);
                notifyDataSetChanged();
            }
        }
    }

    public final boolean hasSelection() {
        return !checkedSessionIds.isEmpty();
    }

    public final void selectAll() {
        // Only the records shown now are selected; ids of hidden records are dropped.
        checkedSessionIds.clear();
        for (CaptureRecord record : getItems()) {
            checkedSessionIds.add(record.getSessionId());
        }
        notifyDataSetChanged();
    }

    public final void clearSelection() {
        checkedSessionIds.clear();
        notifyDataSetChanged();
    }

    public final List<CaptureRecord> getSelectedRecords() {
        List<CaptureRecord> selected = new ArrayList<>();
        // The result follows the shown order and leaves out selected ids whose records are hidden.
        for (CaptureRecord record : getItems()) {
            if (checkedSessionIds.contains(record.getSessionId())) {
                selected.add(record);
            }
        }
        return selected;
    }

    protected final boolean hasFilter() {
        // Because && binds tighter than ||, each options object counts only when present and not
        // default. Any label id other than -1 makes this true by itself.
        boolean filtered = protocolFilter != -1
                || labelId != -1L
                || serverFilter != null && !serverFilter.isDefault()
                || httpFilter != null && !httpFilter.isDefault();
        return filtered;
    }
}
