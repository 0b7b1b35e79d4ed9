package com.dorrezo.space.code;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App信息读取器。
 */
public class AppInfoReader {

    /**
     * 读取App信息。
     *
     * @param manager PackageManager
     * @param appId   包名
     * @return App信息封装体
     */
    public static EncodedParams readAppInfo(PackageManager manager, String appId) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package is not installed; the caller must handle
        // it.
        PackageInfo packageInfo = manager.getPackageInfo(appId, 0);
        EncodedParams params = new EncodedParams();
        params.appId = appId;
        params.name = packageInfo.applicationInfo.loadLabel(manager).toString();
        params.version = packageInfo.versionName;
        // Install and update times are epoch milliseconds as reported by PackageManager.
        params.fitScore = packageInfo.firstInstallTime;
        params.lutTime = packageInfo.lastUpdateTime;
        // Failures in this block and the next are swallowed, so params returns even when they
        // throw.
        try {
            int rof = packageInfo.applicationInfo.flags;
            // getLongVersionCode exists only from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                long version = packageInfo.getLongVersionCode();
            }
        } catch (Exception ignore) {}
        try {
            String installPkg = manager.getInstallerPackageName(appId);
            Intent intent = manager.getLaunchIntentForPackage(appId);
        } catch (Exception ignore) {}
        return params;
    }

}
