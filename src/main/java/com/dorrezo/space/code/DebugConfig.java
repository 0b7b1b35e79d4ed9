package com.dorrezo.space.code;

import android.util.Log;

import java.lang.reflect.Method;

public class DebugConfig {
    public final static int FLAG_NONE = 0x0;

    public boolean forceVerbose;
    public boolean forceDebug;
    // Set from the debug.log.enable system property
    public boolean logEnabled;

    {
        boolean enabled;
        String logEnable = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            logEnable = (String) get.invoke(null, "debug.log.enable", "");
        } catch (Exception e) {
            Log.w("Dorrezo", "get prop error: " + e.getMessage());
        }
        enabled = "true".equals(logEnable);
        logEnabled = enabled;
    }

    public static DebugConfig get() {
        return InstanceHolder.instance;
    }

    public boolean isDebugEnabled() {
        return forceDebug || isLogEnabled();
    }

    public boolean isLogEnabled() {
        return logEnabled || forceVerbose;
    }

    public static final class InstanceHolder {
        public static final DebugConfig instance = new DebugConfig();
    }
}
