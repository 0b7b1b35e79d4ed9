/*
 * Static entry points for device identifiers: the Google advertising ID and its limit-tracking
 * flag from AdvertisingIdManager, and the OAID held by OaidHelper. prepareIds resets the ready
 * counter on the shared DeviceIdsFetcher and starts both lookups with that fetcher as callback,
 * and isReady compares the same counter against 2. Listeners are kept on that fetcher too.
 */
package com.dorrezo.space.common;

import android.content.Context;
import android.util.Log;

import com.dorrezo.space.code.AdvertisingIdManager;
import com.dorrezo.space.code.DeviceIdsFetcher;
import com.dorrezo.space.code.OaidHelper;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;

/**
 * 设备标识管理：GAID、OAID
 */

public class DeviceIdsManager {
    public static String getOaid() {
        return OaidHelper.InstanceHolder.instance.oaid;
    }

    public static String getGaid(Context context) {
        AdvertisingIdManager.AdvertisingIdInfo info = AdvertisingIdManager.getAdvertisingInfo(context);
        return info == null ? null : info.adId;
    }

    public static boolean getAdTrackLimited(Context context) {
        AdvertisingIdManager.AdvertisingIdInfo info = AdvertisingIdManager.getAdvertisingInfo(context);
        // When no advertising info is available, tracking is treated as limited.
        return info == null || info.limitAdTracking;
    }

    public static boolean isReady() {
        // prepareIds sets this counter back to 0 first, so right after that call this returns
        // false.
        return DeviceIdsFetcher.InstanceHolder.instance.readyCount.get() >= 2;
    }

    /**
     * 准备设备Id
     * @param context 上下文
     */
    public static void prepareIds(Context context) {
        DeviceIdsFetcher fetcher = DeviceIdsFetcher.InstanceHolder.instance;
        fetcher.readyCount.set(0);
        AdvertisingIdManager.loadAdvertisingInfo(context, fetcher);
        OaidHelper oaidHelper = OaidHelper.InstanceHolder.instance;
        // Locking the helper keeps two concurrent prepareIds calls from starting the OAID lookup
        // at the same time.
        synchronized (oaidHelper) {
            try {
                // If an earlier lookup already finished, the fetcher is only handed to
                // runCallbackAsync.
                if (!oaidHelper.finished.get()) {
                    // 优先使用MSA SDK获取OAID
                    boolean hasMsaSdk;
                    try {
                        // The MSA SDK is detected by class presence; Throwable is caught so a
                        // missing class or linkage error falls through to the HMS path.
                        Class.forName("com.bun.miitmdid.core.InfoCode");
                        hasMsaSdk = true;
                    } catch (Throwable e) {
                        Log.w("OaidHelper", "com.bun.miitmdid.core.InfoCode Not Found error: " + e.getMessage());
                        hasMsaSdk = false;
                    }
                    if (hasMsaSdk) {
                        oaidHelper.init(context, fetcher);
                    } else {
                        // 否则尝试华为HMS获取OAID
                        boolean hasHmsSdk = false;
                        try {
                            Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient");
                            hasHmsSdk = true;
                        } catch (Throwable ignored) {
                        }
                        if (hasHmsSdk) {
                            // A null context gives an empty OAID; otherwise the HMS client is
                            // called directly here. Without HMS the OAID is left as it was and the
                            // callback still runs.
                            oaidHelper.oaid = context == null ? ""
                                    : AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        }
                        oaidHelper.runCallbackAsync(fetcher);
                    }
                } else {
                    oaidHelper.runCallbackAsync(fetcher);
                }
            } catch (Throwable e) {
                // Any throw, including from init or the HMS call, still hands the fetcher to
                // runCallbackAsync.
                oaidHelper.runCallbackAsync(fetcher);
            }
        }
    }

    public static void addListener(DeviceIdsManager.OnGetIdsFinishedListener listener) {
        DeviceIdsFetcher.InstanceHolder.instance.listeners.add(listener);
    }

    public static void removeListener(DeviceIdsManager.OnGetIdsFinishedListener listener) {
        DeviceIdsFetcher.InstanceHolder.instance.listeners.remove(listener);
    }


    public interface OnGetIdsFinishedListener {
        void onGetIdsFinished();
    }

    private DeviceIdsManager() {
    }
}
