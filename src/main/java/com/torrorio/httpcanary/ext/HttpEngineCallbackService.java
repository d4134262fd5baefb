package com.torrorio.httpcanary.ext;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.HttpEngineCallback;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.db.HttpCaptureRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a callback stub that stores the replay engine's request and response records and relays
 * them as events; isActive reports whether capture is currently active.
 */
public class HttpEngineCallbackService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new HttpEngineCallback.HttpEngineCallbackStub() {
            @Override
            public void onRequest(final HttpCaptureRecord record) {
                hideEngineHeaders(record);
                // The internal headers are removed before the record is stored and the event built,
                // so neither holds them.
                save(record);
                org.greenrobot.eventbus.EventBus.getDefault().post(new RequestEvent(record));
            }

            @Override
            public void onResponse(final HttpCaptureRecord record) {
                hideEngineHeaders(record);
                save(record);
                org.greenrobot.eventbus.EventBus.getDefault().post(new ResponseEvent(record));
            }

            @Override
            public boolean isActive() {
                return Capture.getInstance().state.active;
            }
        };
    }

    /** Hides the session id header and the uid header, whatever the case of their names. */
    private static void hideEngineHeaders(HttpCaptureRecord record) {
        List<HttpCaptureRecord.Entry> list = new ArrayList<>(record.getReqHeaders());
        // Walks a copy so that removing from the live header list inside the loop does not
        // break the iteration.
        for (HttpCaptureRecord.Entry entry : list) {
            if (entry.name.equalsIgnoreCase(EngineClient.SESSION_ID_HEADER) || entry.name.equalsIgnoreCase(EngineClient.UID_HEADER)) {
                record.getReqHeaders().remove(entry);
            }
        }
    }

    /** Sent records are kept with the captured ones, under their session id. */
    private static void save(HttpCaptureRecord record) {
        App.getInstance().daoSession.getHttpCaptureRecordDao().insertOrReplace(record);
    }

    /**
     * Shared holder for request and response events; subscribers tell them apart by subclass. The
     * constructors are private, so only this service creates them.
     */
    private static class RecordEvent {

        private final HttpCaptureRecord record;

        private RecordEvent(HttpCaptureRecord record) {
            this.record = record;
        }

        public HttpCaptureRecord getRecord() {
            return record;
        }
    }

    public static final class RequestEvent extends RecordEvent {

        private RequestEvent(HttpCaptureRecord record) {
            super(record);
        }
    }

    public static final class ResponseEvent extends RecordEvent {

        private ResponseEvent(HttpCaptureRecord record) {
            super(record);
        }
    }
}
