/*
 * Counts finished identifier lookups and notifies registered listeners once two have reported.
 * onOaidResult and onGaidResult each increment readyCount and then call notifyIfReady, so the
 * listeners are called when the second result arrives. The shared instance lives in
 * InstanceHolder.
 */
package com.dorrezo.space.code;

import com.dorrezo.space.common.DeviceIdsManager;
import com.dorrezo.space.common.util.log.DevLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceIdsFetcher implements AdvertisingIdManager.LoadCallback, OaidHelper.OaidCallback {
    public final AtomicInteger readyCount = new AtomicInteger(0);
    public final List<DeviceIdsManager.OnGetIdsFinishedListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void onOaidResult() {
        DevLog.logD("d" + ", onGetOaid");
        readyCount.incrementAndGet();
        notifyIfReady();
    }

    public void notifyIfReady() {
        // both the OAID and the GAID lookups have finished
        boolean ready =  readyCount.get() >= 2;
        if (ready) {
            if (!listeners.isEmpty()) {
                for (DeviceIdsManager.OnGetIdsFinishedListener listener : listeners) {
                    listener.onGetIdsFinished();
                }
            }
        }
    }

    public void onGaidResult() {
        DevLog.logD("d" + ", GetGaid");
        readyCount.incrementAndGet();
        notifyIfReady();
    }

    public static final class InstanceHolder {
        public static final DeviceIdsFetcher instance = new DeviceIdsFetcher();
    }
}
