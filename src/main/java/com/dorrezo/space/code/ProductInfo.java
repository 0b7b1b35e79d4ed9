package com.dorrezo.space.code;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfo {
    public String pid;
    public String currency;
    public int cid;
    public String appId;
    public List<StepInfo> steps;
    public JSONObject data;

    public static ProductInfo fromJson(JSONObject json) {
        try {
            String pid = json.optString("pid");
            ProductInfo info = new ProductInfo();
            info.pid = pid;
            info.currency = json.optString("cur");
            info.cid = json.optInt("cid");
            info.appId = json.optString("appId");
            JSONArray steps = json.optJSONArray("is");
            if (steps != null && steps.length() > 0) {
                List<StepInfo> list = new ArrayList<>();
                for (int i = 0, len = steps.length(); i < len; i++) {
                    JSONObject item = steps.optJSONObject(i);
                    StepInfo stepInfo = null;
                    if (item != null) {
                        try {
                            stepInfo = new StepInfo();
                            stepInfo.step = item.optInt("step", -1);
                            stepInfo.min = item.optInt("min", -1);

                            item.optInt("price", -1);
                            item.optInt("status", -1);
                            item.optInt("rs", -1);
                        } catch (Throwable e) {
                            stepInfo = null;
                        }
                    }
                    if (stepInfo != null) {
                        list.add(stepInfo);
                    }

                }
                info.steps = list;
            }
            info.data = json.optJSONObject("data");
            return info;
        } catch (Exception e) {
        }
        return null;
    }

    public static class StepInfo {
        public int step;
        public int min;
    }
}
