/*
 * Finds placement configs in the config published by SdkInitializer, and checks server JSON
 * replies by their "code" field.
 */
package com.dorrezo.space.code;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

public class PlacementHelper {

    /**
     * Holder class, so the single instance is created on first access.
     */
    public static final class SingletonHolder {
        public static final PlacementHelper instance = new PlacementHelper();
    }

    public PlacementConfig getPlacement(String placementId) {
        // Returns null for an empty id, before init has stored a config, or for an unknown id.
        PlacementConfig config = null;
        if (!TextUtils.isEmpty(placementId)) {
            InitConfig initConfig = SdkInitializer.SingletonHolder.instance.config;
            if (initConfig != null) {
                Map<String, PlacementConfig> placements = initConfig.placements;
                if (placements != null) {
                    config = placements.get(placementId);
                }
            }
        }
        return config;
    }

    public static boolean checkResponse(String placementId, String res) throws Exception {
        if (TextUtils.isEmpty(res)) {
            return false;
        }

        JSONObject body = new JSONObject(res);
        // A missing "code" reads as 0 and counts as success; a reply that is not JSON throws
        // JSONException.
        int code = body.optInt("code");
        String message = body.optString("msg");

        if (code != 0) {
            // The message carries the whole response text in place of the numeric code.
            throw new Exception("Placement:" + placementId + "," + "ErrorCode:"
                    + res + "," + "Message:" + message);
        }

        return true;
    }
}
