package com.dorrezo.space.code;

import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.ThreadUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WebControllerManager {

    public static final class ManagerHolder {
        public static final WebControllerManager instance = new WebControllerManager();
    }

    public final Map<String, PlacementWebController> controllers = new ConcurrentHashMap<>();

    public void loadPage(String controllerId, String placementId, String url) {
        ThreadUtils.runOnUiThread(() -> {
            PlacementWebController controller = controllers.get(controllerId);
            if (controller == null) {
                controller = new PlacementWebController(ContextUtils.getApplication(), placementId);
                controllers.put(controllerId, controller);
            }
            controller.loadUrl(url);
        });
    }

    public void destroyAll() {
        ThreadUtils.runOnUiThread(() -> {
            Set<String> keys = controllers.keySet();
            for (String key : keys) {
                PlacementWebController controller = controllers.get(key);
                if (controller != null) {
                    controller.destroy();
                }
            }
            controllers.clear();
        });

    }
}
