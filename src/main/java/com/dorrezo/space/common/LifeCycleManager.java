/*
 * Static facade over the single AppLifecycleTracker: it registers the tracker with the
 * Application, reads the tracker's current Activity and foreground flag, and adds or removes
 * per-Activity callbacks and app foreground and background listeners on the tracker's collections.
 * The two interfaces declared here are the types those collections take. The current Activity is
 * held by a SoftReference, so callers must handle null.
 */
package com.dorrezo.space.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorrezo.space.code.AppLifecycleTracker;

import java.lang.ref.SoftReference;

@SuppressWarnings("WeakerAccess")
public class LifeCycleManager {
    private LifeCycleManager() {
    }

    /**
     * 注册应用的Activity生命周期回调
     *
     * @param application 应用程序对象
     */
    public static void registerLifecycleCallback(Application application) {
        AppLifecycleTracker tracker = AppLifecycleTracker.InstanceHolder.INSTANCE;
        // 先注销再注册，避免重复注册
        application.unregisterActivityLifecycleCallbacks(tracker);
        // Unregistering a callback that was never registered does nothing, so this pair also works
        // on the very first call.
        application.registerActivityLifecycleCallbacks(tracker);
    }

    /**
     * 返回当前前台的Activity
     *
     * @return 返回当前活动的 Activity 实例，或者 null 如果没有前台活动
     */
    public static Activity getActivity() {
        // The Activity is only softly referenced, so this can return null even while the reference
        // is set, if the garbage collector has cleared it.
        AppLifecycleTracker tracker = AppLifecycleTracker.InstanceHolder.INSTANCE;

        // 获取活跃的 Activity 引用
        SoftReference<Activity> ref = tracker.currentActivity;

        // 返回 Activity 或 null 如果没有活动
        return ref == null ? null : ref.get();
    }

    /**
     * 判断App前台还是后台
     *
     * @return 是否在前台
     */
    public static boolean isAppForeground() {
        // 获取当前 App 是否处于前台
        return AppLifecycleTracker.InstanceHolder.INSTANCE.isForeground;
    }

    /**
     * 生命周期回调
     */
    public interface OnActivityLifecycleCallbacks {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    /**
     * 应用生命周期回调
     */
    public interface OnAppStatusChangedListener {
        void onForeground(Activity activity, boolean isFirstForeground);

        void onBackground(Activity activity, boolean isLastBackground);
    }

    /**
     * Callbacks are stored on the static tracker, so they stay registered for the life of the
     * process unless removed explicitly.
     */
    public static void addOnActivityLifecycleCallback(OnActivityLifecycleCallbacks callback) {
        AppLifecycleTracker.InstanceHolder.INSTANCE.lifecycleCallbacks.add(callback);
    }

    public static void removeOnActivityLifecycleCallback(OnActivityLifecycleCallbacks callback) {
        AppLifecycleTracker.InstanceHolder.INSTANCE.lifecycleCallbacks.remove(callback);
    }

    public static void removeOnAppStatusChangedListener(OnAppStatusChangedListener listener) {
        AppLifecycleTracker.InstanceHolder.INSTANCE.appStatusListeners.remove(listener);
    }

    public static void addOnAppStatusChangedListener(OnAppStatusChangedListener listener) {
        AppLifecycleTracker.InstanceHolder.INSTANCE.appStatusListeners.add(listener);
    }

    /**
     * 返回 Activity 的 hash 描述
     *
     * @param object 对象
     * @return {@link String}
     */
    public static String hash(Activity object) {
        return AppLifecycleTracker.InstanceHolder.INSTANCE.describeActivity(object);
    }
}
