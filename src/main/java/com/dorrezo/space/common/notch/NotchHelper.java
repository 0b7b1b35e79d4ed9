/*
 * Declares how notch handling is exposed: preparing an activity for a display cutout, checking
 * whether a device has one, and passing its rectangles to a callback listener.
 */
package com.dorrezo.space.common.notch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import java.util.List;

public interface NotchHelper {
    void setupNotch(Activity activity);

    boolean hasNotch(Context context);

    void getNotchRects(Activity activity, NotchRectsListener listener);

    interface NotchRectsListener {
        void onRectsReceived(List<Rect> rects);
    }

    interface NotchInfoListener {
        void onNotchInfo(NotchInfo info);
    }

    class NotchInfo {
    }
}
