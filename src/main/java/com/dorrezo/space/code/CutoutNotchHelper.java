/*
 * Implements NotchHelper for devices that expose display cutouts through the platform API. Callers
 * first call setupNotch so the window lays out under the cutout. They then ask getNotchRects for
 * the cutout areas, which are delivered later on the view's UI thread.
 */
package com.dorrezo.space.code;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.dorrezo.space.common.notch.NotchHelper;

import java.util.List;

public class CutoutNotchHelper implements NotchHelper {
    @Override // com.dorrezo.space.common.notch.NotchHelper
    public boolean hasNotch(Context context) {
        // Always answers true and does no device check, so callers rely on getNotchRects returning
        // null when no cutout exists.
        return true;
    }

    @Override // com.dorrezo.space.common.notch.NotchHelper
    public void setupNotch(Activity host) {
        Window window = host.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Short-edges mode lets window content extend into cutouts on the short screen edges.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        // Stable and fullscreen layout flags place content behind the status bar, matching the
        // cutout mode set above.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override // com.dorrezo.space.common.notch.NotchHelper
    public void getNotchRects(Activity host, final NotchHelper.NotchRectsListener listener) {
        final View decor = host.getWindow().getDecorView();
        // Posting defers the read until the decor view is attached; before that,
        // getRootWindowInsets can return null.
        decor.post(() -> {
            List<Rect> rects = null;
            WindowInsets windowInset = decor.getRootWindowInsets();
            if (windowInset != null) {
                DisplayCutout displayCutout = windowInset.getDisplayCutout();
                if (displayCutout != null) {
                    rects = displayCutout.getBoundingRects();
                }
            }
            // The listener is always called once, receiving null when there are no insets or no
            // cutout.
            listener.onRectsReceived(rects);
        });
    }
}
