/*
 * Static handlers for calls made from web page JavaScript. Each takes the calling web controller,
 * the parsed call object and a callId. It reads its argument from the call object's "param" member
 * and answers through WebUtils.invokeSuccess or invokeFailed with that same callId, so the page
 * can match the reply to its request. Many handlers cast the controller to PlacementWebController
 * to read its placement id, status or flags, so they only work for that controller type. Blocking
 * work (HTTP, saving offer tasks, sharing) is moved onto ExecutorUtils and answered from the
 * worker thread. Shared state includes WebControllerManager's controller map, the SdkInitializer
 * config, the ShakeDetector singleton, the key-value store and string preferences.
 */
package com.dorrezo.space.code;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.dorrezo.space.common.DorrezoBaseConstants;
import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.ConvertUtils;
import com.dorrezo.space.common.util.DeviceUtils;
import com.dorrezo.space.common.util.ExecutorUtils;
import com.dorrezo.space.common.util.Gzip;
import com.dorrezo.space.common.util.PermissionUtils;
import com.dorrezo.space.common.util.RomUtils;
import com.dorrezo.space.common.util.SPUtil;
import com.dorrezo.space.common.util.http.BaseRequest;
import com.dorrezo.space.common.util.http.HttpResponse;
import com.dorrezo.space.common.util.log.DevLog;
import com.dorrezo.space.common.util.log.LogSettings;
import com.dorrezo.space.component.DorrezoSecActivity;
import com.dorrezo.space.component.DorrezoService;
import com.dorrezo.space.component.DorrezoWebActivity;
import com.dorrezo.space.web.BaseWebController;
import com.dorrezo.space.web.ControllerStatus;
import com.dorrezo.space.web.JsMethods;
import com.dorrezo.space.web.utils.WebUtils;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebJsApi {

    /**
     * Creates a new web view page under a fresh id built from "GS_" plus the current time in
     * milliseconds, then replies with that id so the page can address it later, for example as the
     * wvId passed to openSecActivity. A missing "param" object fails the call.
     */
    public static void loadWebView(BaseWebController wvController, JSONObject param, String callId) {
        JSONObject data = param.optJSONObject("param");
        if (data != null) {
            String pid = data.optString("pid");
            String url = data.optString("url");
            String subWvId = "GS_" + System.currentTimeMillis();
            DevLog.logW("\u02bb\u02bc\u02be loadWebView wvId:" + subWvId + ", pid: " + pid);
            // The pid and url are passed as read; optString yields an empty string, not null, when
            // a member is missing.
            WebControllerManager.ManagerHolder.instance.loadPage(subWvId, pid, url);
            //  返回subWvId
            WebUtils.invokeSuccess(wvController, callId, subWvId);
        } else {
            WebUtils.invokeFailed(wvController, callId);
        }
    }

    /**
     * Optionally runs the given script in another controller looked up by wvId, then starts
     * DorrezoSecActivity carrying PlacementId and wvId. If the wvId is unknown or its web view is
     * gone, the script is skipped silently and the activity still starts.
     */
    public static void openSecActivity(BaseWebController wvController, JSONObject param, String callId) {
        JSONObject data = param.optJSONObject("param");
        if (data != null) {
            String pid = data.optString("pid");
            String wvId = data.optString("wvId");
            String js = data.optString("js");
            if (!TextUtils.isEmpty(js)) {
                WebControllerManager manager = WebControllerManager.ManagerHolder.instance;
                BaseWebController controller = manager.controllers.get(wvId);
                if (controller != null && controller.getWebView() != null) {
                    WebUtils.evaluateJavascript(controller, js);
                }
            }
            Context context = ContextUtils.getApplication();
            Intent intent = new Intent(context, DorrezoSecActivity.class);
            // The application context, not an activity, starts this activity, so a new task flag
            // is needed for startActivity to be accepted.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("PlacementId", pid);
            intent.putExtra("wvId", wvId);
            context.startActivity(intent);
            WebUtils.invokeSuccess(wvController, callId, "");
        } else {
            WebUtils.invokeFailed(wvController, callId);
        }
    }

    /**
     * Reads the string preferences named by a JSON array of keys and replies with one object
     * mapping each key to its value, so ["a","b"] yields {"a":…, "b":…}. An empty or missing array
     * fails the call, and duplicate keys collapse into one entry.
     */
    public static void getSpValues(BaseWebController wvController, JSONObject param, String callId) {
        JSONArray data = param.optJSONArray("param");
        if (data == null || data.length() == 0) {
            WebUtils.invokeFailed(wvController, callId);
            return;
        }
        JSONObject resultObj = new JSONObject();
        int length = data.length();
        for (int i = 0; i < length; i++) {
            try {
                String key = data.optString(i);
                // Uses the web view's context, so the controller must still hold a live web view.
                String value = SPUtil.getString(wvController.getWebView().getContext(), key);
                // A JSONException skips only this key; if the value is null, put removes the key,
                // so it is left out of the reply.
                resultObj.put(key, value);
            } catch (JSONException ignore) {
            }
        }
        WebUtils.invokeSuccess(wvController, callId, resultObj);
    }

    /**
     * Hands the "files" array to MediaSaver for an async download. The reply is sent from the
     * callback rather than from this method, and the call fails when the callback receives null.
     */
    public static void saveFiles(BaseWebController wvController, JSONObject jsonObject, String callId) {
        JSONObject param = jsonObject.optJSONObject("param");
        JSONArray files = param.optJSONArray("files");
        MediaSaver.downloadFilesAsync(files, uriInfos -> {
            if (uriInfos == null) {
                WebUtils.invokeFailed(wvController, callId);
            } else {
                WebUtils.invokeSuccess(wvController, callId, uriInfos);
            }
        });
    }

    /**
     * 获取应用名称：appName、bundle、icon
     */
    public static void getAppInfo(BaseWebController wvController, JSONObject jsonObject, String callId) {
        // The result stays null unless the package lookup gets as far as building the object, and
        // a null result answers as a failure.
        Context context = wvController.getWebView().getContext();
        JSONObject result = null;
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    String bundle = context.getPackageName();
                    // If the package lookup throws, the catch below leaves the result null. An
                    // exception after the result object exists still sends a success containing
                    // the fields set so far.
                    PackageInfo packageInfo = pm.getPackageInfo(bundle, 0);
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    String appName = applicationInfo.loadLabel(pm).toString();
                    Drawable icon = applicationInfo.loadIcon(pm);

                    // 构建返回的 JSONObject
                    result = new JSONObject();
                    result.put("name", appName);
                    // The icon is turned into bytes by BitmapDecoder, then Base64 with NO_WRAP so
                    // the string has no line breaks. A null icon makes put remove "icon" rather
                    // than store null.
                    result.put("icon", icon != null ? Base64.encodeToString(BitmapDecoder.drawableToBytes(icon), Base64.NO_WRAP)
                            : null); // 将 Drawable 转为 Base64 编码
                    result.put("bundle", context.getPackageName());
                }
            }
        } catch (Exception ignored) {
        }
        if (result != null) {
            WebUtils.invokeSuccess(wvController, callId, result);
        } else {
            WebUtils.invokeFailed(wvController, callId);
        }
    }

    /**
     * Replies with the parsed placement config JSON for the calling controller's placement, looked
     * up by placementId in the SdkInitializer config map. An empty id, a missing config or map, or
     * JSON that fails to parse all fail the call.
     */
    public static void getPlacementJsString(BaseWebController wvController, JSONObject jsonObject, String callId) {
        String placementId = ((PlacementWebController) wvController).placementId;
        JSONObject placementJson = null;
        try {
            PlacementConfig placementConfig = null;
            if (!TextUtils.isEmpty(placementId)) {
                InitConfig config = SdkInitializer.SingletonHolder.instance.config;
                if (config != null && config.placements != null) {
                    placementConfig = config.placements.get(placementId);
                }
            }
            if (placementConfig != null) {
                placementJson = new JSONObject(placementConfig.json);
            }
        } catch (JSONException e) {
            DevLog.logW("\u02bc\u02bd\u02c8" + "getPlacementJsString JSONException: ", e);
        }
        if (placementJson == null) {
            WebUtils.invokeFailed(wvController, callId);
            return;
        }
        WebUtils.invokeSuccess(wvController, callId, placementJson);
    }

    /**
     * Checks url and method on the calling thread, failing at once if either is empty, then runs
     * the request on the executor. The reply therefore comes from the worker thread.
     */
    public static void sendHttpRequestAsync(BaseWebController wvController, JSONObject paramObj, String callId) {
        JSONObject param = paramObj.optJSONObject("param");
        String url = param.optString("url");
        String method = param.optString("method");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            WebUtils.invokeFailed(wvController, callId);
            return;
        }
        ExecutorUtils.execute(() -> sendHttpRequest(param, url, method, wvController, callId));
    }

    /**
     * Only GET and POST are sent; any other method leaves the response null and fails the call, as
     * does any exception. The header is read as a JSON string and converted to a map. The redirect
     * flag is used only for GET. A POST body is encoded as UTF-8 and gzipped when "gzip" is true.
     */
    public static void sendHttpRequest(JSONObject param, String url, String method,
                                BaseWebController wvController, String callId) {
        String header = param.optString("header");//json str
        String body = param.optString("body");
        boolean gzip = param.optBoolean("gzip");
        boolean redirect = param.optBoolean("redirect");
        HttpResponse response = null;
        try {
            Map<String, String> headers = ConvertUtils.convertHeader(header);
            if ("GET".equalsIgnoreCase(method)) {
                response = BaseRequest.get(url, headers, redirect);
            } else if ("POST".equalsIgnoreCase(method)) {
                byte[] bytes = body.getBytes(DorrezoBaseConstants.UTF_8);
                if (gzip) {
                    bytes = Gzip.inGZip(bytes);
                }
                response = BaseRequest.post(url, headers, bytes);
            }
        } catch (Exception ignored) {
        }
        // From here the call always answers success, even if building the result throws partway,
        // because the catch below does not reply.
        if (null == response) {
            WebUtils.invokeFailed(wvController, callId);
            return;
        }
        // The reply looks like {"code":200,"response":"<text>","header":{…}}. The body comes from
        // the response bytes or, if those are null, from the message string, and is gunzipped when
        // Gzip.isGzip reports it compressed.
        JSONObject result = new JSONObject();
        try {
            result.put("code", response.getCode());
            // The empty default means "response" is omitted entirely when there are neither
            // response bytes nor a message.
            byte[] bytes = new byte[]{};
            if (response.getResponse() != null) {
                bytes = response.getResponse();
            } else if (!TextUtils.isEmpty(response.getMsg())) {
                bytes = response.getMsg().getBytes(DorrezoBaseConstants.UTF_8);
            }
            if (bytes != null && bytes.length > 0) {
                boolean isGzip = Gzip.isGzip(bytes);
                String dataStr = isGzip ?
                        new String(Gzip.unGZip(bytes), DorrezoBaseConstants.UTF_8) :
                        new String(bytes, DorrezoBaseConstants.UTF_8);
                result.put("response", dataStr);
            }
            result.put("header", ConvertUtils.convertMap2JSonObject(response.getHeaders()));
        } catch (Exception ignored) {
        }
        WebUtils.invokeSuccess(wvController, callId, result);
    }

    /**
     * Fails at once when "param" is missing; otherwise saves on the executor and replies from
     * there.
     */
    public static void saveOfferTaskAsync(BaseWebController wvController, JSONObject jsonObject, String callId) {
        JSONObject param = jsonObject.optJSONObject("param");
        if (param == null) {
            WebUtils.invokeFailed(wvController, callId);
            return;
        }
        ExecutorUtils.execute(() -> saveOfferTask(wvController, param, callId));
    }

    /**
     * Tags the task JSON with the placement id and parses it into a ProductInfo. It stores the
     * URL-encoded JSON under appId + "_task_config", caches the parsed object under appId +
     * "_task_config_object", and adds the appId to the task list. It replies with a boolean
     * instead of failing, and starts the service task only on success, after replying.
     */
    public static void saveOfferTask(BaseWebController wvController, JSONObject param, String callId) {
        boolean success = false;
        String placementId = ((PlacementWebController) wvController).placementId;
        try {
            // The pid is added before parsing and before toString, so both the parsed object and
            // the stored text contain it.
            param.put("pid", placementId);
            ProductInfo taskInfo = ProductInfo.fromJson(param);
            if (taskInfo != null) {
                String value = param.toString();
                // URL-encoding makes the JSON plain text for the store; for example {"a":1} is
                // stored as %7B%22a%22%3A1%7D.
                value = URLEncoder.encode(value, DorrezoBaseConstants.UTF_8.toString());
                KeyValueStore store = DorrezoKeyValueStore.InstanceHolder.instance;
                store.setValue(taskInfo.appId + "_task_config", value);
                String objectKey = taskInfo.appId + "_task_config_object";
                if (!TextUtils.isEmpty(objectKey)) {
                    store.cache.put(objectKey, taskInfo);
                }

                OfferTaskReporter.saveTaskToList(taskInfo.appId);
                success = true;
            }
        } catch (Exception e) {
            DevLog.logE("\u02bc\u02c8" + ", save OfferTask error: " + e.getMessage());
            success = false;
        }
        WebUtils.invokeSuccess(wvController, callId, success);

        if (success) {
            // 启动定时任务
            DorrezoService.startServiceTask(ContextUtils.getApplication());
        }
    }

    /**
     * Sharing runs on the executor. The finally block means the page always gets a success reply,
     * even when handleShareParams throws.
     */
    public static void shareContent(BaseWebController controller, JSONObject jsonObject, String callId) {
        ExecutorUtils.execute(() -> {
            try {
                ShareHelper.handleShareParams(jsonObject);
            } catch (Exception e) {
                DevLog.logE("\u02bb\u02bc\u02be share error, error: " + e.getMessage());
            } finally {
                WebUtils.invokeSuccess(controller, callId, "");
            }
        });
    }

    /**
     * For each non-empty bundle name in the array, stores the encoded app info under that name.
     * The reply is always a success: an empty object when no names are given, or the entries
     * gathered before an exception stopped the loop.
     */
    public static void getInstalledAppsInfo(BaseWebController webController, JSONObject jsonObject, String callId) {
        JSONArray param = jsonObject.optJSONArray("param");
        JSONObject result = new JSONObject();
        try {
            if (param != null && param.length() != 0) {
                Application context = ContextUtils.getApplication();
                PackageManager pm = context.getPackageManager();
                int length = param.length();
                for (int i = 0; i < length; i++) {
                    String bundle = param.optString(i);
                    if (!TextUtils.isEmpty(bundle)) {
                        result.put(bundle, AppInfoReader.readAppInfo(pm, bundle).toEncodedString());
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append("getInstalledAppsInfo failed: "));
        }
        WebUtils.invokeSuccess(webController, callId, result);
    }

    public static void isDevDebugEnabled(BaseWebController webController, JSONObject jsonObject, String callId) {
        boolean isDebug = LogSettings.isDevDebugEnabled();
        WebUtils.invokeSuccess(webController, callId, isDebug);
    }

    /**
     * optBoolean gives false when "param" is missing or unparsable and also accepts the string
     * "true". A call without a value therefore hides the close control.
     */
    public static void setCloseVisible(BaseWebController controller, JSONObject param, String callId) {
        boolean visible = param.optBoolean("param");
        PlacementWebController webController = (PlacementWebController) controller;
        webController.setCloseVisible(visible);
        WebUtils.invokeSuccess(controller, callId, null);
    }

    /**
     * Keeps at most one shake listener per controller, and a repeat call replies at once. Each
     * listener reports a "wv.shake" event to its own controller. The shared sensor is registered
     * only once, so "sensor" and "interval" take effect only on the first registration. Values of
     * zero or less keep the detector's current settings. A null controller gets no listener but
     * can still trigger sensor registration.
     */
    public static void registerShakeListener(BaseWebController controller, JSONObject param, String callId) {
        ShakeDetector detector = ShakeDetector.InstanceHolder.INSTANCE;
        if ((controller == null ? null : detector.listeners.get(controller)) != null) {
            WebUtils.invokeSuccess(controller, callId, "");
            return;
        }
        Context context = ContextUtils.getApplication();
        JSONObject data = param.optJSONObject("param");
        int threshold = 0;
        int interval;
        if (data != null) {
            threshold = data.optInt("sensor");
            interval = data.optInt("interval");
        } else {
            interval = 0;
        }
        ShakeDetector.ShakeListener listener = () -> WebUtils.reportWvEvent(controller, "wv.shake");
        if (controller != null) {
            detector.listeners.put(controller, listener);
        }
        if (!detector.isRegistered) {
            if (threshold > 0) {
                detector.shakeThreshold = threshold;
            }
            if (interval > 0) {
                detector.minIntervalMs = interval;
            }
            if (detector.accelerometer == null) {
                try {
                    // "sensor" is the value of Context.SENSOR_SERVICE, and sensorManager is
                    // assigned within the same expression. If the lookup throws, the accelerometer
                    // stays null.
                    detector.accelerometer = (detector.sensorManager = (SensorManager) context.getApplicationContext()
                            .getSystemService("sensor")).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                } catch (Exception e) {
                    DevLog.logE(ShakeDetector.logTag + " register exception: " + e.getMessage());
                }
            }
            detector.sensorManager.registerListener(detector, detector.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            // The flag is set only after registerListener returns, so a throw there leaves it
            // false and the next call tries again.
            detector.isRegistered = true;
        }
        WebUtils.invokeSuccess(controller, callId, "");
    }

    /**
     * Removal of this controller's listener is left to ShakeDetector.unregister, and the reply is
     * always a success.
     */
    public static void unregisterShakeListener(BaseWebController controller, JSONObject param, String callId) {
        ShakeDetector.InstanceHolder.INSTANCE.unregister(controller);
        WebUtils.invokeSuccess(controller, callId, "");
    }

    /**
     * Replies with the package's usage time over the last seven days, in whole seconds. The window
     * is 7*24*3600*1000 = 604,800,000 ms, and the division truncates, so 90,500 ms becomes 90. An
     * empty bundle, or any Throwable such as a missing usage permission, answers 0.
     */
    public static void getAppUsageSeconds(BaseWebController controller, JSONObject param, String callId) {
        String bundle = param.optString("param");
        long result = 0;
        if (TextUtils.isEmpty(bundle)) {
            WebUtils.invokeSuccess(controller, callId, 0);
            return;
        }
        try {
            long end = System.currentTimeMillis();
            // The trailing 1000L makes the whole product long; 604,800,000 would also fit in an
            // int.
            long start = end - 7 * 24 * 3600 * 1000L;

            Context context = ContextUtils.getApplication();
            result = UsageTimeHelper.queryUsageDuration(context, start, end, bundle).durationMs / 1000L;
        } catch (Throwable e) {
            DevLog.logE("\u02bb\u02bc\u02be" + ", getAppUsage error: " + e.getMessage());
        }
        WebUtils.invokeSuccess(controller, callId, result);
    }

    /**
     * True only while the status is exactly RESUME; for example, after markPagerError it reads
     * false.
     */
    public static void isResumed(BaseWebController webController, JSONObject param, String callId) {
        PlacementWebController controller = (PlacementWebController) webController;
        boolean resumed = controller.mStatus == ControllerStatus.RESUME;
        WebUtils.invokeSuccess(controller, callId, resumed);
    }

    /**
     * Replies with the id of the first placement whose type is 1, in the map's iteration order, or
     * "" when none matches or no config has loaded yet.
     */
    public static void getOfferWallPlacementId(BaseWebController wvController, JSONObject param, String callId) {
        InitConfig initConfig = SdkInitializer.SingletonHolder.instance.config;
        String result = "";
        Map<String, PlacementConfig> placementConfigMap = initConfig == null ? Collections.emptyMap() : initConfig.placements;
        if (placementConfigMap != null && !placementConfigMap.isEmpty()) {
            for (Map.Entry<String, PlacementConfig> placementConfigEntry : placementConfigMap.entrySet()) {
                PlacementConfig placementConfig = placementConfigEntry.getValue();
                if (placementConfig != null && placementConfig.placementType == 1) {
                    result = placementConfig.placementId;
                    break;
                }
            }
        }
        WebUtils.invokeSuccess(wvController, callId, result);
    }

    /**
     * Forwards the event object to ConfigStore with this controller's placement id when it is
     * present; the reply is a success either way.
     */
    public static void pushEvent(BaseWebController wvController, JSONObject param, String callId) {
        JSONObject data = param.optJSONObject("param");
        String placementId = ((PlacementWebController) wvController).placementId;
        if (data != null) {
            ConfigStore.pushEvent(placementId, data);
        }
        WebUtils.invokeSuccess(wvController, callId, null);
    }

    /**
     * Records an impression click only when the controller uses the alternate URL, then opens
     * DorrezoWebActivity for this placement in a new task.
     */
    public static void openWebActivity(BaseWebController webController, JSONObject param, String callId) {
        // ux操作记录
        PlacementWebController controller = (PlacementWebController) webController;
        if (controller.useAltUrl) {
            EventDispatcher.trackImpressionClick(controller.placementId);
        }
        String placementId = controller.placementId;
        Context context = ContextUtils.getApplication();
        Intent intent = new Intent(context, DorrezoWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PlacementId", placementId);
        context.startActivity(intent);
        WebUtils.invokeSuccess(webController, callId, null);
    }

    /**
     * Opens the click data in-app when it is non-empty, applies the same alternate-URL click
     * tracking as openWebActivity, and always replies success.
     */
    public static void openWebView(BaseWebController wvController, JSONObject param, String callId) {
        String clickData = param.optString("param");
        PlacementWebController controller = (PlacementWebController) wvController;
        if (!TextUtils.isEmpty(clickData)) {
            PermissionSettings.openInApp(0, controller.placementId, clickData);
        }
        if (controller.useAltUrl) {
            EventDispatcher.trackImpressionClick(controller.placementId);
        }
        WebUtils.invokeSuccess(wvController, callId, null);
    }

    /**
     * Passes the raw string to EventDispatcher, which receives "" when "param" is missing.
     */
    public static void reportEvent(BaseWebController wvController, JSONObject param, String callId) {
        String data = param.optString("param");
        EventDispatcher.onUserInteraction(((PlacementWebController) wvController).placementId, data);
        WebUtils.invokeSuccess(wvController, callId, null);
    }

    /**
     * 保存数据
     */
    public static void saveSharedPreferences(BaseWebController wvController, JSONObject jsonObject, String callId) {
        JSONObject param = jsonObject.optJSONObject("param");
        if (param == null) {
            WebUtils.invokeFailed(wvController, callId);
            return;
        }
        Iterator<String> iterator = param.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = param.optString(key);
            Application context = ContextUtils.getApplication();
            SPUtil.putString(context, key, value);
        }
        WebUtils.invokeSuccess(wvController, callId, "");
    }

    /**
     * Same as saveSharedPreferences, except that it uses the web view's context and replies with
     * null, so the controller must still hold a web view.
     */
    public static void saveSharedPreferencesFromWebView(BaseWebController wvController, JSONObject jsonObject, String callId) {
        JSONObject param = jsonObject.optJSONObject("param");
        if (param == null) {
            WebUtils.invokeFailed(wvController, callId);
            return;
        }
        Iterator<String> iterator = param.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = param.optString(key);
            Context context = wvController.getWebView().getContext();
            SPUtil.putString(context, key, value);
        }
        WebUtils.invokeSuccess(wvController, callId, null);
    }

    /**
     * Closes the controller before replying, so the page may not be able to act on the reply.
     */
    public static void closeController(BaseWebController wvController, JSONObject param, String callId) {
        PlacementWebController plcWvController = (PlacementWebController) wvController;
        plcWvController.close();
        WebUtils.invokeSuccess(wvController, callId, null);
    }

    /**
     * Marks the page as failed and clears the JS-loaded flag, so later status checks such as
     * isResumed report false.
     */
    public static void markPagerError(BaseWebController wvController, JSONObject param, String callId) {
        PlacementWebController plcWvController = (PlacementWebController) wvController;
        plcWvController.mStatus = ControllerStatus.PAGER_ERROR;
        plcWvController.setJsLoaded(false);
        WebUtils.invokeSuccess(wvController, callId, null);
    }

    /**
     * Replies with the controller's lastUrl, and fails when that is null or empty.
     */
    public static void getCachedValue(BaseWebController wvController, JSONObject param, String callId) {
        PlacementWebController controller = (PlacementWebController) wvController;
        String cacheStr = controller.lastUrl;
        if (TextUtils.isEmpty(cacheStr)) {
            WebUtils.invokeFailed(wvController, callId);
        } else {
            WebUtils.invokeSuccess(wvController, callId, cacheStr);
        }
    }

    /**
     * Any exception while building the common device parameters answers as a failure instead of a
     * partial result.
     */
    public static void getDeviceInfo(BaseWebController wvController, JSONObject param, String callId) {
        try {
            JSONObject result = ApiRequests.buildCommonParams();
            WebUtils.invokeSuccess(wvController, callId, result);
        } catch (Exception e) {
            WebUtils.invokeFailed(wvController, callId);
        }
    }

    /**
     * Replies with the names from the array that are not currently granted. Usage access is
     * checked through hasUsagePermission because it is granted in settings, not as a runtime
     * permission. A missing array throws inside the try and yields an empty array.
     */
    public static void getMissingPermissions(BaseWebController wvController, JSONObject param, String callId) {
        JSONArray permissions = param.optJSONArray("param");
        Context context = wvController.getWebView().getContext();
        JSONArray result = new JSONArray();
        try {
            int length = permissions.length();
            for (int i = 0; i < length; i++) {
                String permission = permissions.optString(i);
                if (TextUtils.equals(permission, "android.permission.PACKAGE_USAGE_STATS")
                        ? !PermissionUtils.hasUsagePermission(context) : !PermissionUtils.hasPermission(context, permission)) {
                    result.put(permission);
                }
            }
        } catch (Exception ignored) {
        }
        WebUtils.invokeSuccess(wvController, callId, result);
    }

    /**
     * Needs the controller's callback, cast to WebPageDelegate, to get an activity. Without one,
     * nothing opens but the call still replies success. Usage access opens the system settings
     * screen, with the package set as data on Android Q and later. If that launch throws, two
     * explicit settings screens are tried in turn. Other permissions go through grantPermission
     * with a fixed request code.
     */
    public static void requestPermission(BaseWebController wvController, JSONObject param, String callId) {
        String permission = param.optString("param");
        if (TextUtils.isEmpty(permission)) {
            WebUtils.invokeFailed(wvController, callId);
            return;
        }
        PlacementWebController controller = (PlacementWebController) wvController;
        TrackedAppList callback = controller.callback;
        if (callback != null) {
            WebPageDelegate delegate = (WebPageDelegate) callback;
            if (TextUtils.equals(permission, "android.permission.PACKAGE_USAGE_STATS")) {
                Context context = delegate.activity;
                Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    context.startActivity(intent);
                } catch (Throwable ignored) {
                    Intent intent1 = new Intent();
                    intent1.setComponent(new ComponentName("com.android.settings", "com.android.settings.SubSettings"));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        context.startActivity(intent1);
                    } catch (Throwable ignored2) {
                        Intent intent2 = new Intent();
                        intent2.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$SecuritySettingsActivity"));
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent2);
                    }
                }
            } else {
                PermissionUtils.grantPermission(delegate.activity, permission, 10000001);
            }
        }
        WebUtils.invokeSuccess(wvController, callId, null);
    }

    public static void openMarket(BaseWebController controller, JSONObject param, String callId) {
        JSONObject data = param.optJSONObject("param");
        String url = data.optString("url");
        if (TextUtils.isEmpty(url)) {
            String appId = data.optString("appId");
            url = "market://details?id=" + appId;
        }
        boolean success = false;
        Application context = ContextUtils.getApplication();
        if (PermissionSettings.launchUrl(context, url, "com.android.vending")) {
            success = true;
        } else {
            PermissionSettings.launchUrl(context, url, null);
        }
        WebUtils.invokeSuccess(controller, callId, success);
    }

    /**
     * Succeeds only when the named method has a registered handler, letting the page test for a
     * method before calling it.
     */
    public static void hasJsMethod(BaseWebController controller, JSONObject param, String callId) {
        String jsMethod = param.optString("param");
        if (TextUtils.isEmpty(jsMethod)) {
            WebUtils.invokeFailed(controller, callId);
            return;
        }
        if (JsMethods.getJsMethodHandler(jsMethod) != null) {
            WebUtils.invokeSuccess(controller, callId, "");
        } else {
            WebUtils.invokeFailed(controller, callId);
        }
    }

    /**
     * Chooses a vendor-specific permission screen from RomUtils, with the app's own settings page
     * as the default. Any exception also falls back to the app settings page, and the reply is
     * always a success.
     */
    public static void openPermissionManager(BaseWebController wvController, JSONObject param, String callId) {
        Context context = wvController.getWebView().getContext();
        try {
            if (RomUtils.isHuawei()) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("packageName", context.getPackageName());
                ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                intent.setComponent(comp);
                context.startActivity(intent);
            } else if (RomUtils.isOppo()) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("packageName", context.getPackageName());
                ComponentName comp = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
                intent.setComponent(comp);
                context.startActivity(intent);
            } else if (RomUtils.isXiaomi()) {
                XiaomiPermissions.openSettings(context);
            } else {
                PermissionSettings.openAppSettings(context);
            }
        } catch (Exception ignored) {
            PermissionSettings.openAppSettings(context);
        }
        WebUtils.invokeSuccess(wvController, callId, null);
    }

    /**
     * Copies the "dur" array into a long pattern, so [0,200,100,200] becomes {0,200,100,200} and
     * non-numeric entries become 0. "repeat" defaults to 0 when missing, and a missing "dur" fails
     * the call.
     */
    public static void vibrate(BaseWebController wvController, JSONObject param, String callId) {
        JSONObject data = param.optJSONObject("param");
        JSONArray durs = data.optJSONArray("dur");
        if (durs == null) {
            WebUtils.invokeFailed(wvController, callId);
            return;
        }
        long[] pattern = new long[durs.length()];
        for (int i = 0; i < durs.length(); i++) {
            pattern[i] = durs.optLong(i);
        }
        int repeat = data.optInt("repeat");
        DeviceUtils.vibrate(ContextUtils.getApplication(), pattern, repeat);
        WebUtils.invokeSuccess(wvController, callId, "");
    }

    /**
     * Cancels through the application context and always replies success.
     */
    public static void cancelVibrate(BaseWebController wvController, JSONObject param, String callId) {
        Application context = ContextUtils.getApplication();
        DeviceUtils.cancelVibrate(context);
        WebUtils.invokeSuccess(wvController, callId, "");
    }
}
