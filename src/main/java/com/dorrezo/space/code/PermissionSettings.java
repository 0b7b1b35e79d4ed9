package com.dorrezo.space.code;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorrezo.space.common.util.IntentUtils;
import com.dorrezo.space.component.DorrezoSecActivity;

public class PermissionSettings {

    /**
     * Views the url, in the given package when one is named; false when no activity takes it.
     */
    public static boolean launchUrl(Context context, String url, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because the context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (packageName != null) {
                // With a package set, startActivity throws when that app is missing or cannot view
                // the url, and the method returns false.
                intent.setPackage(packageName);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike launchUrl, a failure to start the settings screen is thrown to the caller.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the url in the SDK's own web activity, on a new controller for the placement.
     */
    public static void openInApp(int from, String placementId, String url) {
        Intent intent = IntentUtils.buildIntent(DorrezoSecActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("PlacementId", placementId);
        intent.putExtra("from", from);
        intent.putExtra("newWv", true);
        IntentUtils.openIntent(intent);
    }
}
