package com.torrorio.httpcanary;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.torrorio.httpcanary.db.HttpCaptureRecord;

/**
 * The binder interface through which the replay engine reports its records
 * (ext.HttpEngineCallbackService). The service runs in the app's process, so a client gets the
 * service's own stub.
 */
public interface HttpEngineCallback extends IInterface {

    void onRequest(HttpCaptureRecord record) throws RemoteException;

    void onResponse(HttpCaptureRecord record) throws RemoteException;

    /** Whether the capture service runs. */
    boolean isActive() throws RemoteException;

    abstract class HttpEngineCallbackStub extends Binder implements HttpEngineCallback {

        private static final String DESCRIPTOR = HttpEngineCallback.class.getName();

        public HttpEngineCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static HttpEngineCallback asInterface(IBinder binder) {
            return binder == null ? null : (HttpEngineCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
