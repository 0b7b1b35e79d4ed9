package com.dorrezo.space.common.notch;

import android.app.Activity;
import android.os.Build;

import com.dorrezo.space.code.CutoutNotchHelper;
import com.dorrezo.space.code.HuaweiNotchHelper;
import com.dorrezo.space.code.VivoNotchHelper;
import com.dorrezo.space.common.util.RomUtils;

/**
 * Lets an activity's content use the notch area, through the helper that fits the device.
 */
public class NotchScreenManager {

    private final NotchHelper helper;

    private NotchScreenManager() {
        // On P and later the cutout helper is chosen before any vendor check; vendor helpers serve
        // only older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            helper = new CutoutNotchHelper();
        } else if (RomUtils.isHuawei()) {
            helper = new HuaweiNotchHelper();
        } else if (RomUtils.isVivo()) {
            helper = new VivoNotchHelper();
        } else {
            // Null makes setDisplayInNotch do nothing on this device.
            helper = null;
        }
    }

    public static NotchScreenManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setDisplayInNotch(Activity activity) {
        if (helper != null && helper.hasNotch(activity)) {
            helper.setupNotch(activity);
        }
    }

    private static final class InstanceHolder {
        /**
         * Created on first getInstance, so the device checks run once.
         */
        private static final NotchScreenManager INSTANCE = new NotchScreenManager();
    }
}
