package com.dorrezo.space.code;

import android.text.TextUtils;

import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds one PlacementWebController per placement id; the map is a plain HashMap, so access is
 * expected from the UI thread.
 */
public class PlacementControllerManager {
    // 按广告位ID存储的Web控制器
    public final Map<String, PlacementWebController> controllers = new HashMap<>();

    /**
     * 刷新指定广告位的Web控制器
     *
     * @param placementId 广告位ID
     * @param clearCache  是否清除缓存
     */
    public void refresh(String placementId, boolean clearCache) {
        // 获取广告位配置
        PlacementConfig placement = null;
        InitConfig config;
        // Does nothing unless the id is non-empty and the SDK config already knows this placement.
        if (!TextUtils.isEmpty(placementId) && (config = SdkInitializer.SingletonHolder.instance.config) != null && config.placements != null) {
            placement = config.placements.get(placementId);
        }

        if (placement == null) {
            return;
        }

        // 获取PlacementWebController实例
        PlacementWebController controller = controllers.get(placementId);
        if (controller != null) {
            // preload 0 parks the controller on a blank page on the UI thread instead of
            // reloading content.
            if (placement.preload == 0) {
                ThreadUtils.runOnUiThread(() -> controller.loadUrl("about:blank"));
            } else {
                controller.reload(clearCache);
            }
        }
    }


    /**
     * Builds one controller per entry and replaces any controller already held under the same id.
     * Every value in the map must be non-null, and this must run on the UI thread.
     */
    public final void initControllers(Map<String, PlacementConfig> placementMap) {
        Set<String> viewIds = placementMap.keySet();
        for (String viewId : viewIds) {
            // Only placements with preload exactly 1 are loaded with content; all others start
            // on a blank page.
            boolean isMowPlacement = placementMap.get(viewId).preload == 1;
            PlacementWebController controller = new PlacementWebController(ContextUtils.getApplication(), viewId);
            if (!isMowPlacement) {
                controller.loadUrl("about:blank");
            }
            // The controller must be in the map before refresh, since refresh looks it up there.
            controllers.put(viewId, controller);
            if (isMowPlacement) {
                // refresh acts only when the SDK config also holds this id; otherwise a preload 1
                // controller stays without any page.
                refresh(viewId, true);
            }
        }
    }

    /**
     * 检查指定广告位的控制器是否存在且可用
     *
     * @param viewId viewId
     * @return 如果存在且可用返回true，否则返回false
     */
    public boolean isActive(String viewId) {
        // A key mapped to null counts as absent.
        if (controllers.containsKey(viewId) && controllers.get(viewId) != null) {
            PlacementWebController controller = controllers.get(viewId);
            // Placements other than preload 1 count as active once configured; preload 1 also
            // needs loaded data and no page error.
            return controller.placement != null && (controller.placement.preload != 1 || (controller.isDataLoaded && !controller.isPagerError()));
        } else {
            return false;
        }
    }

    /**
     * 获取指定广告位的WebController
     *
     * @param placementId placementId
     * @return 匹配的PlacementWebController实例，如果不存在则返回null
     */
    public PlacementWebController getController(String placementId) {
        // Null when initControllers has not run yet or the id was not in its map.
        return controllers.get(placementId);
    }

    /**
     * 在UI线程初始化Controllers
     */
    public void initControllersAsync(Map<String, PlacementConfig> placementMap) {
        // Controllers create web views, hence the hop to the UI thread.
        ThreadUtils.runOnUiThread(()->initControllers(placementMap));
    }

    /**
     * lazy init instance
     */
    public static final class SingletonHolder {
        /**
         * Created on first access to the holder class, which class loading makes thread-safe.
         */
        public static final PlacementControllerManager INSTANCE = new PlacementControllerManager();
    }
}
