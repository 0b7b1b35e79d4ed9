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
            String tid = json.optString("tid");
            info.currency = json.optString("cur");
            info.cid = json.optInt("cid");
            info.appId = json.optString("appId");
            String icon = json.optString("icon");
            String title = json.optString("title");
            String name = json.optString("name");
            String desc = json.optString("descn");
            int price = json.optInt("price", -1);
            int ot = json.optInt("ot", -1);
            String link = json.optString("link");
            JSONArray steps = json.optJSONArray("is");
            if (steps != null && steps.length() > 0) {
                List<StepInfo> list = new ArrayList<>();
                for (int i = 0, len = steps.length(); i < len; i++) {
                    JSONObject item = steps.optJSONObject(i);
                    StepInfo ii = null;
                    if (item != null) {
                        try {
                            ii = new StepInfo();
                            ii.step = item.optInt("step", -1);
                            ii.min = item.optInt("min", -1);

                            item.optInt("price", -1);
                            item.optInt("status", -1);
                            item.optInt("rs", -1);
                        } catch (Throwable e) {
                            ii = null;
                        }
                    }
                    if (ii != null) {
                        list.add(ii);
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
