/*
 * Reads an installed app's package id, label, version name and first-install and last-update times
 * into an EncodedParams object.
 */
package com.dorrezo.space.code;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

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
        // Flags 0 asks for no extra package data; an app that is not installed throws
        // NameNotFoundException to the caller.
        PackageInfo packageInfo = manager.getPackageInfo(appId, 0);
        EncodedParams params = new EncodedParams();
        params.appId = appId;
        // loadLabel resolves the label through the manager, so it may be a localized resource
        // string rather than the package name.
        params.name = packageInfo.applicationInfo.loadLabel(manager).toString();
        params.version = packageInfo.versionName;
        params.firstInstallTime = packageInfo.firstInstallTime;
        params.lastUpdateTime = packageInfo.lastUpdateTime;
        return params;
    }

}
