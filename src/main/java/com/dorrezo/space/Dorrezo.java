package com.dorrezo.space;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorrezo.space.code.ApiRequests;
import com.dorrezo.space.code.DeviceIdsCallback;
import com.dorrezo.space.code.EventDispatcher;
import com.dorrezo.space.code.PageConfig;
import com.dorrezo.space.code.PlacementConfig;
import com.dorrezo.space.code.PlacementHelper;
import com.dorrezo.space.code.PlacementLauncher;
import com.dorrezo.space.code.R;
import com.dorrezo.space.code.RewardApi;
import com.dorrezo.space.code.SdkInitializer;
import com.dorrezo.space.code.PlacementControllerManager;
import com.dorrezo.space.common.DeviceIdsManager;
import com.dorrezo.space.common.DorrezoBaseConstants;
import com.dorrezo.space.common.DorrezoConfiguration;
import com.dorrezo.space.common.LifeCycleManager;
import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.ExecutorUtils;
import com.dorrezo.space.common.util.IntentUtils;
import com.dorrezo.space.common.util.http.HttpResponse;
import com.dorrezo.space.web.JsMethods;
import com.dorrezo.space.web.activity.WebViewActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The SDK's public facade.
 */
public class Dorrezo {

    /**
     * Runs a deferred init once an Activity comes to the foreground.
     */
    private static final LifeCycleManager.OnAppStatusChangedListener RESUME_INIT = new LifeCycleManager.OnAppStatusChangedListener() {
        // The flag is cleared before the init is queued. A later foreground therefore requests it
        // again only if the flag was set again.
        @Override
        public void onForeground(Activity activity, boolean isFirstForeground) {
            SdkInitializer initializer = SdkInitializer.SingletonHolder.instance;
            if (initializer.resumeWaiting) {
                SdkInitializer.setResumeWaiting(initializer, false);
                ExecutorUtils.execute(initializer::requestInit);
            }
        }

        @Override
        public void onBackground(Activity activity, boolean isLastBackground) {
        }
    };

    private static final Set<String> sReadyIcons = ConcurrentHashMap.newKeySet();

    private static final Map<String, ImageView> sIcons = new ConcurrentHashMap<>();

    private Dorrezo() {
    }

    public static void setListener(DorrezoListener listener) {
        EventDispatcher.listener = listener;
    }

    public static void initSDK(String key) {
        // The key is stored even when the early return below is taken.
        DorrezoConfiguration.setSdkKey(key);
        SdkInitializer initializer = SdkInitializer.SingletonHolder.instance;
        // In state 2 or 3 nothing more is done.
        if (initializer.state == 2 || initializer.state == 3) {
            return;
        }
        // Removing before adding leaves one registration however often initSDK is called.
        LifeCycleManager.removeOnAppStatusChangedListener(RESUME_INIT);
        LifeCycleManager.addOnAppStatusChangedListener(RESUME_INIT);
        // With device ids ready, the check runs on the executor now. Otherwise it waits for
        // DeviceIdsCallback.
        if (DeviceIdsManager.isReady()) {
            ExecutorUtils.execute(initializer::checkAndInit);
        } else {
            DeviceIdsManager.addListener(new DeviceIdsCallback(initializer));
        }
    }

    public static boolean isInit() {
        return DorrezoConfiguration.isInit();
    }

    public static void openInteractive(String placementId) {
        // The type 0, 1 or 2 passed here matches the one isReady checks for the same kind.
        PlacementLauncher.Singleton.openActivity(placementId, null, 0);
    }

    public static void openOfferWall(String placementId) {
        PlacementLauncher.Singleton.openActivity(placementId, null, 1);
    }

    public static void openGSpace(String placementId) {
        PlacementLauncher.Singleton.openActivity(placementId, null, 2);
    }

    public static boolean isInteractiveReady(String placementId) {
        return isReady(placementId, 0);
    }

    public static boolean isOfferWallReady(String placementId) {
        return isReady(placementId, 1);
    }

    public static boolean isGSpaceReady(String placementId) {
        return isReady(placementId, 2);
    }

    /**
     * Ready only when the placement is configured, has the asked type and its controller is
     * active.
     */
    private static boolean isReady(String placementId, int type) {
        PlacementConfig placement = PlacementHelper.SingletonHolder.instance.getPlacement(placementId);
        return placement != null && placement.placementType == type
                && PlacementControllerManager.SingletonHolder.INSTANCE.isActive(placementId);
    }

    /**
     * Nothing is fetched. Any configured placement, whatever its type, is marked ready at once. An
     * unconfigured one gets 201.
     */
    public static void loadIcon(String placementId) {
        if (PlacementHelper.SingletonHolder.instance.getPlacement(placementId) == null) {
            EventDispatcher.onIconLoadFailed(placementId, new DorrezoError(201, String.format("Icon placement %1s is not configured", placementId)));
            return;
        }
        // Nothing here removes an id, so once loaded it stays ready.
        sReadyIcons.add(placementId);
        EventDispatcher.onIconReady(placementId);
    }

    public static boolean isIconReady(String placementId) {
        // Null or empty ids are never ready.
        return !TextUtils.isEmpty(placementId) && sReadyIcons.contains(placementId);
    }

    public static View showIcon(String placementId) {
        PlacementConfig placement = PlacementHelper.SingletonHolder.instance.getPlacement(placementId);
        // Reports 202 when the placement is not configured or loadIcon has not succeeded for it.
        if (placement == null || !isIconReady(placementId)) {
            EventDispatcher.onIconShowFailed(placementId, new DorrezoError(202, String.format("Icon %1s is not ready", placementId)));
            return null;
        }
        // One view per placement, reused by later calls. It is built on the current activity, or
        // on the application when there is none.
        return sIcons.computeIfAbsent(placementId, id -> {
            Context context = ContextUtils.getActivity() != null ? ContextUtils.getActivity() : ContextUtils.getApplication();
            ImageView icon = new ImageView(context);
            icon.setImageResource(R.drawable.dorrezo_icon_notifitation);
            icon.setOnClickListener(v -> {
                EventDispatcher.onIconClick(id);
                // Opens with the placement type read at the first show, not the current config.
                PlacementLauncher.Singleton.openActivity(id, null, placement.placementType);
            });
            return icon;
        });
    }

    public static void setUserId(String userId) {
        DorrezoConfiguration.setUserId(userId);
    }

    public static String getUserId() {
        return DorrezoConfiguration.getUserId();
    }

    public static void debug(boolean debugMode) {
        DorrezoConfiguration.setDebug(debugMode);
    }

    public static String getVersion() {
        return DorrezoBaseConstants.SDK_VERSION_NAME;
    }

    public static void openWebView(String url) {
        IntentUtils.openWebView(WebViewActivity.class, url);
    }

    public static void addJsMethod(String name, DorrezoContext context) {
        JsMethods.addJsMethodHandler(name, context::execute);
    }

    public static void queryGSpaceRewards(QueryGSpaceRewardsCallback callback) {
        RewardApi.queryGSpaceRewards(callback);
    }

    public static void payoutGSpaceReward(List<GSpaceReward.GSpaceOrder> orders, Map<String, Object> params, GSpaceRewardPayoutCallback callback) {
        RewardApi.payoutGSpaceRewards(orders, params, callback);
    }

    public static void notifyPubTaskCompleted(String pubTaskId, Map<String, Object> params, PubTaskNotifyCallback callback) {
        RewardApi.completeTasks(pubTaskId, params, callback);
    }

    /**
     * The server's counters per placement become a DorrezoReward; one outcome is reported, 501 on
     * any failure.
     */
    public static void queryRewards(QueryRewardsCallback callback) {
        // Runs on the executor. The callback gets exactly one of success or error.
        ExecutorUtils.execute(() -> {
            try {
                HttpResponse response = ApiRequests.queryRewards();
                String error = responseError(response);
                if (error != null) {
                    EventDispatcher.onQueryRewardsError(callback, new DorrezoError(501, "Query rewards failed: " + error));
                    return;
                }
                // A missing "data" yields an empty map and still reports success.
                JSONObject data = response.getJSONObjectResponse().optJSONObject("data");
                Map<String, PageConfig> rewards = new HashMap<>();
                if (data != null) {
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String placementId = keys.next();
                        JSONObject counters = data.optJSONObject(placementId);
                        // Entries that are not objects are skipped. Missing counters read as 0 and
                        // a missing "extra" as "".
                        if (counters != null) {
                            PageConfig reward = new PageConfig();
                            reward.rewards = counters.optInt("rewards");
                            reward.spent = counters.optInt("spent");
                            reward.available = counters.optInt("available");
                            reward.extraInfo = counters.optString("extra");
                            rewards.put(placementId, reward);
                        }
                    }
                }
                EventDispatcher.onQueryRewardsSuccess(callback, DorrezoReward.createBuilder().prm(rewards).original(response.getStringResponse()).build());
            } catch (Exception e) {
                EventDispatcher.onQueryRewardsError(callback, new DorrezoError(501, "Query rewards failed: " + e.getMessage()));
            }
        });
    }

    /**
     * The server pays all available credits; the credits paid are reported, 502 on any failure.
     */
    public static void payout(PayoutCallback callback) {
        ExecutorUtils.execute(() -> {
            try {
                HttpResponse response = ApiRequests.payout();
                String error = responseError(response);
                if (error != null) {
                    EventDispatcher.onPayoutError(callback, new DorrezoError(502, "Payout failed: " + error));
                    return;
                }
                // The credits are "data" read as int, 0 when absent.
                EventDispatcher.onPayoutSuccess(callback, response.getJSONObjectResponse().optInt("data"));
            } catch (Exception e) {
                EventDispatcher.onPayoutError(callback, new DorrezoError(502, "Payout failed: " + e.getMessage()));
            }
        });
    }

    /**
     * The message of a failed answer, as RewardApi reads it, or null for a success.
     */
    private static String responseError(HttpResponse response) throws Exception {
        if (!response.isSuccess()) {
            return response.getMsg();
        }
        JSONObject body = response.getJSONObjectResponse();
        if (body.optInt("code") == 0) {
            return null;
        }
        String msg = body.optString("msg");
        return TextUtils.isEmpty(msg) ? response.getMsg() : msg;
    }

    public interface DorrezoListener {

        void onInitSuccess();

        void onInitFailed(DorrezoError error);

        void onIconReady(String placementId);

        void onIconLoadFailed(String placementId, DorrezoError error);

        void onIconShowFailed(String placementId, DorrezoError error);

        void onIconClick(String placementId);

        void onInteractiveOpen(String placementId);

        void onInteractiveOpenFailed(String placementId, DorrezoError error);

        void onInteractiveClose(String placementId);

        void onOfferWallOpen(String placementId);

        void onOfferWallOpenFailed(String placementId, DorrezoError error);

        void onOfferWallClose(String placementId);

        void onGSpaceOpen(String placementId);

        void onGSpaceOpenFailed(String placementId, DorrezoError error);

        void onGSpaceClose(String placementId);

        void onUserInteraction(String placementId, String sessionId);
    }

    public interface QueryRewardsCallback {

        void onGetRewards(DorrezoReward reward);

        void onGetRewardsError(DorrezoError error);
    }

    public interface PayoutCallback {

        void onPayout(int credits);

        void onPayoutError(DorrezoError error);
    }

    public interface PubTaskNotifyCallback {

        void onPubTaskNotifySuccess(String pubTaskId);

        void onPubTaskNotifyError(String pubTaskId, DorrezoError error);
    }

    public interface QueryGSpaceRewardsCallback {

        void onGetGSpaceRewards(GSpaceReward reward);

        void onGetGSpaceRewardsError(DorrezoError error);
    }

    public interface GSpaceRewardPayoutCallback {

        void onGSpaceRewardPayoutSuccess();

        void onGSpaceRewardPayoutError(DorrezoError error);
    }
}
