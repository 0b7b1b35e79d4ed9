/*
 * Holds an app's name, ID, version and install and update times, and turns them into one
 * URI-encoded JSON string, or an empty string if building the JSON fails.
 */
package com.dorrezo.space.code;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编码参数对象
 */
public class EncodedParams {

    /**
     * 名称
     */
    public String name;

    /**
     * 应用ID
     */
    public String appId;

    /**
     * 版本
     */
    public String version;

    public long firstInstallTime;

    public long lastUpdateTime;


    public String toEncodedString() {
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("name", name);
            paramsObject.put("appId", appId);
            paramsObject.put("version", version);
            paramsObject.put("fit", firstInstallTime);
            // The two times go under the short keys fit and lut, not their field names.
            paramsObject.put("lut", lastUpdateTime);
        } catch (JSONException e) {
            return "";
        }

        return Uri.encode(paramsObject.toString());
    }
}
