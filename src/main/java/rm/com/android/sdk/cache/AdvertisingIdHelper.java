/*
 * Reads the advertising id and the limit-ad-tracking flag by binding to the platform service and
 * waiting up to 10 s for its binder on the calling thread. It then makes two raw binder calls,
 * each writing the interface token and reading any remote exception before the result, and finally
 * unbinds. It returns null when the service can't be resolved or bound, or doesn't connect in
 * time. A failing remote call is thrown to the caller.
 */
package rm.com.android.sdk.cache;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks the platform's advertising-id service (Google Play services) for the advertising id and the
 * limit-ad-tracking flag. Null when the device has no such service; it blocks, so it refuses the
 * main thread.
 */
public final class AdvertisingIdHelper {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    /**
     * Written as the interface token at the start of every call's data parcel, before the call's
     * own arguments.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private AdvertisingIdHelper() {
    }

    public static final class AdvertisingIdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdvertisingIdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // This check comes before the thread check, so a device without the service gets null even
        // on the main thread, rather than an exception.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return null;
        }
        // Service connection callbacks are delivered on the main thread, so waiting there would
        // block the very callback that fills the queue until the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("The advertising id cannot be read on the main thread");
        }
        // The one-slot queue hands the binder from the callback thread to this waiting thread.
        // offer never blocks, so a second connection is dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Binding and the unbinding in finally go through the same application context, not the
        // caller's context.
        Context application = context.getApplicationContext();
        if (!application.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            // Waits at most 10 s. On a timeout the result is null, and finally still unbinds.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) return null;
            return new AdvertisingIdInfo(getId(binder), isLimitAdTrackingEnabled(binder));
        } finally {
            application.unbindService(connection);
        }
    }

    private static String getId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // The first call transaction of the interface returns the id. readException rethrows a
            // failure reported by the service before the string is read.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean isLimitAdTrackingEnabled(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(1);
            // The second call transaction returns the flag, read back as an int where any nonzero
            // value means limited tracking.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
