/*
 * Every call reads the flag again, so a change to DebugConfig affects later calls at once, and
 * nothing is buffered while logging is off.
 */
package com.dorrezo.space.common.util.log;

import android.util.Log;

import com.dorrezo.space.code.DebugConfig;

/**
 * Logs under tag "Dorrezo" only while DebugConfig's log flag is on. The same flag backs
 * LogSettings.isDevDebugEnabled, which also decides whether BaseRequest uses the system proxy.
 */
public class DevLog {

    private DevLog() {
    }

    public static void logD(String msg) {
        if (DebugConfig.get().isLogEnabled()) {
            Log.d("Dorrezo", msg);
        }
    }

    public static void logE(String msg) {
        if (DebugConfig.get().isLogEnabled()) {
            Log.e("Dorrezo", msg);
        }
    }

    /**
     * The stack trace is joined to the message after a space in a single Log.e entry, instead of
     * using Log's Throwable overload.
     */
    public static void logE(String msg, Throwable t) {
        if (DebugConfig.get().isLogEnabled()) {
            String stackTraceString = Log.getStackTraceString(t);
            Log.e("Dorrezo", msg + " " + stackTraceString);
        }
    }

    public static void logE(Throwable t) {
        if (DebugConfig.get().isLogEnabled()) {
            Log.e("Dorrezo", Log.getStackTraceString(t));
        }
    }

    public static void logI(String msg) {
        if (DebugConfig.get().isLogEnabled()) {
            Log.i("Dorrezo", msg);
        }
    }

    public static void logW(String msg) {
        if (DebugConfig.get().isLogEnabled()) {
            Log.w("Dorrezo", msg);
        }
    }

    /**
     * Joins the message and trace the same way, at warning level; BaseRequest.download reports its
     * failures through this method.
     */
    public static void logW(String msg, Throwable t) {
        if (DebugConfig.get().isLogEnabled()) {
            String stackTraceString = Log.getStackTraceString(t);
            Log.w("Dorrezo", msg + " " + stackTraceString);
        }
    }



}
