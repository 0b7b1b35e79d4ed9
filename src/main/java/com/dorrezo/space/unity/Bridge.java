/*
 * Connects a Unity game to the Dorrezo SDK: static methods forward Unity's calls to Dorrezo or
 * IconManager, and every asynchronous result becomes a string sent back through sendUnityEvent.
 * Single values go back as plain strings, while pairs such as placement and error go back as JSON
 * arrays built by toJsonArrayString. JSON text from Unity is parsed into maps or order objects
 * before the SDK call. initSDK must run first so the Listener is installed, and each JS method
 * registered with addJsMethod is kept in sJsContextMap so that a later setJsResult with the same
 * name can answer it. A few test helpers pass Unity's current activity to TestUtil.
 */
package com.dorrezo.space.unity;

import android.text.TextUtils;
import android.util.Log;

import com.dorrezo.space.GSpaceReward;
import com.dorrezo.space.Dorrezo;
import com.dorrezo.space.DorrezoConsumer;
import com.dorrezo.space.DorrezoContext;
import com.dorrezo.space.DorrezoError;
import com.dorrezo.space.DorrezoReward;
import com.dorrezo.space.utils.TestUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points called from Unity; results and listener callbacks go back to Unity as
 * messages to the "DorrezoEvents" object, with the event names below as method names.
 */
public class Bridge {

    private static final String TAG = Bridge.class.getSimpleName() + " Unity";

    /**
     * Maps each JS method name given to addJsMethod to its DorrezoContext. A second registration
     * under the same name replaces the earlier entry, so setJsResult then answers only the newest
     * one.
     */
    private static final Map<String, DorrezoContext> sJsContextMap = new ConcurrentHashMap<>();

    /**
     * Each EVENT_ value is the method name that the Unity receiving object must define; renaming
     * one stops the matching Unity handler from being called.
     */
    private static final String EVENT_SDK_INIT_SUCCESS = "onInitSuccess";

    private static final String EVENT_SDK_INIT_FAILED = "onInitFailed";

    private static final String EVENT_PUB_TASK_NOTIFY_SUCCESS = "onPubTaskNotifySuccess";

    private static final String EVENT_PUB_TASK_NOTIFY_ERROR = "onPubTaskNotifyError";

    private static final String EVENT_PAYOUT_SUCCESS = "onPayout";

    private static final String EVENT_PAYOUT_ERROR = "onPayoutError";

    private static final String EVENT_QUERY_REWARD_SUCCESS = "onGetRewards";

    private static final String EVENT_QUERY_REWARD_ERROR = "onGetRewardsError";

    private static final String EVENT_QUERY_GSPACE_REWARD_SUCCESS = "onGetGSRewards";

    private static final String EVENT_QUERY_GSPACE_REWARD_ERROR = "onGetGSRewardsError";

    private static final String EVENT_GSPACE_PAYOUT_SUCCESS = "onGSRewardPayoutSuccess";

    private static final String EVENT_GSPACE_PAYOUT_ERROR = "onGSRewardPayoutError";

    private static final String EVENT_ICON_LOAD_SUCCESS = "onIconLoadSuccess";

    private static final String EVENT_ICON_LOAD_FAILED = "onIconLoadFailed";

    private static final String EVENT_ICON_SHOW_FAILED = "onIconShowFailed";

    private static final String EVENT_ICON_CLICK = "onIconClick";

    private static final String EVENT_INTERACTIVE_OPEN = "onInteractiveOpen";

    private static final String EVENT_INTERACTIVE_OPEN_FAILED = "onInteractiveOpenFailed";

    private static final String EVENT_INTERACTIVE_CLOSE= "onInteractiveClose";

    private static final String EVENT_OFFER_WALL_OPEN = "onOfferWallOpen";

    private static final String EVENT_OFFER_WALL_OPEN_FAILED = "onOfferWallOpenFailed";

    private static final String EVENT_OFFER_WALL_CLOSE= "onOfferWallClose";

    private static final String EVENT_GSPACE_OPEN = "onGSpaceOpen";

    private static final String EVENT_GSPACE_OPEN_FAILED = "onGSpaceOpenFailed";

    private static final String EVENT_GSPACE_CLOSE= "onGSpaceClose";

    private static final String EVENT_EXECUTE_METHOD = "onExecuteJsMethod";

    private static final String EVENT_USER_INTERACTION = "onUserInteraction";


    /**
     * 初始化
     */
    public static void initSDK(String apiKey) {

        // The listener is set before initSDK so that the init success or failure callback has a
        // receiver.
        Dorrezo.setListener(new Listener());

        Dorrezo.initSDK(apiKey);
    }

    /**
     * Turns each SDK listener callback into one Unity event. Callbacks that carry a placement and
     * an error send a JSON array from getJsonString, such as ["p1","<error text>"].
     */
    private static class Listener implements Dorrezo.DorrezoListener {

        @Override
        public void onInitSuccess() {

            sendUnityEvent(EVENT_SDK_INIT_SUCCESS, null);
        }

        @Override
        public void onInitFailed(DorrezoError error) {

            sendUnityEvent(EVENT_SDK_INIT_FAILED, error.toString());
        }

        @Override
        public void onIconReady(String placementId) {

            // The container is requested before Unity hears that the icon is ready. This request
            // and any later showIcon post to the same main-thread handler, so the container is
            // built before an icon is added to it.
            IconManager.getInstance().createContainer();

            sendUnityEvent(EVENT_ICON_LOAD_SUCCESS, placementId);
        }

        @Override
        public void onIconLoadFailed(String placementId, DorrezoError error) {

            sendUnityEvent(EVENT_ICON_LOAD_FAILED, getJsonString(placementId, error));
        }

        @Override
        public void onIconShowFailed(String placementId, DorrezoError error) {

            sendUnityEvent(EVENT_ICON_SHOW_FAILED, getJsonString(placementId, error));
        }

        @Override
        public void onIconClick(String placementId) {

            sendUnityEvent(EVENT_ICON_CLICK, placementId);
        }

        @Override
        public void onInteractiveOpen(String placementId) {

            sendUnityEvent(EVENT_INTERACTIVE_OPEN, placementId);
        }

        @Override
        public void onInteractiveOpenFailed(String placementId, DorrezoError error) {

            sendUnityEvent(EVENT_INTERACTIVE_OPEN_FAILED, getJsonString(placementId, error));
        }

        @Override
        public void onInteractiveClose(String placementId) {

            sendUnityEvent(EVENT_INTERACTIVE_CLOSE, placementId);
        }

        @Override
        public void onOfferWallOpen(String placementId) {

            sendUnityEvent(EVENT_OFFER_WALL_OPEN, placementId);
        }

        @Override
        public void onOfferWallOpenFailed(String placementId, DorrezoError error) {

            sendUnityEvent(EVENT_OFFER_WALL_OPEN_FAILED, getJsonString(placementId, error));
        }

        @Override
        public void onOfferWallClose(String placementId) {

            sendUnityEvent(EVENT_OFFER_WALL_CLOSE, placementId);
        }

        @Override
        public void onGSpaceOpen(String placementId) {

            sendUnityEvent(EVENT_GSPACE_OPEN, placementId);
        }

        @Override
        public void onGSpaceOpenFailed(String placementId, DorrezoError error) {

            sendUnityEvent(EVENT_GSPACE_OPEN_FAILED, getJsonString(placementId, error));
        }

        @Override
        public void onGSpaceClose(String placementId) {

            sendUnityEvent(EVENT_GSPACE_CLOSE, placementId);
        }

        @Override
        public void onUserInteraction(String placementId, String sessionId) {

            // Sends both ids as a two-element JSON array; placement "p1" and session "s9" become
            // ["p1","s9"].
            List<String> paramsList = new ArrayList<>(2);
            paramsList.add(placementId);
            paramsList.add(sessionId);
            final String s = toJsonArrayString(paramsList);

            sendUnityEvent(EVENT_USER_INTERACTION, s);
        }
    }

    /**
     * 判定SDK是否初始化
     *
     * @return 是否初始化
     */
    public static boolean isInit() {

        return Dorrezo.isInit();
    }


    /**
     * 加载悬浮窗
     */
    public static void loadIcon(String placementId) {

        Dorrezo.loadIcon(placementId);
    }

    /**
     * 显示悬浮窗
     */
    public static void showIcon(String placementId, float width, float height, float left, float top) {

        // View work goes through IconManager, which posts it to the main thread rather than
        // running it on Unity's calling thread.
        IconManager.getInstance().showIcon(placementId, width, height, left, top);
    }

    /**
     * 隐藏悬浮窗
     */
    public static void hideIcon(String placementId) {

        IconManager.getInstance().hideIcon(placementId);
    }

    /**
     * 判定悬浮窗是否加载成功
     *
     * @return 是否加载成功
     */
    public static boolean isIconReady(String placementId) {

        return Dorrezo.isIconReady(placementId);
    }

    /**
     * 打开互动
     */
    public static void openInteractive(String placementId) {

        Dorrezo.openInteractive(placementId);
    }

    /**
     * 判定互动是否加载成功
     *
     * @return 是否加载成功
     */
    public static boolean isInteractiveReady(String placementId) {

        return Dorrezo.isInteractiveReady(placementId);
    }

    /**
     * 拉取任务墙
     */
    public static void openOfferWall(String placementId) {

        Dorrezo.openOfferWall(placementId);
    }

    /**
     * 判定任务墙是否加载成功
     *
     * @return 是否加载成功
     */
    public static boolean isOfferWallReady(String placementId) {

        return Dorrezo.isOfferWallReady(placementId);
    }

    /**
     * 打开GSpace
     */
    public static void openGSpace(String placementId) {

        Dorrezo.openGSpace(placementId);
    }

    /**
     * 判定GSpace是否加载成功
     *
     * @return 是否加载成功
     */
    public static boolean isGSpaceReady(String placementId) {

        return Dorrezo.isGSpaceReady(placementId);
    }

    /**
     * 设置用户身份ID
     *
     * @param userId 用户身份ID
     */
    public static void setUserId(String userId) {

        Dorrezo.setUserId(userId);
    }

    /**
     * 开启SDK的Debug模式
     *
     * @param debugMode 是否开启Debug模式
     */
    public static void debug(boolean debugMode) {

        Dorrezo.debug(debugMode);
    }

    /**
     * 获取用户id
     *
     * @return 用户id
     */
    public static String getUserId() {

        return Dorrezo.getUserId();
    }

    /**
     * 打开web
     *
     * @param url url
     */
    public static void openWebView(String url) {

        Dorrezo.openWebView(url);
    }

    /**
     * 查询奖励
     */
    public static void queryReward() {

        // The result arrives later through the callback: the reward's toString text on success, or
        // the error's toString text on failure.
        Dorrezo.queryRewards(new Dorrezo.QueryRewardsCallback() {

            @Override
            public void onGetRewards(DorrezoReward reward) {

                sendUnityEvent(EVENT_QUERY_REWARD_SUCCESS, reward.toString());
            }

            @Override
            public void onGetRewardsError(DorrezoError error) {

                sendUnityEvent(EVENT_QUERY_REWARD_ERROR, error.toString());
            }
        });
    }

    /**
     * 领取奖励
     */
    public static void payout() {

        Dorrezo.payout(new Dorrezo.PayoutCallback() {
            @Override
            public void onPayout(int credits) {

                // Credits are sent to Unity as decimal text, so 50 becomes "50".
                sendUnityEvent(EVENT_PAYOUT_SUCCESS, String.valueOf(credits));
            }

            @Override
            public void onPayoutError(DorrezoError error) {

                sendUnityEvent(EVENT_PAYOUT_ERROR, error.toString());
            }
        });
    }

    /**
     * Unity添加Js方法
     */
    public static void addJsMethod(final String name) {

        // A null or empty name returns early, before it can be used as a key; ConcurrentHashMap
        // rejects null keys.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // Runs when the page calls this method: it reads the "param" field of the call's JSON
        // parameters and forwards [name, param] to Unity. For example, name "share" with param "x"
        // sends ["share","x"], and a missing field sends an empty string. Any throwable is caught
        // so that it does not escape to the code invoking the consumer.
        final DorrezoConsumer consumer = (webView, params) -> {

            try {

                String paramsString = params.optString("param");

                if (TextUtils.isEmpty(paramsString)) {
                    paramsString = "";
                }

                List<String> paramsList = new ArrayList<>(2);
                paramsList.add(name);
                paramsList.add(paramsString);
                final String s = toJsonArrayString(paramsList);

                sendUnityEvent(EVENT_EXECUTE_METHOD, s);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        };

        final DorrezoContext dorrezoContext = new DorrezoContext();

        dorrezoContext.setConsumer(consumer);

        // The context is stored before it is handed to the SDK, so a result from Unity can find it
        // by name through setJsResult.
        sJsContextMap.put(name, dorrezoContext);

        Dorrezo.addJsMethod(name, dorrezoContext);
    }

    /**
     * Unity调用Js方法回调
     *
     * @param name   方法名
     * @param result 结果
     */
    public static void setJsResult(String name, String result) {

        if (TextUtils.isEmpty(name)) {
            return;
        }

        try {

            // Names that were never registered are ignored, and the null check covers the value
            // read after containsKey. Exceptions from setSuccess are swallowed, so Unity gets no
            // signal if answering fails.
            if (sJsContextMap.containsKey(name)) {

                final DorrezoContext dorrezoContext = sJsContextMap.get(name);

                if (dorrezoContext == null) {
                    return;
                }

                dorrezoContext.setSuccess(result);
            }
        } catch (Exception e) {
            //no-op
        }
    }

    /**
     * 上报任务完成
     *
     * @param pubTaskId 任务ID
     */
    public static void notifyPubTaskCompleted(String pubTaskId) {

        notifyPubTaskCompleted(pubTaskId, null);
    }

    /**
     * 上报任务完成
     *
     * @param pubTaskId 任务ID
     */
    public static void notifyPubTaskCompleted(String pubTaskId, String paramsString) {

        // A null or empty paramsString leaves paramsMap null, and the SDK is called with that null
        // map.
        Map<String, Object> paramsMap = toMap(paramsString);

        Dorrezo.notifyPubTaskCompleted(pubTaskId, paramsMap, new Dorrezo.PubTaskNotifyCallback() {

            @Override
            public void onPubTaskNotifySuccess(String pubTaskId) {

                sendUnityEvent(EVENT_PUB_TASK_NOTIFY_SUCCESS, pubTaskId);
            }

            @Override
            public void onPubTaskNotifyError(String pubTaskId, DorrezoError error) {

                // The error event carries [pubTaskId, error text] as a JSON array. If adding an
                // item fails, whatever was already added is still sent.
                JSONArray jsonArray = new JSONArray();

                try {
                    jsonArray.put(pubTaskId);
                    jsonArray.put(error.toString());
                } catch (Exception exception) {
                    Log.w(TAG, "onPubTaskNotifyError JSONException: " + exception.getMessage());
                }

                sendUnityEvent(EVENT_PUB_TASK_NOTIFY_ERROR, jsonArray.toString());
            }
        });
    }

    /**
     * 查询GSpace奖励
     */
    public static void queryGSpaceRewards() {

        Dorrezo.queryGSpaceRewards(new Dorrezo.QueryGSpaceRewardsCallback() {
            @Override
            public void onGetGSpaceRewards(GSpaceReward reward) {

                sendUnityEvent(EVENT_QUERY_GSPACE_REWARD_SUCCESS, reward.toString());
            }

            @Override
            public void onGetGSpaceRewardsError(DorrezoError error) {

                sendUnityEvent(EVENT_QUERY_GSPACE_REWARD_ERROR, error.toString());
            }
        });
    }

    /**
     * 领取奖励
     *
     * @param orderListString 奖励列表
     */
    public static void payoutGSpaceReward(String[] orderListString) {

        payoutGSpaceReward(orderListString, null);
    }


    /**
     * 领取奖励
     *
     * @param orderListString 奖励列表
     */
    public static void payoutGSpaceReward(String[] orderListString, String paramsString) {

        // Stays null when Unity sends no orders, and the SDK call below still runs with the null
        // list.
        List<GSpaceReward.GSpaceOrder> orderList = null;

        if (orderListString != null && orderListString.length > 0) {

            orderList = new ArrayList<>();

            try {
                // Each string must be a JSON object with "no", "rid" and "ts"; for example,
                // {"no":"A1","rid":"r2","ts":1700} becomes one order with timestamp 1700. A
                // missing key yields "" or 0. A string that is not valid JSON ends the loop, and
                // only the orders parsed before it are sent.
                for (String s : orderListString) {

                    GSpaceReward.GSpaceOrder gSpaceOrder = new GSpaceReward.GSpaceOrder();

                    JSONObject jsonObject = new JSONObject(s);
                    gSpaceOrder.setOrderId(jsonObject.optString("no"));
                    gSpaceOrder.setRewardId(jsonObject.optString("rid"));
                    gSpaceOrder.setTimestamp(jsonObject.optLong("ts"));

                    orderList.add(gSpaceOrder);
                }
            } catch (JSONException e) {
                Log.w(TAG, "payoutGSpaceReward JSONException: " + e.getMessage()
                        + ", orderListString = " + orderListString);
            }
        }

        Map<String, Object> paramsMap = toMap(paramsString);

        Dorrezo.payoutGSpaceReward(orderList, paramsMap, new Dorrezo.GSpaceRewardPayoutCallback() {

            @Override
            public void onGSpaceRewardPayoutSuccess() {

                // A successful payout carries no data, so an empty string is sent.
                sendUnityEvent(EVENT_GSPACE_PAYOUT_SUCCESS, "");
            }

            @Override
            public void onGSpaceRewardPayoutError(DorrezoError error) {

                sendUnityEvent(EVENT_GSPACE_PAYOUT_ERROR, error.toString());
            }
        });
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    public static String getVersion() {

        return Dorrezo.getVersion();
    }

    /**
     * 向Unity发送事件
     *
     * @param eventName 事件名
     * @param eventData 数据
     */
    static void sendUnityEvent(String eventName, String eventData) {

        // Exceptions are caught so that a failed send never propagates into the SDK callback that
        // triggered it.
        try {

            // Null data is replaced with an empty string, so Unity always receives a string
            // argument.
            if (TextUtils.isEmpty(eventData)) {
                eventData = "";
            }

            // Unity routes this call to the method eventName on the object named "DorrezoEvents";
            // if that object is not in the scene, the message is lost.
            UnityPlayer.UnitySendMessage("DorrezoEvents", eventName, eventData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List<String>转Json string
     *
     * @param list list
     * @return string
     */
    public static String toJsonArrayString(List<String> list) {

        String paramsString = "";

        // Null or empty input returns an empty string rather than "[]". Otherwise a list holding a
        // and b yields the text ["a","b"].
        if (list == null || list.isEmpty()) {
            return paramsString;
        }

        JSONArray array = new JSONArray();

        for (String s : list) {
            array.put(s);
        }

        paramsString = array.toString();

        return paramsString;
    }

    /**
     * String[]转Json string
     *
     * @param params params
     * @return string
     */
    public static String toJsonArrayString(String[] params) {

        String paramsString = "";

        // Follows the same rules as the List version: a null or zero-length array gives an empty
        // string.
        if (params == null || params.length == 0) {
            return paramsString;
        }

        JSONArray array = new JSONArray();

        for (String s : params) {
            array.put(s);
        }

        paramsString = array.toString();

        return paramsString;
    }

    /**
     * String转Map
     *
     * @param jsonString json字符串
     * @return map
     */
    public static Map<String, Object> toMap(String jsonString) {

        // Returns null for null or empty input, an empty map if the text is not a JSON object, and
        // otherwise one entry per top-level key. For example, {"lv":3,"name":"x"} gives lv=3 and
        // name=x, and nested objects or arrays stay as JSONObject or JSONArray values.
        Map<String, Object> map = null;

        if (!TextUtils.isEmpty(jsonString)) {
            map = new HashMap<>();

            String tag = "String to Map JSONException: ";
            try {
                // 将json字符串转换为jsonObject
                JSONObject jsonObject = new JSONObject(jsonString);

                // 获得key
                Iterator<String> iterator = jsonObject.keys();

                String key;

                Object value;

                while (iterator.hasNext()) {
                    key = iterator.next();
                    value = jsonObject.opt(key);

                    // opt returns null only for an absent key; a JSON null arrives as
                    // JSONObject.NULL and is kept in the map.
                    if (value != null) {
                        map.put(key, value);
                    }
                }
            } catch (JSONException e) {
                Log.w(TAG, tag + e.getMessage());
            }
        }

        return map;
    }

    /**
     * placementId与错误转Json string
     *
     * @param placementId placementId
     * @param error       error
     * @return string
     */
    public static String getJsonString(String placementId, DorrezoError error) {

        String errorString = "";

        // A null error becomes an empty string, so ("p1", null) gives ["p1",""].
        if (error != null) {
            errorString = error.toString();
        }

        List<String> paramsList = new ArrayList<>(2);
        paramsList.add(placementId);
        paramsList.add(errorString);

        return toJsonArrayString(paramsList);
    }


    /**
     * Test helpers: each passes Unity's current activity to TestUtil, except restart, which calls
     * TestUtil.exitApp.
     */
    public static void clear() {

        TestUtil.clear(UnityPlayer.currentActivity);
    }

    public static void restart() {

        TestUtil.exitApp();
    }


    public static void toast(String s) {

        TestUtil.showToast(UnityPlayer.currentActivity, s);
    }

    public static String getString(String key) {

        return TestUtil.getString(UnityPlayer.currentActivity, key);
    }

    public static void putString(String key, String value) {

        TestUtil.putString(UnityPlayer.currentActivity, key, value);
    }
}
