/*
 * Compares RomInfo.get().brand against fixed lowercase brand strings; each test is an exact,
 * case-sensitive equals, so a null or differently cased brand gives false.
 */
package com.dorrezo.space.common.util;

import com.dorrezo.space.code.RomInfo;

public final class RomUtils {

    private RomUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean isHuawei() {
        return "huawei".equals(RomInfo.get().brand);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equals(RomInfo.get().brand);
    }

    public static boolean isOppo() {
        return "oppo".equals(RomInfo.get().brand);
    }

    public static boolean isVivo() {
        return "vivo".equals(RomInfo.get().brand);
    }
}
