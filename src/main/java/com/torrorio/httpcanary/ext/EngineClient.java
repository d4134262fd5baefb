/*
 * Client-side singleton that hands capture requests to HttpEngineService over a bound binder
 * interface and asks it whether a host is being captured. The first send or sendAll binds the
 * service with auto-create and returns at once, and the request is dispatched only from
 * onServiceConnected, so delivery is asynchronous. Later calls reuse the cached remote interface
 * until the service disconnects, which clears it so the next send binds again. The callback
 * service strips the two header names from records before storing them.
 */
package com.torrorio.httpcanary.ext;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.HttpEngine;
import com.torrorio.httpcanary.utils.Logger;

import java.util.List;

public final class EngineClient {

    public static final String SESSION_ID_HEADER = "X-HttpCanary-Session-Id";
    public static final String UID_HEADER = "X-HttpCanary-Uid";

    /**
     * Null until a connection completes and again after a disconnect; every remote call checks it
     * first.
     */
    private HttpEngine remote;

    private EngineClient() {
    }

    /**
     * Drops the request silently when not bound; a RemoteException is logged rather than thrown.
     */
    private void dispatch(CaptureRequest record, int replay, long initialDelay, long replayInterval, SpecialApp app) {
        if (remote == null) return;
        try {
            remote.submitRecord(record, replay, initialDelay, replayInterval, app.getApp());
        } catch (RemoteException e) {
            Logger.error(e);
        }
    }

    public void send(final CaptureRequest record, final int replay, final long initialDelay, final long replayInterval, final SpecialApp app) {
        if (remote == null) {
            Context context = App.getInstance();
            Intent intent = new Intent(context, HttpEngineService.class);
            App.getInstance().bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // If another pending connection has already set remote, this extra binding is
                    // released and the existing interface is used for the dispatch.
                    if (remote != null) {
                        App.getInstance().unbindService(this);
                    } else {
                        remote = HttpEngine.HttpEngineStub.asInterface(service);
                    }
                    dispatch(record, replay, initialDelay, replayInterval, app);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The service is also unbound so the stale connection does not linger; a
                    // failure to unbind is ignored.
                    remote = null;
                    try {
                        App.getInstance().unbindService(this);
                    } catch (Exception e) {
                        // Ignore.
                    }
                }
            }, Context.BIND_AUTO_CREATE);
            return;
        }
        dispatch(record, replay, initialDelay, replayInterval, app);
    }

    /**
     * One run, with no initial delay and no interval.
     */
    public void send(final CaptureRequest record, final SpecialApp app) {
        send(record, 1, 0, 0, app);
    }

    public void sendAll(final List<CaptureRequest> records, final SpecialApp app) {
        if (remote == null) {
            Context context = App.getInstance();
            Intent intent = new Intent(context, HttpEngineService.class);
            App.getInstance().bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (remote != null) {
                        App.getInstance().unbindService(this);
                    } else {
                        remote = HttpEngine.HttpEngineStub.asInterface(service);
                    }
                    // Each record is sent once with no delays, in list order.
                    for (CaptureRequest record : records) {
                        dispatch(record, 1, 0, 0, app);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    remote = null;
                    try {
                        App.getInstance().unbindService(this);
                    } catch (Exception e) {
                        // Ignore.
                    }
                }
            }, Context.BIND_AUTO_CREATE);
        } else {
            for (CaptureRequest record : records) {
                dispatch(record, 1, 0, 0, app);
            }
        }
    }

    public boolean containsHost(String host) {
        // Does not bind, so before the first send connects, or after a disconnect, every host
        // reports false.
        if (remote == null) return false;
        try {
            return remote.shouldCapture(host);
        } catch (RemoteException e) {
            Logger.error(e);
            return false;
        }
    }

    public static EngineClient getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Class initialisation of this holder on the first getInstance call creates the single
     * instance lazily and only once, as guaranteed by the JVM.
     */
    private static final class Holder {

        private static final EngineClient INSTANCE = new EngineClient();
    }
}
