package com.dorrezo.space.code;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.dorrezo.space.common.util.log.DevLog;

public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        final boolean result = ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        DevLog.logD("j, Permission: " + permission + ", " + result);
        return result;
    }

}
