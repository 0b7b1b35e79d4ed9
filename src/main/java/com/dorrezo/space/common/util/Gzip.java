/*
 * Compresses and decompresses whole byte arrays in memory in the gzip format, and checks whether
 * an array starts with the gzip header. Caught failures are logged through DevLog, and both
 * converters then return whatever output was produced before the failure.
 */
package com.dorrezo.space.common.util;

import com.dorrezo.space.common.util.log.DevLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Gzip {
    private Gzip() {
    }

    /**
     * 对byte[]类型数据进行gzip压缩
     */
    public static byte[] inGZip(final byte[] bytes) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            final GZIPOutputStream gout = new GZIPOutputStream(out);
            gout.write(bytes);
            // out holds a complete gzip stream only after close writes the trailer.
            gout.close();
        } catch (final IOException e) {
            DevLog.logW("f inGZip failed: " + e.getMessage());
        }
        // After an IOException this returns whatever reached out before it, which may be empty.
        return out.toByteArray();
    }

    /**
     * 判断是否是Gzip的字节序列
     */
    public static boolean isGzip(final byte[] bytes) {
        // The first two bytes are combined big-endian and compared with the gzip header value. The
        // second byte is masked with 0xff so its sign does not spill into the high bits, and
        // arrays under two bytes give false.
        return bytes != null && bytes.length >= 2 && (bytes[0] << 8 | bytes[1] & 0xff) == 8075;
    }

    /**
     * 对byte[]类型数据进行解压
     */
    public static byte[] unGZip(final byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            // Null or empty input returns null, not an empty array.
            return null;
        }
        ByteArrayInputStream bin = null;
        GZIPInputStream gzip = null;
        ByteArrayOutputStream bos = null;
        try {
            bin = new ByteArrayInputStream(bytes);
            bos = new ByteArrayOutputStream();
            // The constructor reads the header, so input that is not gzip throws here. Because bos
            // already exists, the catch then returns an empty array.
            gzip = new GZIPInputStream(bin);
            byte[] buf = new byte[1024];
            int num;
            // Reads in 1 KB chunks until read returns -1.
            while ((num = gzip.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, num);
            }
            gzip.close();
            bin.close();
            return bos.toByteArray();
        } catch (final Exception e) {
            DevLog.logW("f unGZip failed: " + e.getMessage());
            // 出错时返回已解压的部分数据
            return bos != null ? bos.toByteArray() : null;
        } finally {
            try {
                if (gzip != null) {
                    gzip.close();
                }
                if (bin != null) {
                    bin.close();
                }
                if (bos != null) {
                    bos.toByteArray();
                    bos.flush();
                    bos.close();
                }
            } catch (final Exception ignore) {
            }
        }
    }
}
