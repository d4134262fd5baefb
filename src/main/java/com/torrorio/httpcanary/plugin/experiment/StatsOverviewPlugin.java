/*
 * Records the status and timing of each HTTP exchange in a capture session and writes them to an
 * .xls sheet when the service stops. The request-header callback creates an entry keyed by the
 * ufc86/ufc88 ﱰ() string. The status, header, body and finish callbacks then fill in the code,
 * protocol and timestamps on that entry. onAttached registers with Capture, so onServiceStarted
 * clears the map and onServiceStopped snapshots it, clears it and writes the report on a
 * background job. The LinkedHashMap keeps rows in request order.
 */
package com.torrorio.httpcanary.plugin.experiment;

import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc74;
import com.github.megatronking.netbare.http.ufc7c;
import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;
import com.github.megatronking.netbare.http.ufc86;
import com.github.megatronking.netbare.http.ufc88;
import com.torrorio.ufc70.util.DateFormatter;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.capture.CaptureListener;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.plugin.AbstractHttpPlugin;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WriteException;

public class StatsOverviewPlugin extends AbstractHttpPlugin implements CaptureListener {

    /**
     * Times are in milliseconds, and 0 means the event was not seen; the report prints those as
     * "/".
     */
    private static final class RequestStats {
        String id;
        HttpMethod method;
        HttpProtocol protocol;
        String url;
        int statusCode;
        long requestTime;
        long responseStatusTime;
        long responseTime;
        String processName;
    }

    /**
     * synchronizedMap synchronizes single calls only; the copy in onServiceStopped also holds the
     * map's lock, as iterating it requires.
     */
    private Map<String/*id*/, RequestStats> mStatistics =
            Collections.synchronizedMap(new LinkedHashMap<>());

    public StatsOverviewPlugin(String pluginId) {
        super(pluginId);
    }

    private String getString(int id) {
        return App.getInstance().getString(id);
    }

    @Override
    public String name() {
        return "StatsOverview";
    }

    @Override
    public void onAttached() {
        Capture.getInstance().addListener(this);
    }

    @Override
    public void onDetached() {
        Capture.getInstance().removeListener(this);
    }

    @Override
    public void onRequestHeaderInject(ufc86 requestHeaderChunk,
                                         ufc70_2 packet, ufc7c chain) {
        // A second request header with the same key keeps the first entry and is only logged, so
        // each exchange stays one row.
        RequestStats requestStats = mStatistics.get(requestHeaderChunk.ﱰ());
        if (requestStats == null) {
            requestStats = new RequestStats();
            requestStats.id = requestHeaderChunk.ﱰ();
            requestStats.url = requestHeaderChunk.ﱸ();
            requestStats.method = requestHeaderChunk.ﱱ.ﱳ;
            requestStats.protocol = requestHeaderChunk.ﱱ.ﱱ;
            requestStats.requestTime = requestHeaderChunk.ﱱ();
            requestStats.processName = requestHeaderChunk.ﱳ();
            mStatistics.put(requestHeaderChunk.ﱰ(), requestStats);
        } else {
            Logger.info("wtf: " + requestHeaderChunk.ﱰ() + " " + requestHeaderChunk.ﱸ());
        }
        super.onRequestHeaderInject(requestHeaderChunk, packet, chain);
    }

    @Override
    protected void onResponseBodyInject(ufc88 responseHeaderChunk, ufc71_2 packet,
                                        ufc7c chain) {
        RequestStats requestStats = mStatistics.get(responseHeaderChunk.ﱰ());
        if (requestStats != null) {
            // This runs for every body packet, so responseTime ends as the time of the last body
            // packet seen.
            requestStats.responseTime = System.currentTimeMillis();
        }
        super.onResponseBodyInject(responseHeaderChunk, packet, chain);
    }

    @Override
    public void onResponseFinished(ufc88 responseHeaderChunk) {
        RequestStats requestStats = mStatistics.get(responseHeaderChunk.ﱰ());
        if (requestStats != null) {
            // Missing times are set at finish. An exchange that never had a status line gets the
            // finish time for both, and one with a status but no header or body gets the finish
            // time as its response time.
            if (requestStats.responseStatusTime == 0) {
                requestStats.responseStatusTime = System.currentTimeMillis();
            }
            if (requestStats.responseTime == 0) {
                requestStats.responseTime = System.currentTimeMillis();
            }
        }
        super.onResponseFinished(responseHeaderChunk);
    }

    @Override
    public void onResponseHeaderInject(ufc88 responseHeaderChunk,
                                          ufc70_2 packet, ufc7c chain) {
        RequestStats requestStats = mStatistics.get(responseHeaderChunk.ﱰ());
        if (requestStats != null) {
            // The header arrival sets responseTime first; later body packets overwrite it.
            requestStats.responseTime = System.currentTimeMillis();
        }
        super.onResponseHeaderInject(responseHeaderChunk, packet, chain);
    }

    @Override
    public void onResponseStatusInject(ufc88 responseHeaderChunk, ufc74 statusPacket,
                                          ufc7c chain) {
        RequestStats requestStats = mStatistics.get(responseHeaderChunk.ﱰ());
        if (requestStats != null) {
            requestStats.statusCode = responseHeaderChunk.ﱱ.ﱹ;
            // The protocol from the response status replaces the one taken from the request.
            requestStats.protocol = responseHeaderChunk.ﱱ.ﱲ;
            requestStats.responseStatusTime = System.currentTimeMillis();
        }
        super.onResponseStatusInject(responseHeaderChunk, statusPacket, chain);
    }

    @Override
    public void onServiceStarted() {
        // Each session starts with an empty map, so a report covers one session only.
        mStatistics.clear();
    }

    @Override
    public void onServiceStopped() {
        // The report goes to plugins/StatsOverview under STORAGE_DIR; if the directory cannot be
        // created, no report is written.
        final File directory = new File(AppConfig.STORAGE_DIR + "/plugins/" + name());
        if (!directory.exists() && !directory.mkdirs()) {
            return;
        }
        final Map<String, RequestStats> data;
        synchronized (mStatistics) {
            // The background job works on this copy, so the clear at the end does not empty the
            // data it is writing.
            data = new LinkedHashMap<>(mStatistics);
        }
        // Read here, before the job starts, and used to find the cached request and response files
        // for the size columns.
        final File cacheDir = App.getInstance().getExternalCacheDir();

        AsyncJobs.execute(() -> {
            WorkbookSettings spreadsheet = new WorkbookSettings();
            jxl.write.WritableWorkbook writer = null;
            FileOutputStream outputStream = null;
            try {
                File file = new File(directory, System.currentTimeMillis() + ".xls");
                outputStream = new FileOutputStream(file);
                writer = Workbook.createWorkbook(outputStream, spreadsheet);

                // Row 0 holds the twelve column titles, and the data rows below use the same
                // column order.
                jxl.write.WritableSheet df = writer.createSheet("stats", 0);
                df.addCell(new Label(0, 0, getString(R.string.report_url)));
                df.addCell(new Label(1, 0, getString(R.string.report_thread)));
                df.addCell(new Label(2, 0, getString(R.string.report_protocol)));
                df.addCell(new Label(3, 0, getString(R.string.common_method)));
                df.addCell(new Label(4, 0, getString(R.string.common_status)));
                df.addCell(new Label(5, 0, getString(R.string.report_request_time)));
                df.addCell(new Label(6, 0, getString(R.string.report_response_status_time)));
                df.addCell(new Label(7, 0, getString(R.string.report_response_time)));
                df.addCell(new Label(8, 0, getString(R.string.report_request_size)));
                df.addCell(new Label(9, 0, getString(R.string.report_response_size)));
                df.addCell(new Label(10, 0, getString(R.string.report_response_status_time_spent)));
                df.addCell(new Label(11, 0, getString(R.string.report_response_time_spent)));

                // Data rows start at 1, below the titles.
                int count = 1;
                for (RequestStats requestStats : data.values()) {
                    // Without a header or body the response ends at its status line.
                    if (requestStats.responseTime == 0) {
                        requestStats.responseTime = requestStats.responseStatusTime;
                    }
                    df.addCell(new Label(0, count, requestStats.url));
                    df.addCell(new Label(1, count, requestStats.processName));
                    df.addCell(new Label(2, count, requestStats.protocol.toString()));
                    df.addCell(new Label(3, count, requestStats.method.name()));
                    // statusCode stays 0 when no status line arrived, so the status column shows
                    // "/".
                    String status = requestStats.statusCode != 0 ?
                            String.valueOf(requestStats.statusCode) : "/";
                    df.addCell(new Label(4, count, status));

                    String requestTime = DateFormatter.format(
                            "yyyy-MM-dd HH:mm:ss.SSS", (requestStats.requestTime));
                    df.addCell(new Label(5, count, requestTime));
                    String theResponseStatusTime;
                    String responseTime;
                    if (requestStats.responseStatusTime == 0) {
                        theResponseStatusTime = "/";
                    } else {
                        theResponseStatusTime = DateFormatter.format(
                                "yyyy-MM-dd HH:mm:ss.SSS", requestStats.responseStatusTime);
                    }
                    if (requestStats.responseTime == 0) {
                        responseTime = "/";
                    } else {
                        responseTime = DateFormatter.format(
                                "yyyy-MM-dd HH:mm:ss.SSS", requestStats.responseTime);
                    }
                    df.addCell(new Label(6, count, theResponseStatusTime));
                    df.addCell(new Label(7, count, responseTime));

                    // Sizes are the lengths of the cached files at
                    // cacheDir/processName/http_req_<key>.hcy and http_res_<key>.hcy;
                    // File.length() gives 0 when a file is absent.
                    File requestFile = new File(cacheDir, requestStats.processName +
                            "/http_req_" + requestStats.id + ".hcy");
                    df.addCell(new Label(8, count, String.valueOf(requestFile.length())));
                    File responseFile = new File(cacheDir, requestStats.processName +
                            "/http_res_" + requestStats.id + ".hcy");
                    df.addCell(new Label(9, count, String.valueOf(responseFile.length())));

                    String responseStatusTimeSpent;
                    String responseTimeSpent;
                    // With no status time both durations are "/". Otherwise, with requestTime
                    // 1000, responseStatusTime 1250 and responseTime 1400, the columns show 250
                    // and 400.
                    if (requestStats.responseStatusTime == 0) {
                        responseStatusTimeSpent = "/";
                        responseTimeSpent = "/";
                    } else {
                        responseStatusTimeSpent = String.valueOf(requestStats.responseStatusTime - requestStats.requestTime);
                        responseTimeSpent = String.valueOf(requestStats.responseTime - requestStats.requestTime);
                    }
                    df.addCell(new Label(10, count, responseStatusTimeSpent));
                    df.addCell(new Label(11, count, responseTimeSpent));

                    count++;
                }
                // Only write() puts the sheet into the stream. The finally block closes the
                // workbook first and then the stream, even after an error.
                writer.write();
            } catch (IOException | WriteException e) {
                Logger.error(e);
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException | WriteException e) {
                    Logger.error(e);
                }
                IoUtils.closeQuietly(outputStream);
            }
        });
        // The live map is cleared as soon as the job is queued, without waiting for the file.
        mStatistics.clear();
    }

    /**
     * Nothing is recorded or written when the service is unsupported.
     */
    @Override
    public void onServiceUnsupported() {
    }
}
