package com.dorrezo.space.code;

/**
 * The install referrer: the raw text and its utm_medium.
 */
public class AppSettings {
    public String title;
    public String subtitle;

    public static final class InstanceHolder {
        public static final AppSettings instance = new AppSettings();
    }
}
