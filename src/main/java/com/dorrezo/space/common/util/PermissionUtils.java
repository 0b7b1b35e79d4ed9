/*
 * Wraps permission handling: a runtime request for one permission, a delegated permission check,
 * and a check of the usage-stats app operation, which is granted through app ops rather than the
 * runtime permission flow.
 */
package com.dorrezo.space.common.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.dorrezo.space.code.PermissionChecker;

public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * 发起权限申请
     *
     * @param activity    activity
     * @param permission  Manifest
     * @param requestCode 标识
     */
    public static void grantPermission(Activity activity, String permission, int requestCode) {
        // The single permission is wrapped in an array; the outcome arrives later in the
        // activity's onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * 是否有相关权限
     *
     * @param context context
     * @param name    Manifest
     * @return true-有权限 false-无权限
     */
    public static boolean hasPermission(Context context, String name) {
        return PermissionChecker.hasPermission(context, name);
    }

    /**
     * 是否有使用情况访问权限
     *
     * @param context context
     * @return true-有权限 false-无权限
     */
    public static boolean hasUsagePermission(Context context) {
        try {
            ApplicationInfo meta = context.getApplicationInfo();
            AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // From Android 10 the unsafeCheckOpNoThrow name is used; earlier versions call
            // checkOpNoThrow with the same arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED
                // all return false.
                if (aom.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, meta.uid, meta.packageName)
                        != AppOpsManager.MODE_ALLOWED) {
                    return false;
                }
            } else {
                if (aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, meta.uid, meta.packageName)
                        != AppOpsManager.MODE_ALLOWED) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
        }
        // A missing service or any exception during the check also gives false.
        return false;

    }
}
