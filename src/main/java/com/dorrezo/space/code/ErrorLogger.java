/*
 * Logs an exception's message as a warning, appended after a caller-built prefix.
 */
package com.dorrezo.space.code;

import com.dorrezo.space.common.util.log.DevLog;

/**
 * 记录异常信息
 */

public final class ErrorLogger {
    public static void logError(Exception e, StringBuilder error) {
        DevLog.logW(error.append(e.getMessage()).toString());
    }
}
