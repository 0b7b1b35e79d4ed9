/*
 * Reads facts about the host app: its version name and first install time from package info, a
 * first-open timestamp kept in shared preferences, manifest meta-data values, and whether another
 * package is installed. The first three methods get their context from
 * ContextUtils.getApplication.
 */
package com.dorrezo.space.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorrezo.space.common.util.log.DevLog;

public class AppUtils {

    private AppUtils() {
    }

    public static String getAppVersionName() throws PackageManager.NameNotFoundException {
        final Context context = ContextUtils.getApplication();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).versionName;
    }

    public static long getFirstInstallTime() throws PackageManager.NameNotFoundException {
        final Context context = ContextUtils.getApplication();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).firstInstallTime;
    }

    /**
     * The stored value 0 means unset. The first call that finds it unset saves the current time,
     * so the value records when this method first ran, and later calls return it unchanged.
     */
    public static long getFirstOpenTime() {
        final SharedPreferences sp = SPUtil.getPreferences(ContextUtils.getApplication());
        long time = sp.getLong("FirstOpenTime", 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            sp.edit().putLong("FirstOpenTime", time).apply();
        }
        return time;
    }

    public static String getMetaData(final Context context, final String name) {
        String data = "";
        try {
            final PackageManager pm = context.getPackageManager();
            final ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle metaData = applicationInfo.metaData;
            // When any step throws, including a missing meta-data bundle, the result is "".
            // Bundle.getString returns null for a missing key, so an absent name gives null, not
            // "".
            data = metaData.getString(name);
        } catch (final Throwable throwable) {
            DevLog.logW("cFailed to load meta-data, NameNotFound: " + throwable.getMessage());
        }
        return data;
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            // Any failure, such as the package not being found, counts as not installed.
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS) != null;
        } catch (Exception stack) {
            return false;
        }

    }
}
