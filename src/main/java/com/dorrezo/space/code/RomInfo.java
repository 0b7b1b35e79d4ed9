package com.dorrezo.space.code;

import android.os.Build;

import java.util.Locale;

/**
 * The device's brand, lower case.
 */
public class RomInfo {
    public final String brand;

    private RomInfo() {
        // A null brand becomes empty; the ROOT locale keeps lower-casing independent of the device
        // language.
        brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
    }

    public static RomInfo get() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final RomInfo instance = new RomInfo();
    }
}
