/*
 * Starts an install-referrer connection when that library is on the classpath, and answers whether
 * the stored install medium counts as organic.
 */
package com.dorrezo.space.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.dorrezo.space.code.AppSettings;
import com.dorrezo.space.code.InstallReferrerListener;
import com.dorrezo.space.common.util.log.DevLog;

public class ReferrerManager {
    private ReferrerManager() {
    }

    public static void getReferrer(Context context) {
        AppSettings settings = AppSettings.InstanceHolder.instance;
        try {
            // Class.forName fails with a Throwable when the referrer library is absent, so the
            // catch below logs a warning instead of crashing.
            Class.forName("com.android.installreferrer.api.InstallReferrerClient");
            InstallReferrerClient mReferrerClient = InstallReferrerClient.newBuilder(context).build();
            // The connection is asynchronous; its result goes to InstallReferrerListener together
            // with the settings and the client.
            mReferrerClient.startConnection(new InstallReferrerListener(settings, context, mReferrerClient));
        } catch (Throwable e) {
            DevLog.logW("l InstallReferrer SDK is not integration!");
        }
    }

    public static boolean isOrganic() {
        AppSettings settings = AppSettings.InstanceHolder.instance;
        // An empty or "organic" medium counts as organic install.
        return TextUtils.isEmpty(settings.medium) || "organic".equals(settings.medium);
    }
}
