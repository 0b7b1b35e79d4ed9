package com.dorrezo.space;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The host's side of app usage: usage access, an installed app and its usage events.
 */
public final class Usage {

    public static final String GAME = "com.game.x";
    /**
     * A minute in milliseconds, matching System.currentTimeMillis.
     */
    public static final long MINUTE = 60_000L;

    private Usage() {
    }

    /**
     * Allows the usage-stats app op for this app's uid and package, which is what usage access is
     * checked against.
     */
    public static void grantAccess(Application app) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    public static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A 48x48 bitmap icon, so code reading the app's icon finds a drawable.
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }

    /** The app came to the foreground the given minutes ago (its usage events only). */
    public static void usedFor(Application app, String packageName, long minutes) {
        // Adds only a MOVE_TO_FOREGROUND event and no usage stats. The app then has a start time
        // but does not look current.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(packageName,
                System.currentTimeMillis() - minutes * MINUTE, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** The app came to the foreground the given minutes ago and is still there. */
    public static void inForegroundFor(Application app, String packageName, long minutes) {
        usedFor(app, packageName, minutes);
        long now = System.currentTimeMillis();
        // Adds stats spanning from the foreground event to now, last used a second ago. For
        // example, 1 minute gives a first timestamp of now minus 60000.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - minutes * MINUTE).setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());
    }

    /**
     * Three steps at 5, 10 and the given minutes. With 60, twelve minutes of use reach step 2
     * only. No pid is set; callers add one where needed.
     */
    public static String task(int lastStepMinutes) {
        return "{\"appId\":\"" + GAME + "\",\"cid\":7,\"cur\":\"coins\",\"data\":{\"offer\":\"o-1\"},"
                + "\"is\":[{\"step\":1,\"min\":5},{\"step\":2,\"min\":10},{\"step\":3,\"min\":" + lastStepMinutes + "}]}";
    }
}
