package com.torrorio.httpcanary;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.torrorio.httpcanary.ext.CaptureRequest;

/**
 * The replay engine's binder interface (ext.HttpEngineService). The service runs in the app's
 * process, so a client gets the service's own stub.
 */
public interface HttpEngine extends IInterface {

    /** Sends the request count times, after initialDelay and then every interval ms, as app. */
    void submitRecord(CaptureRequest request, int count, long initialDelay, long interval, String app)
            throws RemoteException;

    /** Whether the engine is connecting to that address now. */
    boolean shouldCapture(String host) throws RemoteException;

    abstract class HttpEngineStub extends Binder implements HttpEngine {

        private static final String DESCRIPTOR = HttpEngine.class.getName();

        public HttpEngineStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static HttpEngine asInterface(IBinder binder) {
            return binder == null ? null : (HttpEngine) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
