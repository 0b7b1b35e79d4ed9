/*
 * Handles notch support on Huawei devices by calling vendor classes through reflection, so the
 * code still loads where those classes are absent. setupNotch asks the window to lay out into the
 * notch area. getNotchRects turns the vendor notch size into one screen rect through ScreenUtils,
 * and hasNotch returns the vendor check. Each method catches every Throwable and falls back to
 * doing nothing, a null list or false.
 */
package com.dorrezo.space.code;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Window;
import android.view.WindowManager;

import com.dorrezo.space.common.notch.NotchHelper;
import com.dorrezo.space.common.util.ScreenUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HuaweiNotchHelper implements NotchHelper {

    @Override
    public void setupNotch(Activity activity) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            Class<?> paramsClass = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor<?> paramsExConstructor = paramsClass.getConstructor(WindowManager.LayoutParams.class);
            // The vendor wrapper is built around the window's own attributes object, and those
            // attributes are re-applied to the decor view below.
            Object paramsExObject = paramsExConstructor.newInstance(attrs);
            Method addHwFlags = paramsClass.getMethod("addHwFlags", int.class);
            addHwFlags.invoke(paramsExObject, 0x00010000);   //FLAG_NOTCH_SUPPORT=0x00010000
            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());// 使刘海区域生效
        } catch (Throwable e) {
            //do nothing
        }
    }

    @Override
    public void getNotchRects(Activity activity, NotchRectsListener listener) {
        try {
            // 系统默认刘海区域
            ClassLoader cl = activity.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            // The receiver passed to invoke is ignored when the method is static; only the first
            // two entries of the array are used.
            int[] ret = (int[]) get.invoke(hwNotchSizeUtil);
            if (ret != null) {
                List<Rect> notchRects = new ArrayList<>();
                Rect rect = ScreenUtils.calculateNotchRect(activity, ret[0], ret[1]);
                notchRects.add(rect);
                listener.onRectsReceived(notchRects);
                return;
            }
        } catch (Throwable e) {
            //ignore NoSuchMethodException and so on
        }

        // Reached when the vendor call fails or returns null, so the listener must handle a null
        // list.
        listener.onRectsReceived(null);
    }

    @Override
    public boolean hasNotch(Context context) {
        boolean hasNotch = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Unboxing a null result would throw; the catch block takes that, and the result stays
            // false.
            hasNotch = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Throwable e) {
            //ignore NoSuchMethodException and so on
        }
        return hasNotch;
    }
}
