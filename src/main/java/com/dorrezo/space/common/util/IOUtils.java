/*
 * Stream and connection helpers: closing a Closeable through CloseUtils, disconnecting an HTTP
 * connection while ignoring errors, copying one stream into another, and reading a whole file into
 * a UTF-8 string.
 */
package com.dorrezo.space.common.util;

import com.dorrezo.space.code.CloseUtils;
import com.dorrezo.space.common.util.log.DevLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class IOUtils {

    /**
     * Close a <code>Closeable</code>.
     *
     * @param closeable the object to close
     */
    public static void close(Closeable closeable) {
        CloseUtils.close(closeable);
    }

    private IOUtils() {}

    public static void close(final HttpURLConnection connection) {
        // A null connection is ignored, and exceptions from disconnect are swallowed.
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (final Exception ignored) {
            }
        }
    }

    public static void copy(final InputStream inputStream, final OutputStream out) throws IOException {
        // Copies in 8 KB chunks and flushes out but closes neither stream, so the caller owns
        // both. IOExceptions from either side propagate.
        final byte[] buffer = new byte[8 * 1024];
        for (int read; (read = inputStream.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * 获取文件内容
     *
     * @param file 文件对象
     * @return 字符串内容
     */
    public static String toString(final File file) {
        InputStream in = null;
        String value = null;
        ByteArrayOutputStream out = null;
        // Returns null when the file is null or missing. An existing empty file gives "".
        if (null != file && file.exists()) {
            try {
                in = new FileInputStream(file);
                out = new ByteArrayOutputStream(1000);
                final byte[] buffer = new byte[8 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } catch (final Exception ignored) {// NOPMD
                // A read error drops the partial bytes, so the method returns null instead of
                // truncated text.
                out = null;
            } finally {
                // The file stream is closed even after a failure. out is in memory and needs no
                // close.
                close(in);
            }
        }
        if (null != out) {
            try {
                // UTF-8 must be supported by every Java platform, so the catch does not run in
                // practice.
                value = out.toString("UTF-8");
            } catch (final UnsupportedEncodingException e) {
                DevLog.logW("g" + " load file error", e);
            }
        }
        return value;
    }
}
