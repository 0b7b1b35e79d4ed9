/*
 * Wraps three server calls: querying GSpace rewards, completing a publisher task and paying out
 * GSpace orders. Each call runs on ExecutorUtils and reports through EventDispatcher. A failed
 * HTTP response, a JSON "code" other than 0 and any exception are all reported as errors with a
 * per-call code (504, 503 or 505). The error message prefers the server's "msg" and falls back to
 * the HTTP message. Only a code-0 reply reaches the success path, and for the query that path runs
 * through parseRewards.
 */
package com.dorrezo.space.code;

import android.text.TextUtils;

import com.dorrezo.space.GSpaceReward;
import com.dorrezo.space.Dorrezo;
import com.dorrezo.space.DorrezoError;
import com.dorrezo.space.common.util.ExecutorUtils;
import com.dorrezo.space.common.util.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardApi {

    /**
     * Error code 504 is shared with queryGSpaceRewards. A missing or empty "data" array is reported as
     * an error, not as an empty success.
     */
    public static void parseRewards(JSONObject json, String original, Dorrezo.QueryGSpaceRewardsCallback callback) {
        JSONArray array = json.optJSONArray("data");
        if (array == null || array.length() == 0) {
            EventDispatcher.onQueryGSpaceRewardsError(callback, new DorrezoError(504, "Query GSpace rewards failed: no data"));
            return;
        }
        GSpaceReward.Builder builder = GSpaceReward.createBuilder();
        List<GSpaceReward.GSpaceOrder> rewards = new ArrayList<>();
        // Entries that are not JSON objects are skipped. Missing fields fall back to the opt
        // getters' defaults, an empty string or 0, so an order can carry empty ids.
        for (int i = 0; i < array.length(); i++) {
            JSONObject orderJsonObject = array.optJSONObject(i);
            if (orderJsonObject != null) {
                GSpaceReward.GSpaceOrder order = new GSpaceReward.GSpaceOrder();
                order.setOrderId(orderJsonObject.optString("no"));
                order.setRewardId(orderJsonObject.optString("rid"));
                order.setTimestamp(orderJsonObject.optLong("ts"));
                order.setExtra(orderJsonObject.optString("pext1"));
                order.setAmount(orderJsonObject.optLong("amount"));
                rewards.add(order);
            }
        }
        builder.rewardList(rewards);
        // The raw reply text travels with the parsed orders, so callers can inspect fields this
        // parser ignores.
        builder.original(original);
        EventDispatcher.onQueryGSpaceRewardsSuccess(callback, builder.build());
    }

    public static void queryGSpaceRewards(Dorrezo.QueryGSpaceRewardsCallback callback) {
        ExecutorUtils.execute(() -> {
            try {
                HttpResponse response = ApiRequests.queryGSpaceRewards();
                if (!response.isSuccess()) {
                    String errorMsg = "Query GSpace rewards failed: " + response.getMsg();
                    EventDispatcher.onQueryGSpaceRewardsError(callback, new DorrezoError(504, errorMsg));
                } else {
                    JSONObject respJsonObj = response.getJSONObjectResponse();
                    // optInt gives 0 for a missing "code", so a reply without that field counts as
                    // success.
                    if (respJsonObj.optInt("code") != 0) {
                        String respMsg = respJsonObj.optString("msg");
                        // An empty server "msg" falls back to the HTTP layer's message, so the
                        // error text is not left blank.
                        String msg = TextUtils.isEmpty(respMsg) ? response.getMsg() : respMsg;
                        EventDispatcher.onQueryGSpaceRewardsError(callback, new DorrezoError(504, "Query GSpace rewards failed: " + msg));
                        return;
                    }
                    // Even after a code-0 reply, parseRewards can still report 504 when "data" is
                    // empty.
                    parseRewards(respJsonObj, response.getStringResponse(), callback);
                }
            } catch (Exception e) {
                // Any exception in the request or in reading the reply becomes a 504 error
                // carrying the exception message.
                EventDispatcher.onQueryGSpaceRewardsError(callback, new DorrezoError(504, "Query GSpace rewards failed: " + e.getMessage()));
            }
        });
    }

    /**
     * Same pattern as queryGSpaceRewards with error code 503; taskId is passed through to every
     * outcome.
     */
    public static void completeTasks(String taskId, Map<String, Object> params, Dorrezo.PubTaskNotifyCallback callback) {
        ExecutorUtils.execute(() -> {
            try {
                HttpResponse response = ApiRequests.completePubTask(taskId, params);
                if (!response.isSuccess()) {
                    String errorMsg = "Complete tasks failed: " + response.getMsg();
                    EventDispatcher.onCompleteTasksError(taskId, callback, new DorrezoError(503, errorMsg));
                } else {
                    JSONObject respJsonObj = response.getJSONObjectResponse();
                    if (respJsonObj.optInt("code") != 0) {
                        String respMsg = respJsonObj.optString("msg");
                        String msg = TextUtils.isEmpty(respMsg) ? response.getMsg() : respMsg;
                        EventDispatcher.onCompleteTasksError(taskId, callback, new DorrezoError(503, "Complete tasks failed: " + msg));
                        return;
                    }
                    // Success carries only the taskId, not any reply data.
                    EventDispatcher.onCompleteTasksSuccess(taskId, callback);
                }
            } catch (Exception e) {
                EventDispatcher.onCompleteTasksError(taskId, callback, new DorrezoError(503, "Complete tasks failed: " + e.getMessage()));
            }
        });
    }

    /**
     * Posts the given orders with extras. On success the callback receives no payload, and
     * failures are reported with code 505.
     */
    public static void payoutGSpaceRewards(List<GSpaceReward.GSpaceOrder> orders, Map<String, Object> extras, Dorrezo.GSpaceRewardPayoutCallback callback) {
        ExecutorUtils.execute(() -> {
            try {
                HttpResponse response = ApiRequests.payoutGSpaceRewards(orders, extras);
                if (!response.isSuccess()) {
                    String errorMsg = "Do GSpace payout failed: " + response.getMsg();
                    EventDispatcher.onGSpacePayoutError(callback, new DorrezoError(505, errorMsg));
                } else {
                    JSONObject respJsonObj = response.getJSONObjectResponse();
                    if (respJsonObj.optInt("code") != 0) {
                        String respMsg = respJsonObj.optString("msg");
                        String msg = TextUtils.isEmpty(respMsg) ? response.getMsg() : respMsg;
                        EventDispatcher.onGSpacePayoutError(callback, new DorrezoError(505, "Do GSpace payout failed: " + msg));
                        return;
                    }
                    // Reached only after a successful HTTP response with "code" 0 or missing.
                    EventDispatcher.onGSpacePayoutSuccess(callback);
                }
            } catch (Exception e) {
                EventDispatcher.onGSpacePayoutError(callback, new DorrezoError(505, "Do GSpace payout failed: " + e.getMessage()));
            }
        });
    }

}
