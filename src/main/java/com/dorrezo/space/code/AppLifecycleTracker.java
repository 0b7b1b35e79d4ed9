/*
 * Tracks the application's activities through the platform lifecycle callbacks. It remembers the
 * latest created, started or resumed activity and forwards each created, started, resumed, paused,
 * stopped and destroyed event to every registered lifecycle callback. Foreground state comes from
 * a set of started-activity keys: the first key added signals foreground, and the set becoming
 * empty signals background. Both changes go to the status listeners through dispatchAppStatus. One
 * shared instance is exposed through InstanceHolder.
 */
package com.dorrezo.space.code;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorrezo.space.common.LifeCycleManager;
import com.dorrezo.space.common.util.log.DevLog;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static final String logTag = "\u02bb\u02bc\u02be";

    /**
     * A soft reference lets the collector reclaim the activity under memory pressure, so readers
     * must handle get() returning null, as well as the field itself being null before any activity
     * was seen.
     */
    public SoftReference<Activity> currentActivity = null;

    /**
     * Holds describeActivity keys for activities that are between started and stopped; as a set, a
     * repeated start of the same instance counts once.
     */
    public final HashSet<String> startedActivities = new HashSet<>();

    /**
     * Starts true before any activity event; after that it mirrors the last value passed to
     * dispatchAppStatus.
     */
    public boolean isForeground = true;

    /**
     * Becomes true after the first onActivityStopped and is never cleared here, so listeners get
     * fromBackground false until the first stop has finished, and true for every status change
     * after that.
     */
    public boolean wasStopped = false;
    /**
     * Copy-on-write lists let listeners be added or removed while a dispatch loop is iterating
     * them, without a ConcurrentModificationException.
     */
    public final List<LifeCycleManager.OnAppStatusChangedListener> appStatusListeners = new CopyOnWriteArrayList<>();
    public final List<LifeCycleManager.OnActivityLifecycleCallbacks> lifecycleCallbacks = new CopyOnWriteArrayList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        currentActivity = new SoftReference<>(activity);
        //分发声明周期事件
        for (LifeCycleManager.OnActivityLifecycleCallbacks callback : lifecycleCallbacks) {
            // Null entries are skipped so one missing callback does not stop the rest of the
            // dispatch.
            if(callback!=null)
                callback.onActivityCreated(activity,bundle);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //分发声明周期事件
        for (LifeCycleManager.OnActivityLifecycleCallbacks callback : lifecycleCallbacks) {
            if(callback!=null)
                callback.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        //分发声明周期事件
        for (LifeCycleManager.OnActivityLifecycleCallbacks callback : lifecycleCallbacks) {
            if(callback!=null)
                callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new SoftReference<>(activity);
        //分发声明周期事件
        for (LifeCycleManager.OnActivityLifecycleCallbacks callback : lifecycleCallbacks) {
            if(callback!=null)
                callback.onActivityResumed(activity);
        }
    }

    /**
     * Not forwarded to lifecycleCallbacks.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        DevLog.logD(logTag + " onActivityStarted: " + describeActivity(activity));
        currentActivity = new SoftReference<>(activity);
        startedActivities.add(describeActivity(activity));
        // Size 1 right after the add means this is the only started activity. When switching from
        // A to B, B starts before A stops, so the size becomes 2 and no foreground event fires.
        if (startedActivities.size() == 1) {
            dispatchAppStatus(activity, true);
        }

        //分发声明周期事件
        for (LifeCycleManager.OnActivityLifecycleCallbacks callback : lifecycleCallbacks) {
            if(callback!=null)
                callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        DevLog.logD(logTag + "LifecycleCallbacks onActivityStopped: " + describeActivity(activity));
        // The key uses the identity hash, so only the same instance that was started is removed.
        startedActivities.remove(describeActivity(activity));
        if (startedActivities.isEmpty()) {
            dispatchAppStatus(activity, false);
        }
        //分发声明周期事件
        for (LifeCycleManager.OnActivityLifecycleCallbacks callback : lifecycleCallbacks) {
            if(callback!=null)
                callback.onActivityStopped(activity);
        }
        // Set after the dispatch, so the background event caused by this stop still reports the
        // earlier value.
        wasStopped = true;
    }

    /**
     * Joins the class name and the decimal identity hash, e.g. Main@123456789; two instances of
     * one class get different keys and are tracked separately.
     */
    public String describeActivity(final Activity activity) {
        return activity.getClass().getName() + "@" + System.identityHashCode(activity);
    }

    /**
     * isForeground is updated before the empty-listener check, so the flag stays current even when
     * no listener is registered.
     */
    public final void dispatchAppStatus(Activity activity, boolean foreground) {
        DevLog.logD(logTag + " postStatus isForeground:" + foreground + ", Activity: " + activity);
        isForeground = foreground;
        if (appStatusListeners.isEmpty()) return;

        for (LifeCycleManager.OnAppStatusChangedListener listener : appStatusListeners) {
            boolean fromBackground = wasStopped;
            if (foreground) {
                listener.onForeground(activity, fromBackground);
            } else {
                listener.onBackground(activity, fromBackground);
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is created on first access to InstanceHolder, guarded by class
     * initialization.
     */
    public static class InstanceHolder {

        public static final AppLifecycleTracker INSTANCE = new AppLifecycleTracker();
    }
}
