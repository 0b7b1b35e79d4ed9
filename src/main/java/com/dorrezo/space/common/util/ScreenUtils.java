package com.dorrezo.space.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;

public class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dip2px(Context context, float dp) {
        // Adds 0.5 before truncating to round to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, so
        // 5 rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service reads as screen off.
        return powerManager != null && powerManager.isInteractive();
    }

    public static int getPhoneWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPhoneHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A notch of the given size, centred at the top edge of the screen.
     */
    public static Rect calculateNotchRect(Activity activity, int width, int height) {
        // Integer division; a 1080 px screen and a 300 px notch give left 390 and right 690.
        int left = (getPhoneWidth(activity) - width) / 2;
        return new Rect(left, 0, left + width, height);
    }
}
