package com.dorrezo.space.code;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitConfig {
    public int duration;
    public int refreshInterval;
    public String okId;
    public Map<String, PlacementConfig> placements;
    public Set<String> events;
    public JSONObject mowConfig;

    public static InitConfig parse(String response) throws Exception {
        if (TextUtils.isEmpty(response)) {
            throw new Exception("init response data error.");
        }
        JSONObject json = new JSONObject(response);

        Map<String, PlacementConfig> placements = new HashMap<>();
        JSONArray pls = json.optJSONArray("pls");
        int length = pls == null ? 0 : pls.length();
        for (int i = 0; i < length; i++) {
            JSONObject objPl = pls.getJSONObject(i);
            String placementId = String.valueOf(objPl.optInt("id", 0));
            if (TextUtils.isEmpty(placementId)) {
                throw new NullPointerException("InitConfigError:PlacementId is null.");
            }
            String title = objPl.optString("link");
            String sdkName = objPl.optString("click");
            objPl.optString("impr");
            String message = objPl.optString("tml");
            int priority = objPl.optInt("type");
            int interval = objPl.optInt("model");

            int weight = objPl.optInt("fi", 0);
            int maxCount = objPl.optInt("fc", 0);
            int showCount = objPl.optInt("fu", 0);
            int agb = objPl.optInt("agb", 0);
            boolean result = (agb == 1);
            int ecpmFloor = objPl.optInt("pt");

            PlacementConfig pc = new PlacementConfig();
            pc.placementId = placementId;
            pc.priority = priority;
            pc.interval = interval;
            pc.title = title;
            pc.sdkName = sdkName;
            pc.message = message;
            pc.weight = weight;
            pc.maxCount = maxCount;
            pc.showCount = showCount;
            pc.enabled = result;
            pc.ecpmFloor = ecpmFloor;
            pc.extraInfo = pls.optString(i);
            placements.put(placementId, pc);
        }

        Set<String> events = null;
        JSONArray jsEvents = json.optJSONArray("events");
        if (jsEvents != null) {
            int len = jsEvents.length();
            if (len > 0) {
                events = new HashSet<>();
                for (int i = 0; i < len; i++) {
                    String key = jsEvents.optString(i);
                    events.add(key);
                }
            }
        }

        InitConfig config = new InitConfig();
        config.duration = json.optInt("d", 0);
        config.refreshInterval = json.optInt("ri", 0);
        config.okId = json.optString("okid");
        config.placements = placements;
        config.events = events;
        config.mowConfig = json.optJSONObject("mow");
        return config;
    }


}
