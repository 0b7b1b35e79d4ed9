package com.dorrezo.space.code;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrezo.space.common.receiver.PresentReceiver;
import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.PermissionUtils;
import com.dorrezo.space.common.util.ScreenUtils;
import com.dorrezo.space.common.util.log.DevLog;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class AppActivityTracker implements PresentReceiver.OnScreenChangedListener {
    public ScheduledFuture<?> trackingFuture;
    public ScheduledExecutorService executor;
    public static final int DEFAULT_STATE = 0;

    public AppActivityTracker() {
        PresentReceiver.addOnScreenChangedListener(this);
    }

    public void stopTracking() {
        try {
            if (executor != null) {
                executor.shutdown();
            }
        } catch (Throwable e) {
            DevLog.logW("ʻʾʿ, stopAppActivityTracking error: " + e.getMessage());
        }
    }

    public void startTracking(Context context) {
        try {
            if (!PermissionUtils.hasUsagePermission(context)) {
                DevLog.logI("ʻʾʿ, startAppActivityTracking return, no usage permission");
                return;
            }
            ThreadFactory threadFactory = new TrackerThreadFactory();
            if (trackingFuture != null) {
                trackingFuture.cancel(false);
            }
            stopTracking();
            executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
            if (executor != null) {
                trackingFuture = executor.scheduleAtFixedRate(new TrackingTask(), 0, 10 * 1000, TimeUnit.MILLISECONDS);
            }

        } catch (Throwable e) {
            DevLog.logW("ʻʾʿ, startAppActivityTracking error: " + e.getMessage());
        }
    }

    /**
     * time: 10s
     */
    public class TrackingTask implements Runnable {
        @Override
        public void run() {
            try {
                Application application = ContextUtils.getApplication();
                List<String> taskList = OfferTaskReporter.getTaskList();
                if (taskList == null || taskList.isEmpty()) {
                    stopTracking();
                    return;
                }
                String packageName = ForegroundAppHelper.getForegroundPackage(application);
                DevLog.logI("ʻʾʿ, ATSRunnable.run top packageName: " + packageName);
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                if (!taskList.contains(packageName)) {
                    DevLog.logI("ʻʾʿ, task return, !taskList.contains(): " + packageName);
                    return;
                }
                long endTime = System.currentTimeMillis();
                // last 7 days
                long startTime = endTime - 604800000L;
                UsageTimeHelper.UsageResult usage = UsageTimeHelper.queryUsageDuration(application, startTime, endTime, packageName);
                OfferTaskReporter.reportUsageAsync(application, packageName, usage.durationMs);

                if (!ScreenUtils.isScreenOn(application)) {
                    stopTracking();
                }
            } catch (Exception e) {
                DevLog.logE("ʻʾʿ, ATSRunnable.run error: " + e.getMessage());
            }
        }
    }

    @Override
    public void onScreenChanged(String action) {
        if (TextUtils.equals(action, Intent.ACTION_USER_PRESENT)
                || TextUtils.equals(action, "android.intent.action.DREAMING_STOPPED")) {
            TrackerHolder.instance.startTracking(ContextUtils.getApplication().getApplicationContext());
        } else if (TextUtils.equals(action, "android.intent.action.DREAMING_STARTED")) {
            TrackerHolder.instance.stopTracking();
        }
    }

    public static class TrackerThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "sdk-ats");
        }
    }

    public static class TrackerHolder {
        public final static AppActivityTracker instance = new AppActivityTracker();
    }
}
