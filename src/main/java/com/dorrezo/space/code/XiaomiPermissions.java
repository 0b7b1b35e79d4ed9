package com.dorrezo.space.code;

import android.content.Context;
import android.content.Intent;

public class XiaomiPermissions {

    /**
     * MIUI's permission editor for this package; app settings where it is missing.
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        // The explicit component resolves only where MIUI's security center has this activity;
        // elsewhere startActivity throws.
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // The fallback does not catch, so a failure here reaches the caller.
            PermissionSettings.openAppSettings(context);
        }
    }
}
