/*
 * Resolves the current Activity and Application and caches both as soft references in
 * AppRefHolder. getActivity prefers the Activity stored by setActivity and falls back to
 * LifeCycleManager once that reference is empty or cleared. getApplication fills its cache through
 * framework reflection whenever the cache is empty.
 */
package com.dorrezo.space.common.util;

import android.app.Activity;
import android.app.Application;

import com.dorrezo.space.code.AppRefHolder;
import com.dorrezo.space.common.LifeCycleManager;

import java.lang.ref.SoftReference;

public class ContextUtils {

    private ContextUtils() {
    }

    public static Activity getActivity() {
        if (AppRefHolder.activityRef != null && AppRefHolder.activityRef.get() != null) {
            return AppRefHolder.activityRef.get();
        }
        return LifeCycleManager.getActivity();
    }

    public static Application getApplication() {
        // A cached null from two failed lookups, or a reference cleared under memory pressure,
        // fails this check, so the lookups run again on the next call.
        if (AppRefHolder.applicationRef == null || AppRefHolder.applicationRef.get() == null) {
            Application application = null;
            try {
                application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (final Exception e) {
            }
            // The second lookup runs only if the first returned null or threw. If both fail, null
            // is cached and returned.
            if (application == null) {
                try {
                    application = (Application) Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null);
                } catch (final Exception e) {
                }
            }
            AppRefHolder.applicationRef = new SoftReference<>(application);
        }
        return AppRefHolder.applicationRef.get();
    }

    /**
     * {@link Activity#isDestroyed()} works only sdk Version Code is 17 app.
     */
    public static boolean isDestroyed(final Activity activity) {
        // A null activity counts as destroyed, so callers can skip a separate null check.
        if (activity == null) {
            return true;
        }
        return activity.isDestroyed();
    }

    public static void setActivity(final Activity act) {
        // The soft reference can be cleared under memory pressure, after which getActivity falls
        // back.
        AppRefHolder.activityRef = new SoftReference<>(act);
    }

}
