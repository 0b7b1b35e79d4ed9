/*
 * Implements NotchHelper for devices that expose an android.util.FtFeature class: notch presence
 * is queried through it by reflection, and the notch area is reported as a single fixed-size
 * rectangle.
 */
package com.dorrezo.space.code;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.dorrezo.space.common.notch.NotchHelper;
import com.dorrezo.space.common.util.ScreenUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VivoNotchHelper implements NotchHelper {

    /**
     * 通过FtFeature判断设备是否有刘海屏
     */
    public static boolean isNotchSupported() {
        boolean ret = false;
        try {
            Class ftFeatureClass = Class.forName("android.util.FtFeature");
            Method get = ftFeatureClass.getMethod("isFtFeatureSupport", int.class);
            // If the class or method is missing, or the call throws, the exception is logged and
            // false is returned.
            ret = (boolean) get.invoke(ftFeatureClass.newInstance(), 0x00000020);

        } catch (Exception e) {
            Log.e("tag", "get error() ", e);
        }
        return ret;
    }

    @Override
    @Deprecated
    public void setupNotch(Activity activity) {
    }

    @Override
    public void getNotchRects(Activity activity, NotchRectsListener notchRectsListener) {
        List<Rect> rects = new ArrayList<>();
        // The two sizes are 100 dp and 27 dp converted to pixels and truncated by the int cast,
        // e.g. 300 and 81 px at density 3.0.
        Rect rect = ScreenUtils.calculateNotchRect(activity, (int) (100 * activity.getResources().getDisplayMetrics().density), (int) (27 * activity.getResources().getDisplayMetrics().density));
        rects.add(rect);
        notchRectsListener.onRectsReceived(rects);
    }

    @Override
    public boolean hasNotch(Context context) {
        return isNotchSupported();
    }
}
