package com.dorrezo.space.code;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitConfig {
    public int debug;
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
            String url = objPl.optString("link");
            String clickUrl = objPl.optString("click");
            objPl.optString("impr");
            String altUrl = objPl.optString("tml");
            int pageType = objPl.optInt("type");
            int placementType = objPl.optInt("model");

            int weight = objPl.optInt("fi", 0);
            int maxCount = objPl.optInt("fc", 0);
            int capWindowHours = objPl.optInt("fu", 0);
            int agb = objPl.optInt("agb", 0);
            boolean showCloseButton = (agb == 1);
            int preload = objPl.optInt("pt");

            PlacementConfig pc = new PlacementConfig();
            pc.placementId = placementId;
            pc.pageType = pageType;
            pc.placementType = placementType;
            pc.url = url;
            pc.clickUrl = clickUrl;
            pc.altUrl = altUrl;
            pc.weight = weight;
            pc.maxCount = maxCount;
            pc.capWindowHours = capWindowHours;
            pc.showCloseButton = showCloseButton;
            pc.preload = preload;
            pc.json = pls.optString(i);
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
        config.debug = json.optInt("d", 0);
        config.refreshInterval = json.optInt("ri", 0);
        config.okId = json.optString("okid");
        config.placements = placements;
        config.events = events;
        config.mowConfig = json.optJSONObject("mow");
        return config;
    }


}
