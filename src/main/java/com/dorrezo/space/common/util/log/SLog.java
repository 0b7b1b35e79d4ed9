/*
 * Has the same tag and call shape as DevLog but is gated on isDebugEnabled instead of
 * isLogEnabled, so the two classes follow different flags while writing under one tag.
 */
package com.dorrezo.space.common.util.log;

import android.util.Log;

import com.dorrezo.space.code.DebugConfig;

/**
 * SDK相关日志，建议使用此Log类去打印日志<br>
 *   不打印敏感数据
 */
public class SLog {

    private SLog() {
    }

    public static void logD(String msg) {
        DebugConfig cfg = DebugConfig.get();
        if (cfg.isDebugEnabled()) {
            Log.d("Dorrezo", msg);
        }
    }

    public static void logE(String msg) {
        DebugConfig cfg = DebugConfig.get();
        if (cfg.isDebugEnabled()) {
            Log.e("Dorrezo", msg);
        }
    }

    /**
     * Concatenates the message and stack trace into one error entry. Unlike DevLog, there is no
     * warning variant taking a Throwable.
     */
    public static void logE(String msg, Throwable t) {
        DebugConfig cfg = DebugConfig.get();
        if (cfg.isDebugEnabled()) {
            String stackTraceString = Log.getStackTraceString(t);
            Log.e("Dorrezo", msg + " " + stackTraceString);
        }
    }

    public static void logE(Throwable t) {
        DebugConfig cfg = DebugConfig.get();
        if (cfg.isDebugEnabled()) {
            Log.e("Dorrezo", Log.getStackTraceString(t));
        }
    }

    public static void logI(String msg) {
        DebugConfig cfg = DebugConfig.get();
        if (cfg.isDebugEnabled()) {
            Log.i("Dorrezo", msg);
        }
    }

    public static void logW(String msg) {
        DebugConfig cfg = DebugConfig.get();
        if (cfg.isDebugEnabled()) {
            Log.w("Dorrezo", msg);
        }
    }



}
