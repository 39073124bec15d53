/*
 * Binds to the Play services advertising-id service, waits up to three seconds for its binder and
 * reads the id with one raw Binder transaction instead of a generated AIDL stub. The helper is a
 * lazily created singleton that holds the application context. Each call binds and unbinds again,
 * so no connection is kept between calls.
 */
package com.valderia.core.func.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id by binding to Google Play services' advertising-id service,
 * without the Play services ads library.
 */
public class AdvertisingIdHelper {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * The transaction code and the descriptor have to match the service's interface. The reply
     * holds an exception status followed by the id string.
     */
    private static final int TRANSACTION_GET_ID = 1;
    private static final long BIND_TIMEOUT_SECONDS = 3;

    private static volatile AdvertisingIdHelper instance;

    private final Context context;

    private AdvertisingIdHelper(Context context) {
        // The application context is kept so that the singleton does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field. Only the context passed on the first call is
     * used; contexts passed later are ignored.
     */
    public static AdvertisingIdHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AdvertisingIdHelper.class) {
                if (instance == null) {
                    instance = new AdvertisingIdHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Blocks while the service answers, so call it off the main thread. Null when Play services
     * is missing or does not connect within a few seconds.
     */
    public String getAdvertisingId() throws InterruptedException, RemoteException {
        // Capacity is one, so the first binder delivered is kept and a second offer is dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(GMS_PACKAGE);
        // If the bind is refused there is nothing to unbind, so the method returns before the try.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            // onServiceConnected is delivered on the main thread, so calling this method there
            // blocks that delivery until the wait times out.
            IBinder binder = binders.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(SERVICE_DESCRIPTOR);
                binder.transact(TRANSACTION_GET_ID, data, reply, 0);
                // Throws any failure the service wrote into the reply, before the string is read.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Runs on every path after a successful bind, including a timeout and exceptions.
            context.unbindService(connection);
        }
    }
}
