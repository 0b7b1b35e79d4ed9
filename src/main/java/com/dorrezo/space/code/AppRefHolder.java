/*
 * Static soft references to the application and an activity, which the collector may clear under
 * memory pressure.
 */
package com.dorrezo.space.code;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.SoftReference;

public class AppRefHolder {
    public static SoftReference<Application> applicationRef;
    public static SoftReference<Activity> activityRef;
}
