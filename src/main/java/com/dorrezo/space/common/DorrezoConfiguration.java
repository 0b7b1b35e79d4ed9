/*
 * Process-wide static settings for the SDK. The SDK key, server host, init flag and init response
 * code live in static fields, while user ID and okid are persisted through SPUtil. Endpoint URLs
 * are built by appending fixed paths to getHost(), which falls back to the built-in default host
 * when none is set.
 */
package com.dorrezo.space.common;

import android.text.TextUtils;

import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.SPUtil;
import com.dorrezo.space.common.util.log.LogSettings;

public class DorrezoConfiguration {
    private static boolean sIsInit;

    private DorrezoConfiguration() {
    }

    private static String sSdkKey;

    /**
     * Empty means unset: getHost then returns the constant default, so setHost(null) or
     * setHost("") restores it.
     */
    private static String sHost = "";

    /**
     * Stays -1 until setInitResponseCode records a value.
     */
    private static int sInitResponseCode = -1;

    public static void setSdkKey(String sdkKey) {
        DorrezoConfiguration.sSdkKey = sdkKey;
    }

    public static String getSdkKey() {
        return DorrezoConfiguration.sSdkKey;
    }

    public static void setHost(String host) {
        sHost = host;
    }

    public static String getHost() {
        if (TextUtils.isEmpty(sHost)) {
            return DorrezoBaseConstants.HOST;
        }
        return sHost;
    }
    /**
     * Dereferences ContextUtils.getApplication(), so that must return a non-null Application when
     * this is called.
     */
    public static String getFilePath() {
        return ContextUtils.getApplication().getFilesDir().getPath();
    }
    public static String getLogUrl() {
        return getHost() + "/log";
    }

    public static String getAlUrl() {
        return getHost() + "/al";
    }

    public static String getLoadAdUrl() {
        return getHost() + "/lad";
    }

    public static String getCudUrl() {
        return getHost() + "/cdid";
    }

    public static boolean isInit() {
        return sIsInit;
    }

    public static void setInit(boolean init) {
        sIsInit = init;
    }

    public static void setInitResponseCode(int initResponseCode) {
        sInitResponseCode = initResponseCode;
    }

    public static int getInitResponseCode() {
        return sInitResponseCode;
    }

    public static void setDebug(boolean isDebug) {
        LogSettings.setDebugEnabled(isDebug);
    }

    public static void setSuDebug(boolean enabled) {
        LogSettings.setSuDebug(enabled);
    }

    public static void setUserId(String userId) {
        // Stored under the cdid key, the same key getUserId reads back.
        SPUtil.putString(ContextUtils.getApplication(), DorrezoBaseConstants.SP_KEY_CDID, userId);
    }

    public static void setOkid(String okid) {
        SPUtil.putString(ContextUtils.getApplication(), DorrezoBaseConstants.SP_KEY_OKID, okid);
    }

    public static String getOkid() {
        return SPUtil.getString(ContextUtils.getApplication(), DorrezoBaseConstants.SP_KEY_OKID);
    }

    public static String getUserId() {
        return SPUtil.getString(ContextUtils.getApplication(), DorrezoBaseConstants.SP_KEY_CDID);
    }

}
