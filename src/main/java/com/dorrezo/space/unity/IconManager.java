/*
 * Holds Dorrezo icon views in one transparent, full-screen FrameLayout laid over Unity's activity,
 * each placed and sized with values sent from Unity. All view work is posted to a main-thread
 * Handler, so callers may be on any thread and the work runs in posting order. createContainer
 * must be posted before the first showIcon, because showIcon adds its view to the container. Shown
 * views are kept by placement id so that hideIcon can find them later.
 */
package com.dorrezo.space.unity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrezo.space.Dorrezo;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class IconManager {

    /**
     * Written and read only inside runnables posted to the main-thread handler, so every access
     * happens on one thread. A new showIcon for the same id replaces the stored view.
     */
    private final Map<String, View> mIconViews = new HashMap<>(); // Icon 实例

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private FrameLayout mIconContainer; // Icon容器

    private IconManager() {

    }

    private static final class InstanceHolder {
        private final static IconManager INSTANCE = new IconManager();
    }

    static IconManager getInstance() {

        return InstanceHolder.INSTANCE;
    }

    /**
     * 创建容器
     */
    synchronized void createContainer() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                synchronized (IconManager.class) {

                    // Only the first run creates and attaches the container; later ready icons
                    // reuse it, so the content view gets a single overlay.
                    if (mIconContainer == null) {

                        mIconContainer = new FrameLayout(UnityPlayer.currentActivity);
                        mIconContainer.setBackgroundColor(Color.TRANSPARENT);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        );

                        UnityPlayer.currentActivity.addContentView(mIconContainer, layoutParams);
                    }
                }
            }
        });
    }

    /**
     * 显示icon
     *
     * @param placementId 广告位
     * @param width       宽
     * @param height      高
     * @param left        左
     * @param top         上
     */
    void showIcon(String placementId, float width, float height, float left, float top) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                View iconView = Dorrezo.showIcon(placementId);

                if (iconView != null) {

                    mIconViews.put(placementId, iconView);

                    // A view can have only one parent, so it is detached from any current parent
                    // before it is added to the container; otherwise addView throws
                    // IllegalStateException.
                    ViewGroup viewGroup = (ViewGroup) iconView.getParent();

                    if (viewGroup != null) {
                        viewGroup.removeView(iconView);
                    }

                    // Width and height are truncated to whole pixels, so 120.7 becomes 120; left
                    // and top set the view's x and y within the container.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
                    iconView.setX(left);
                    iconView.setY(top);
                    iconView.setVisibility(View.VISIBLE);

                    mIconContainer.addView(iconView, layoutParams);
                }
            }
        });
    }

    /**
     * 隐藏icon
     *
     * @param placementId placementId
     */
    void hideIcon(String placementId) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                View iconView = mIconViews.get(placementId);

                if (iconView != null) {
                    // GONE keeps the view in the container and in the map but takes up no space; a
                    // later showIcon detaches and re-adds it.
                    iconView.setVisibility(View.GONE);
                }
            }
        });
    }
}
