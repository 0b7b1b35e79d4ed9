/*
 * A static bridge to the DebugConfig singleton; the two getters read different flags, and the
 * setters write its force fields directly.
 */
package com.dorrezo.space.common.util.log;

import com.dorrezo.space.code.DebugConfig;

public class LogSettings {
    private LogSettings() {
    }

    public static boolean isDebugEnabled() {
        return DebugConfig.get().isDebugEnabled();
    }

    public static boolean isDevDebugEnabled() {
        return DebugConfig.get().isLogEnabled();
    }

    public static void setDebugEnabled(boolean debug) {
        DebugConfig.get().forceDebug = debug;
    }

    public static void setSuDebug(boolean debugVerbose) {
        DebugConfig.get().forceVerbose = debugVerbose;
    }

}
