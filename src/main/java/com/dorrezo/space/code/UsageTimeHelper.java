package com.dorrezo.space.code;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import com.dorrezo.space.common.util.PermissionUtils;
import com.dorrezo.space.common.util.log.DevLog;

public class UsageTimeHelper {

    // Sums the foreground time of a package between startTime and endTime from its usage events
    public static UsageResult queryUsageDuration(Context context, long startTime, long endTime, String packageName) {
        final UsageResult info = new UsageResult();
        try {
            if (!PermissionUtils.hasUsagePermission(context)) {
                return info;
            }
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !userManager.isUserUnlocked()) {
                return info;
            }
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, endTime);
            if (!usageEvents.hasNextEvent()) {
                return info;
            }
            final UsageEvents.Event event = new UsageEvents.Event();
            boolean foreground = false;
            boolean background = false;
            int lastType = UsageEvents.Event.NONE;
            long totalDuration = 0;
            long lastEventTime = 0;

            while (usageEvents.getNextEvent(event)) {
                final long timestamp = event.getTimeStamp();
                final int eventType = event.getEventType();
                // 过滤非目标包名
                if (!packageName.equals(event.getPackageName())) {
                    continue;
                }
                switch (eventType) {
                    case UsageEvents.Event.MOVE_TO_BACKGROUND:
                        if (lastType == eventType) {
                            continue;// 跳过重复事件
                        }
                        // Time since the last foreground event (or the query start)
                        totalDuration += timestamp - startTime;
                        if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                            background = true;
                        }
                        if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                            foreground = true;
                        }
                        lastType = eventType;
                        lastEventTime = timestamp;
                        break;

                    case UsageEvents.Event.MOVE_TO_FOREGROUND:
                        if (lastType == eventType) {
                            continue; // 跳过重复事件
                        }
                        if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                            background = true;
                        }
                        if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                            foreground = true;
                        }
                        lastType = eventType;
                        startTime = timestamp;
                        lastEventTime = startTime;
                        break;
                }
            }

            long result = 0;
            if (!foreground && background) {
                result = totalDuration;
            }
            if (foreground && !background) {
                result = totalDuration + (endTime - lastEventTime);
            }
            if (foreground && background) {
                result = totalDuration;
                // Still in the foreground at the end of the range
                if (lastType != UsageEvents.Event.MOVE_TO_BACKGROUND) {
                    result = result + (endTime - lastEventTime);
                }
            }
            info.durationMs = result;
            DevLog.logI("\u02be\u02c8, packageName : " + packageName + ": " + result);
        } catch (Exception e) {
            e.getMessage();
        }
        return info;
    }

    public static class UsageResult {
        public long durationMs;
    }
}
