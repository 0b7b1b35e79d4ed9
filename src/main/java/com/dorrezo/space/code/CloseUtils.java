package com.dorrezo.space.code;

import java.io.Closeable;

/**
 * Quiet close helper for cleanup paths where a close failure cannot be acted on.
 */
public class CloseUtils {

    /**
     * Null-safe; a failure to close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
