/*
 * Obtains the advertising id and the limit-ad-tracking flag and keeps them in a static volatile
 * cache. getAdvertisingInfo first tries the Play services client by reflection on the caller's
 * thread. If that leaves no id, it schedules loadAdvertisingInfo in the background, which binds to
 * the identifier service and reads both values with raw binder transactions. GmsServiceConnection
 * passes the binder from the connection callback to the waiting thread through a one-slot queue.
 */
package com.dorrezo.space.code;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import com.dorrezo.space.common.util.ExecutorUtils;
import com.dorrezo.space.common.util.log.DevLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AdvertisingIdManager {

    /**
     * Written by both the caller's thread and the background loader, and volatile so each sees the
     * other's last write.
     */
    public static volatile AdvertisingIdInfo cachedInfo;

    /**
     * Returns at once with whatever is cached, possibly null, so a later call may see a result
     * that the background load stores.
     */
    public static AdvertisingIdInfo getAdvertisingInfo(Context context) {
        if (cachedInfo == null || TextUtils.isEmpty(cachedInfo.adId)) {
            // Any failure, such as the client class being absent, is swallowed and leaves the
            // previous cached value untouched.
            try {
                cachedInfo = fetchAdvertisingIdInfoReflectively(context);
            } catch (Throwable ignored) {
            }

            if (cachedInfo == null || TextUtils.isEmpty(cachedInfo.adId)) {
                ExecutorUtils.execute(() -> loadAdvertisingInfo(context, null));
            }
        }
        return cachedInfo;
    }

    /**
     * Reads the advertising id info through AdvertisingIdClient by reflection.
     */
    public static AdvertisingIdInfo fetchAdvertisingIdInfoReflectively(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The lookup by name needs no compile-time link to the Play services library, and a
        // missing library ends in ClassNotFoundException.
        final Class<?> adIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        // getAdvertisingIdInfo is static, so the receiver passed to invoke is ignored.
        final Object adInfoObj = adIdClientClass.getMethod("getAdvertisingIdInfo", Context.class).invoke(adIdClientClass, context);
        final Method adIdMethod = adInfoObj.getClass().getMethod("getId");
        final Method adLimitTrackingMethod = adInfoObj.getClass().getMethod("isLimitAdTrackingEnabled");
        String adId = adIdMethod.invoke(adInfoObj).toString();
        boolean limitAdTracking = (boolean) adLimitTrackingMethod.invoke(adInfoObj);
        return new AdvertisingIdInfo(adId, limitAdTracking);
    }

    /**
     * Loads the advertising id info through the Google Play services binder,
     * then notifies the callback that loading is complete.
     *
     * @param context     context
     * @param fetcher     callback
     */
    public static synchronized void loadAdvertisingInfo(final Context context,
                                                        LoadCallback fetcher) {
        // Loads run one at a time because the method is synchronized. Any cached value, even one
        // with an empty id, ends the load early, but the callback is still notified.
        if (cachedInfo != null) {
            if (fetcher != null) {
                ((DeviceIdsFetcher) fetcher).onGaidResult();
            }
            return;
        }

        AdvertisingIdInfo adInfo = null;

        // Binding and waiting are kept off the main thread, so there the load only logs and leaves
        // the cache unchanged.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            DevLog.logI(
                    "b"
                            + "getAdvertisingIdInfo Cannot be called from the main thread");
        } else {
            GmsServiceConnection serviceConnection = null;
            try {
                serviceConnection = new GmsServiceConnection();
                Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
                intent.setPackage("com.google.android.gms");
                if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                    IBinder serviceBinder;
                    String gaid;
                    Parcel output;
                    Parcel input;
                    boolean limitAdTracking;
                    serviceBinder = serviceConnection.awaitBinder();
                    // Fresh parcels are used for each transaction and recycled in finally, even
                    // when transact or readException throws.
                    output = Parcel.obtain();
                    input = Parcel.obtain();
                    try {
                        output.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        // Transaction code 1 replies with the id as a string after the exception
                        // header.
                        serviceBinder.transact(1, output, input, 0);
                        input.readException();
                        gaid = input.readString();
                    } finally {
                        input.recycle();
                        output.recycle();
                    }

                    output = Parcel.obtain();
                    input = Parcel.obtain();
                    try {
                        output.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        // Transaction code 2 is sent the int 1, and any nonzero int in the reply
                        // is read as tracking limited.
                        output.writeInt(1);
                        serviceBinder.transact(2, output, input, 0);
                        input.readException();
                        limitAdTracking = input.readInt() != 0;
                    } finally {
                        input.recycle();
                        output.recycle();
                    }
                    adInfo = new AdvertisingIdInfo(gaid, limitAdTracking);
                }
            } catch (Exception e) {
                // Errors are only logged, so adInfo stays null and that null is cached below.
                DevLog.logW("b get GAID error: " + e.getMessage());
            } finally {
                if (serviceConnection != null) {
                    context.unbindService(serviceConnection);
                }
            }
            // Overwrites the cache even with null, so a failed load leaves nothing cached and a
            // later getAdvertisingInfo call tries again.
            cachedInfo = adInfo;
        }

        if (fetcher != null) {
            ((DeviceIdsFetcher) fetcher).onGaidResult();
        }
    }

    public static final class AdvertisingIdInfo {

        public final String adId;
        public final boolean limitAdTracking;

        public AdvertisingIdInfo(String adId, boolean limitAdTracking) {
            this.adId = adId;
            this.limitAdTracking = limitAdTracking;
        }
    }

    /**
     * Bridges the asynchronous service callback and the loading thread: onServiceConnected puts
     * the binder into a capacity-one queue and awaitBinder takes it out.
     */
    public static final class GmsServiceConnection implements ServiceConnection {
        public boolean bound;
        public final LinkedBlockingQueue<IBinder> binderQueue;

        public GmsServiceConnection() {
            this.bound = false;
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (Throwable e) {
                // do nothing
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentname) {
        }

        /**
         * Single use: the first call waits up to 3000 ms and returns null on timeout, and any
         * later call throws IllegalStateException.
         */
        public IBinder awaitBinder() throws InterruptedException {
            if (this.bound) {
                throw new IllegalStateException();
            } else {
                this.bound = true;
                return this.binderQueue.poll(3000L, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Has no methods, and loadAdvertisingInfo casts a non-null callback to DeviceIdsFetcher to
     * call onGaidResult.
     */
    public interface LoadCallback {
    }

}
