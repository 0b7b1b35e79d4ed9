/*
 * Gathers device facts and small helpers: vibration control gated on the VIBRATE permission, a
 * device-type code from the screen diagonal, free external storage, random request and session
 * ids, a persisted install id, API-level checks, a CPU vendor check and an OS brand check. Several
 * methods catch their own failures and return a fallback value. getSdAvailableSize catches
 * nothing, so StatFs errors reach the caller.
 */
package com.dorrezo.space.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dorrezo.space.code.ErrorLogger;
import com.dorrezo.space.code.CachedStringHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Without the VIBRATE permission nothing happens and no error is raised.
     */
    public static void cancelVibrate(final Context context) {
        if (PermissionUtils.hasPermission(context, Manifest.permission.VIBRATE)) {
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.cancel();
            }
        }
    }

    public static String createReqId() {
        // A new random id on every call, never stored.
        return UUID.randomUUID().toString();
    }

    public static int getDeviceTypeInt(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // Inches are pixels divided by dpi. For example, 1080 by 2400 px at 400 dpi gives 2.7
            // and 6.0, and a diagonal of √(7.29+36) ≈ 6.58.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            // 6.7 inches or more gives 2, smaller screens give 1 (as in the example above), and a
            // failed lookup gives 0.
            return screenInches >= 6.7 ? 2 : 1;
        } catch (Exception ignored) {
        }
        return 0;
    }

    public static long getSdAvailableSize() {
        final File path = Environment.getExternalStorageDirectory();
        final StatFs stat = new StatFs(path.getPath());
        final long blockSize = stat.getBlockSizeLong();
        final long availableBlocks = stat.getAvailableBlocksLong();
        // Free bytes are available blocks times block size, so 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000. The long getters keep large volumes from overflowing int.
        return availableBlocks * blockSize;
    }

    public static String getSessionId() {
        // Made on the first call and reused while CachedStringHolder.value holds it.
        if (CachedStringHolder.value == null) {
            CachedStringHolder.value = UUID.randomUUID().toString();
        }
        return CachedStringHolder.value;
    }

    public static String getUUID() {
        final Application application = ContextUtils.getApplication();
        // An id stored under "uid" takes precedence. Only when it is empty does the "UUID"
        // preference apply, and a random id is generated and saved there on first use so later
        // calls return the same value.
        String uuid = SPUtil.getString(application, "uid");
        if (TextUtils.isEmpty(uuid)) {
            final SharedPreferences sp = SPUtil.getPreferences(application);
            uuid = sp.getString("UUID", null);
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                sp.edit().putString("UUID", uuid).apply();
            }
        }
        return uuid;
    }

    public static boolean isAndroidQ() {
        // True only on API levels above Q (29), so Q itself gives false.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    public static boolean isAndroidQTarget(final Context context) {
        // Needs both a runtime above Q and the app's targetSdkVersion above Q. A failed package
        // lookup gives false.
        final boolean isQ = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
        if (isQ) {
            final PackageManager packageManager = context.getPackageManager();
            boolean isTargetQ = false;
            try {
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                isTargetQ = applicationInfo.targetSdkVersion > Build.VERSION_CODES.Q;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            return isTargetQ;
        }
        return false;
    }

    public static boolean isArm() {
        String cpuInfo = "";

        try {
            final String command = "/system/bin/cat";
            final String cpuInfoPath = "/proc/cpuinfo";
            // Reads /proc/cpuinfo through cat in a child process. Lines are joined without
            // separators and lowercased before matching.
            final ProcessBuilder cpuInfoProcessBuilder = new ProcessBuilder(command, cpuInfoPath);
            final Process process = cpuInfoProcessBuilder.start();
            final StringBuilder cpuInfoBuffer = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    cpuInfoBuffer.append(line);
                }
            } finally {
                // destroy runs in finally, so the child process is ended even when reading fails.
                process.destroy();
            }
            cpuInfo = cpuInfoBuffer.toString().toLowerCase();
        } catch (final IOException ignore) {
        }
        // True unless the text contains "intel" or "amd". If the read failed, cpuInfo stays empty
        // and the result is true.
        return !cpuInfo.contains("intel") && !cpuInfo.contains("amd");
    }

    @SuppressLint("PrivateApi")
    public static boolean isHarmonyOS() {
        try {
            // Looks up a vendor build class by reflection. On devices without it the lookup
            // throws, the throw is caught, and the result is false.
            final Class<?> clsBuildEx = Class.forName("com.huawei.system.BuildEx");
            final Object osBrand = clsBuildEx.getMethod("getOsBrand").invoke(clsBuildEx);
            if (osBrand != null) {
                return "harmony".equalsIgnoreCase(osBrand.toString());
            }
        } catch (final Throwable ignore) {
        }
        return false;
    }

    /**
     * pattern alternates off and on durations in milliseconds, starting with a delay. repeat is
     * the pattern index to loop from, or -1 to play once, as in Vibrator.vibrate(long[], int).
     */
    public static void vibrate(final Context context, final long[] pattern, final int repeat) {
        if (PermissionUtils.hasPermission(context, Manifest.permission.VIBRATE)) {
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                try {
                    // Devices without vibration hardware are skipped. Exceptions from the service
                    // are logged through ErrorLogger, not thrown.
                    if (vibrator.hasVibrator()) {
                        vibrator.vibrate(pattern, repeat);
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e, new StringBuilder().append("e").append(" vibrate error: "));
                }
            }
        }
    }
}
