/*
 * Runs work through the shared handler held by MainHandler, running it at once when the caller is
 * already on the main looper's thread.
 */
package com.dorrezo.space.common.util;

import android.os.Handler;
import android.os.Looper;

import com.dorrezo.space.code.MainHandler;

public class ThreadUtils {

    private ThreadUtils() {
    }

    public static Handler getMainHandler() {
        return MainHandler.mainHandler;
    }

    public static boolean isMainThread() {
        final Handler handler = MainHandler.mainHandler;
        // Compares looper identity; a thread without a looper gets null and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable runnable) {
        final Handler handler = MainHandler.mainHandler;
        // On the main thread the runnable runs synchronously before this returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delay) {
        // Always queued, even from the main thread; the delay is in milliseconds.
        MainHandler.mainHandler.postDelayed(runnable, delay);
    }

}
