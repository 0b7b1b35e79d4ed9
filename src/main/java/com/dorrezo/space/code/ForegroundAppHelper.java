package com.dorrezo.space.code;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.util.Collections;
import java.util.List;

public class ForegroundAppHelper {

    public static String getMostRecentPackage(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long endTime = System.currentTimeMillis();
        long beginTime = endTime - 1000 * 60 * 15;
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
        if (stats == null || stats.isEmpty()) {
            return null;
        }
        Collections.sort(stats, (o1, o2) -> {
            long value1 = o1.getLastTimeUsed();
            long value2 = o2.getLastTimeUsed();
            return Long.compare(value2, value1);
        });
        return stats.get(0).getPackageName();
    }

    public static String getForegroundPackageByEvents(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long endTime = System.currentTimeMillis();
        long beginTime = endTime - 1000 * 60 * 60 * 4;
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
        if (stats == null || stats.isEmpty()) {
            return null;
        }
        Collections.sort(stats, (o1, o2) -> {
            long value1 = o1.getLastTimeUsed();
            long value2 = o2.getLastTimeUsed();
            return Long.compare(value2, value1);
        });
        String recentPackage = stats.get(0).getPackageName();
        // Walk back in 90 second windows until a foreground event is found
        for (int i = 1; i <= 16; i++) {
            long start = endTime - 90 * 1000 * i;
            long end = endTime - 90 * 1000 * (i - 1);
            UsageEvents usageEvents = usm.queryEvents(start, end);
            UsageEvents.Event lastEvent = null, packageLastEvent = null;
            while (usageEvents.hasNextEvent()) {
                UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    lastEvent = event;
                }
                if (event.getPackageName().equals(recentPackage)) {
                    packageLastEvent = event;
                }
            }
            if (lastEvent != null) {
                if (lastEvent.getPackageName().equals(recentPackage)) {
                    return recentPackage;
                } else if (lastEvent.getTimeStamp() <= stats.get(0).getLastTimeUsed()) {
                    if (packageLastEvent == null || packageLastEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        return recentPackage;
                    }
                }
                return lastEvent.getPackageName();
            }
        }
        return null;
    }

    public static String getForegroundPackage(Context context) {
        try {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk <= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
                    if (appProcessInfoList == null || appProcessInfoList.isEmpty()) {
                        return null;
                    }
                    for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
                        if (appProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                && appProcessInfo.importanceReasonCode != ActivityManager.RunningAppProcessInfo.REASON_SERVICE_IN_USE
                                && appProcessInfo.importanceReasonComponent == null) {
                            return appProcessInfo.pkgList[0];
                        }
                    }
                }
                return null;
            } else {
                if (sdk == Build.VERSION_CODES.LOLLIPOP_MR1) {
                    return getMostRecentPackage(context);
                } else {
                    return getForegroundPackageByEvents(context);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
