/*
 * Fetches the device OAID through MdidSdkHelper and tells queued OaidCallback objects when a
 * result or a failure is in. init queues the callback, loads the native library and, until it
 * succeeds, the certificate from assets, then calls InitSdk with a listener that stores the id.
 * The listener, the one-second timeout task and the error path all lead to notifyCallbacks, and
 * the finished flag lets only the first of them through per round. Callbacks run on ExecutorUtils
 * rather than the caller's thread, and the list is cleared after each delivery.
 */
package com.dorrezo.space.code;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.dorrezo.space.common.util.ExecutorUtils;
import com.dorrezo.space.common.util.log.DevLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class OaidHelper {
    /**
     * Last OAID from the id supplier; stays empty until onSupport receives a non-null supplier.
     */
    public String oaid = "";
    /**
     * Set once InitCert succeeds so later init calls skip reading the certificate; while false
     * each init retries.
     */
    public boolean certReady = false;
    /**
     * True once the current round has a result; init resets it and the listener's compareAndSet
     * admits only the first result.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final List<OaidCallback> callbacks = new CopyOnWriteArrayList<>();

    public final void notifyCallbacks() {
        if (this.callbacks.isEmpty()) {
            return;
        }
        this.finished.set(true);
        ExecutorUtils.execute(() -> {
                for (OaidCallback cb: this.callbacks) {
                    if (cb != null) {
                        cb.onOaidResult();
                    }
                }
                callbacks.clear();
        });
    }

    public final void init(Context context, OaidCallback callback) {
        // Starting a new round so the coming result can be delivered.
        this.finished.set(false);
        this.callbacks.add(callback);
        try {
            // A load failure is only logged; the SDK calls below are still attempted.
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e) {
            DevLog.logW("OaidHelper get Oaid error: " + e.getMessage());
        }

        // A version mismatch is only logged and does not stop initialisation.
        if (MdidSdkHelper.SDK_VERSION_CODE != 20220815) {
            Log.w("OaidHelper", "SDK version not match: " + MdidSdkHelper.SDK_VERSION_CODE);
        }
        if (!certReady) {
            String pemCert = "";
            // The certificate asset is named after the app package plus ".cert.pem".
            String assetsPemName = context.getPackageName() + ".cert.pem";
            try (InputStream is = context.getAssets().open(assetsPemName);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so each line gets its newline back to keep
                    // the PEM layout intact.
                    builder.append(line);
                    builder.append('\n');
                }
                pemCert = builder.toString();
            } catch (Throwable e) {
                Log.e("OaidHelper", "loadPemFromAssetFile failed: " + e.getMessage());
            }
            certReady = MdidSdkHelper.InitCert(context, pemCert);
            if (!certReady) {
                Log.w("OaidHelper", "getDeviceIds: cert init failed");
            }
        }
        IIdentifierListener listener = new IIdentifierListener() {
            @Override
            public void onSupport(IdSupplier idSupplier) {
                // A null supplier, as passed by the error and timeout paths, leaves the previous
                // oaid in place.
                if (idSupplier != null) {
                    oaid = idSupplier.getOAID();
                }
                if (!finished.compareAndSet(false, true)) {
                    return;
                }
                notifyCallbacks();
            }
        };
        // The return code picks the path: the async-delay code schedules the timeout and waits for
        // the listener, the sync-ok code returns at once, and every other code is logged and
        // treated as a failed lookup by calling the listener with null.
        int res = MdidSdkHelper.InitSdk(context, true, listener);
        String message;
        if (res == 1008616) {
            message = "cert not init or check not pass";
        } else if (res == 1008612) {
            message = "device not supported";
        } else if (res == 1008613) {
            message = "failed to load config file";
        } else if (res == 1008611) {
            message = "manufacturer not supported";
        } else if (res == 1008615) {
            message = "sdk call error";
        } else if (res == 1008614) {
	        Log.i("OaidHelper", "result delay (async)");
            ExecutorUtils.schedule(new OaidHelper.OaidTimeoutTask(listener), 1L, TimeUnit.SECONDS);
            return;
        } else if (res == 1008610) {
            Log.i("OaidHelper", "result ok (sync)");
            return;
        } else {
	        message = "getDeviceIds: unknown code: " + res;
        }
        Log.w("OaidHelper", message);
        listener.onSupport(null);
	}

    /**
     * Answers a single callback on the executor without using the list or the SDK, and marks the
     * round finished.
     */
    public final void runCallbackAsync(OaidCallback cb) {
        this.finished.set(true);
        ExecutorUtils.execute(() -> cb.onOaidResult());
    }

    public interface OaidCallback {
        void onOaidResult();
    }

    public static class InstanceHolder {
        public static final OaidHelper instance = new OaidHelper();
    }

    /**
     * Run one second after an async-delay result; if nothing has been delivered by then it forces
     * a null result so callbacks are not left waiting.
     */
    public class OaidTimeoutTask implements Runnable {
        public IIdentifierListener listener;

        public OaidTimeoutTask(IIdentifierListener listener_) {
            this.listener = listener_;
        }

        @Override
        public void run() {
            Log.w("OaidHelper", "get oaid result delay timeout");
            if (this.listener != null && !OaidHelper.this.finished.get()) {
                this.listener.onSupport(null);
            }
        }
    }
}
