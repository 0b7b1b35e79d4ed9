package com.dorrezo.space.code;

import android.content.Context;

import com.dorrezo.space.GSpaceReward;
import com.dorrezo.space.common.DeviceIdsManager;
import com.dorrezo.space.common.DorrezoBaseConstants;
import com.dorrezo.space.common.DorrezoConfiguration;
import com.dorrezo.space.common.util.AesGcmUtils;
import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.Gzip;
import com.dorrezo.space.common.util.ReferrerManager;
import com.dorrezo.space.common.util.http.BaseRequest;
import com.dorrezo.space.common.util.http.HttpResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's requests to its server. Bodies are JSON, gzipped, then encrypted with AesGcmUtils, as
 * the init request; answers are plain JSON {code, msg, data}.
 */
public class ApiRequests {

    public static Map<String, String> commonHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The body is encrypted bytes, not JSON text.
        headers.put("Content-Type", "application/octet-stream");
        headers.put("sdkv", DorrezoBaseConstants.SDK_VERSION_NAME);
        return headers;
    }

    public static JSONObject buildCommonParams() throws Exception {
        Context context = ContextUtils.getApplication();
        JSONObject json = BaseRequest.baseRequestFields();
        json.put("cdid", DorrezoConfiguration.getUserId());
        json.put("okid", DorrezoConfiguration.getOkid());
        json.put("gaid", DeviceIdsManager.getGaid(context));
        // The limited-ad-tracking flag is sent as 1 or 0.
        json.put("lat", DeviceIdsManager.getAdTrackLimited(context) ? 1 : 0);
        json.put(DorrezoBaseConstants.SP_ORGANIC, ReferrerManager.isOrganic() ? 1 : 0);
        return json;
    }

    /**
     * Queries the unpaid GSpace orders.
     */
    public static HttpResponse queryGSpaceRewards() throws Exception {
        return post("/gs/rewards", buildCommonParams());
    }

    /**
     * Reports a pub task as completed.
     */
    public static HttpResponse completePubTask(String taskId, Map<String, Object> params) throws Exception {
        JSONObject body = buildCommonParams();
        body.put("tid", taskId);
        // org.json's put with null removes the key, so a null map leaves "params" out.
        body.put("params", params == null ? null : new JSONObject(params));
        return post("/pub/task", body);
    }

    /**
     * Pays out the given GSpace orders.
     */
    public static HttpResponse payoutGSpaceRewards(List<GSpaceReward.GSpaceOrder> orders, Map<String, Object> extras) throws Exception {
        JSONArray array = new JSONArray();
        // Null orders send an empty array.
        if (orders != null) {
            for (GSpaceReward.GSpaceOrder order : orders) {
                array.put(new JSONObject().put("no", order.getOrderId()).put("rid", order.getRewardId()).put("ts", order.getTimestamp()));
            }
        }
        JSONObject body = buildCommonParams();
        body.put("orders", array);
        body.put("params", extras == null ? null : new JSONObject(extras));
        return post("/gs/payout", body);
    }

    /**
     * Queries the reward counters of each placement.
     */
    public static HttpResponse queryRewards() throws Exception {
        return post("/rewards", buildCommonParams());
    }

    /**
     * Pays out all available credits.
     */
    public static HttpResponse payout() throws Exception {
        return post("/payout", buildCommonParams());
    }

    static HttpResponse post(String url, JSONObject body) throws Exception {
        // Paths starting with "/" are relative to the configured host; "/payout" with host H gives
        // H/payout. Any other text is used as a full URL.
        String fullUrl = url.startsWith("/") ? DorrezoConfiguration.getHost().concat(url) : url;
        // UTF-8 bytes are gzipped and then encrypted. The server must undo these steps in reverse
        // order.
        return BaseRequest.post(fullUrl, commonHeaders(), AesGcmUtils.encrypt(Gzip.inGZip(body.toString().getBytes(DorrezoBaseConstants.UTF_8))));
    }
}
