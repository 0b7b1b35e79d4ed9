package com.dorrezo.space.component;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dorrezo.space.code.AppActivityTracker;
import com.dorrezo.space.common.util.log.DevLog;

/**
 * Runs the tracking of the offer tasks' apps.
 */
public class DorrezoService extends Service {

    public static void startServiceTask(Context context) {
        try {
            // Started, not bound; failures such as the one newer Android throws for a background
            // start are only logged.
            context.startService(new Intent(context, DorrezoService.class));
        } catch (Exception e) {
            DevLog.logW("startServiceTask error: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppActivityTracker.TrackerHolder.instance.startTracking(getApplicationContext());
        // NOT_STICKY: if the process is killed, the service is not restarted until
        // startServiceTask runs again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
