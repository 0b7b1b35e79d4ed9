/*
 * Turns system dream start and stop broadcasts and user-present broadcasts into callbacks on a
 * static set of listeners. registerReceiver builds an intent filter from the actions the running
 * API level supports and registers a fresh receiver on the given context. onReceive hands each
 * non-empty action string to onScreenChanged, which calls every registered listener. The listener
 * set is static and copy-on-write, so listeners can be added or removed from any thread, and they
 * keep getting events across re-registrations.
 */
package com.dorrezo.space.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 设备存在监听
 */
public class PresentReceiver extends BroadcastReceiver {

    /**
     * Receiver and context from the last registration that had at least one action; the next
     * registerReceiver call reads both to unregister.
     */
    private static PresentReceiver mReceiver;
    private static Context mContext;
    /** App 状态变化监听器 */
    private static final Set<OnScreenChangedListener> mStatusChangedListeners = new CopyOnWriteArraySet<>();

    /**
     * The set keeps at most one entry per equal listener, so adding the same one twice still gives
     * one callback per event.
     */
    public static void addOnScreenChangedListener(final OnScreenChangedListener listener) {
        mStatusChangedListeners.add(listener);
    }

    /**
     * Re-registering first drops any receiver left from an earlier call, from the context it was
     * registered with, so repeated calls leave one active receiver. Failures are swallowed.
     */
    public static void registerReceiver(final Context context) {
        unregisterReceiver(mContext, mReceiver);
        try {
            final IntentFilter intentFilter = new IntentFilter();
            // Dreaming actions are added only on API 17 and later, and user-present only on API 26
            // and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                intentFilter.addAction(Intent.ACTION_DREAMING_STARTED);
                intentFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            }
            // Below API 17 the filter is empty, so no receiver is created or registered.
            if (intentFilter.countActions() > 0) {
                mReceiver = new PresentReceiver();
                mContext = context;
                context.registerReceiver(mReceiver, intentFilter);
            }
        } catch (Exception e) {
        }
    }

    public static void removeOnScreenChangedListener(final OnScreenChangedListener listener) {
        mStatusChangedListeners.remove(listener);
    }

    /**
     * A null receiver does nothing, and any exception from unregistering is swallowed.
     */
    public static void unregisterReceiver(final Context context, final PresentReceiver receiver) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Null intents and empty actions are dropped before any listener is called.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        onScreenChanged(action);
    }

    private void onScreenChanged(final String action) {
        if (mStatusChangedListeners.isEmpty()) {
            return;
        }

        // Iteration runs over a snapshot, so a listener may remove itself during its callback
        // without breaking the loop.
        for (final OnScreenChangedListener listener : mStatusChangedListeners) {
            if (listener != null) {
                listener.onScreenChanged(action);
            }
        }
    }

    /**
     * Receives the raw intent action string, to be compared with the Intent action constants.
     */
    public interface OnScreenChangedListener {

        /**
         * 亮屏和锁屏的回调
         */
        void onScreenChanged(final String action);
    }
}
