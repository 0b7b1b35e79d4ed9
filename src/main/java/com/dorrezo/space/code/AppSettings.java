package com.dorrezo.space.code;

/**
 * The install referrer: the raw text and its utm_medium.
 */
public class AppSettings {
    public String referrer;
    public String medium;

    /**
     * One shared instance holds the referrer for the process.
     */
    public static final class InstanceHolder {
        public static final AppSettings instance = new AppSettings();
    }
}
