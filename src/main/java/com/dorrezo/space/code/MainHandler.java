/*
 * Holds one Handler bound to the main looper, shared for posting work to the UI thread.
 */
package com.dorrezo.space.code;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
