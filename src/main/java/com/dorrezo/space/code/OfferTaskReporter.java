/*
 * Tracks offer tasks for installed apps and reports rewards that are earned by usage time. Task
 * ids live as a URL-encoded JSON array under "offer_task_list" in the shared key-value store. Each
 * app's config is stored under "<appId>_task_config" and its last rewarded step under
 * "<appId>_task_step". Usage is either passed in to reportUsage or queried over the past week by
 * reportTaskUsageList, then mapped to a step by calculateRewardedStep. Only a step above the
 * stored one is sent through reportReward, which records it on success and drops the task once its
 * last step is reached. The Async variants queue this work on ExecutorUtils.
 */
package com.dorrezo.space.code;

import android.content.Context;
import android.text.TextUtils;

import com.dorrezo.space.common.DorrezoBaseConstants;
import com.dorrezo.space.common.DorrezoConfiguration;
import com.dorrezo.space.common.util.AesGcmUtils;
import com.dorrezo.space.common.util.ExecutorUtils;
import com.dorrezo.space.common.util.Gzip;
import com.dorrezo.space.common.util.PermissionUtils;
import com.dorrezo.space.common.util.http.BaseRequest;
import com.dorrezo.space.common.util.http.HttpResponse;
import com.dorrezo.space.common.util.log.DevLog;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferTaskReporter {
    /**
     * Maps a duration in milliseconds to the step of the highest entry whose min (in minutes) is
     * reached, or -1 when none is. The backward scan assumes steps are ordered by ascending min.
     * Example: steps {min 5, step 1} and {min 30, step 2} with 1,200,000 ms give 20 minutes; step
     * 2 fails, step 1 passes, so the result is 1. With 240,000 ms (4 minutes) it returns -1 at the
     * first-step check.
     */
    public static int calculateRewardedStep(ProductInfo task, long duration) {
        if (duration <= 0) {
            return -1;
        }
        List<ProductInfo.StepInfo> stepList = task.steps;
        if (stepList == null || stepList.isEmpty()) {
            return -1;
        }
        // Floating division keeps fractions, so 90,000 ms becomes 1.5 minutes.
        double minute = duration / 60000.0d;
        DevLog.logI("\u02bc\u02c8, offerTask : " + task.appId + ", used time: " + duration);
        if (minute < stepList.get(0).min) {
            return -1;
        }
        for (int i = stepList.size() - 1; i >= 0; i--) {
            ProductInfo.StepInfo stepInfo = stepList.get(i);
            if (stepInfo != null && minute >= stepInfo.min) {
                return stepInfo.step;
            }
        }
        return -1;
    }

    /**
     * Appends appId to the stored task list unless it is already there, and starts a one-element
     * array when no list exists. Any decode, JSON or store failure is logged and leaves the list
     * unchanged.
     */
    public static void saveTaskToList(String appId) {
        try {
            KeyValueStore store = DorrezoKeyValueStore.InstanceHolder.instance;
            String jsonListStr = store.getValue("offer_task_list", String.class);
            if (TextUtils.isEmpty(jsonListStr)) {
                JSONArray dataArray = new JSONArray();
                dataArray.put(appId);
                // The array is URL-encoded in UTF-8 before storing, and every reader in this class
                // decodes it the same way.
                String encodeTaskList = URLEncoder.encode(dataArray.toString(), DorrezoBaseConstants.UTF_8.toString());
                store.setValue("offer_task_list", encodeTaskList);
                return;
            }
            String decodeTaskList = URLDecoder.decode(jsonListStr, DorrezoBaseConstants.UTF_8.toString());
            JSONArray taskArray = new JSONArray(decodeTaskList);
            int len = taskArray.length();
            for (int i = 0; i < len; i++) {
                if (TextUtils.equals(appId, taskArray.optString(i))) {
                    return;
                }
            }
            taskArray.put(appId);
            String encodeTaskList = URLEncoder.encode(taskArray.toString(), DorrezoBaseConstants.UTF_8.toString());
            DorrezoKeyValueStore.InstanceHolder.instance.setValue("offer_task_list", encodeTaskList);
        } catch (Exception e) {
            DevLog.logE("\u02bc\u02c8, saveTaskToList error appId: " + appId);
            DevLog.logE("\u02bc\u02c8, saveTaskToList error: " + e.getMessage());
        }
    }

    /**
     * Looks first in the store's in-memory cache under "<appId>_task_config_object", then parses
     * the stored URL-encoded JSON config. Returns null when neither source holds a config or when
     * parsing fails.
     */
    static public ProductInfo getOfferTask(String appId) {
        ProductInfo task = null;
        try {
            KeyValueStore store = DorrezoKeyValueStore.InstanceHolder.instance;
            // fast cache
            String offerKey = appId + "_task_config_object";
            task = (ProductInfo) (store.cache.containsKey(offerKey) ? store.cache.get(offerKey) : null);
            if (task == null) {
                // secondary cache
                String offerValueKey = appId + "_task_config";
                String jsonTaskEncoded = store.getValue(offerValueKey, String.class);
                if (TextUtils.isEmpty(jsonTaskEncoded)) {
                    return null;
                }
                String decodeTaskConfig = URLDecoder.decode(jsonTaskEncoded, DorrezoBaseConstants.UTF_8.toString());
                JSONObject jsonObject = new JSONObject(decodeTaskConfig);
                task = ProductInfo.fromJson(jsonObject);
            }
        } catch (Exception e) {
            DevLog.logE("\u02bc\u02c8, getOfferTask error: " + e.getMessage());
        }
        return task;
    }

    /**
     * Returns 0 when no step was ever recorded, so any positive computed step counts as new.
     */
    static public int getTaskStep(String appId) {
        KeyValueStore store = DorrezoKeyValueStore.InstanceHolder.instance;
        String key = appId + "_task_step";
        Integer step = store.getValue(key, int.class);
        if (step == null) {
            return 0;
        }
        return step;
    }

    /**
     * Overwrites the whole stored list; reportReward uses it after removing a finished task.
     */
    public static void saveTaskList(List<String> taskList) {
        try {
            JSONArray jsonArray = new JSONArray(taskList);
            String encodeTaskList = URLEncoder.encode(jsonArray.toString(), DorrezoBaseConstants.UTF_8.toString());
            KeyValueStore store = DorrezoKeyValueStore.InstanceHolder.instance;
            store.setValue("offer_task_list", encodeTaskList);
        } catch (Exception e) {
            DevLog.logE("\u02bc\u02c8, saveTaskList error: " + e.getMessage());
        }
    }

    /**
     * Returns null for a missing entry and on any parse error, but an empty list for a stored
     * "[]". optString turns non-string entries into strings.
     */
    static public List<String> getTaskList() {
        try {
            KeyValueStore store = DorrezoKeyValueStore.InstanceHolder.instance;
            String taskListEncoded = store.getValue("offer_task_list", String.class);
            if (TextUtils.isEmpty(taskListEncoded)) return null;
            String taskList = URLDecoder.decode(taskListEncoded, DorrezoBaseConstants.UTF_8.toString());
            JSONArray jsonArray = new JSONArray(taskList);
            List<String> taskListObj = new ArrayList<>();
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                String item = jsonArray.optString(i);
                taskListObj.add(item);
            }
            return taskListObj;
        } catch (Exception e) {
            DevLog.logE("\u02bc\u02c8, getTaskList error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Sends pid, cid, step and optional data as gzipped, AES-GCM-encrypted JSON to "/ow/reward" on
     * the configured host. Request and encryption errors are logged and give null. A reply that is
     * not JSON throws JSONException to the caller. Only a reply whose "code" is 0 is returned.
     */
    static public JSONObject reportReward(ProductInfo task, int step) throws JSONException {
        String result = null;
        try {
            Map<String, String> headers = ApiRequests.commonHeaders();
            JSONObject root = ApiRequests.buildCommonParams();
            root.put("pid", task.pid);
            root.put("cid", task.cid);
            root.put("step", step);
            if (task.data != null) {
                root.put("data", task.data);
            }
            String rewardUrl = DorrezoConfiguration.getHost().concat("/ow/reward?sdkv=").concat(DorrezoBaseConstants.SDK_VERSION_NAME);
            byte[] rawData = root.toString().getBytes(DorrezoBaseConstants.UTF_8);
            byte[] gzipData = Gzip.inGZip(rawData);
            byte[] encryptBytes = AesGcmUtils.encrypt(gzipData);
            HttpResponse response = BaseRequest.post(rewardUrl, headers, encryptBytes);
            byte[] responseBytes = response.getResponse();
            if (responseBytes == null || responseBytes.length == 0) {
                DevLog.logW("\u02bb\u02be\u02c8 Reward error: response is null");
            } else {
                result = new String(responseBytes);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append("\u02bb\u02be\u02c8").append(" Reward error: "));
        }
        if (TextUtils.isEmpty(result)) return null;
        JSONObject responseObj = new JSONObject(result);
        int code = responseObj.optInt("code", -1);
        if (code != 0) {
            DevLog.logI("\u02bc\u02c8, request reward error, code: " + code);
            return null;
        }
        List<ProductInfo.StepInfo> stepList = task.steps;
        if (stepList != null && !stepList.isEmpty()) {
            // The last list entry is taken as the final step.
            int lastStep = stepList.get(stepList.size() - 1).step;
            // Reaching the final step removes the cached object, the config, the step and the list
            // entry, so the task is no longer reported.
            if (step >= lastStep) {
                // All completed, delete directly
                String appId = task.appId;
                try {
                    KeyValueStore store = DorrezoKeyValueStore.InstanceHolder.instance;
                    store.remove(appId + "_task_config_object");
                    store.remove(appId + "_task_config");
                    store.remove(appId + "_task_step");
                    List<String> taskList = getTaskList();
                    if (taskList != null && !taskList.isEmpty()) {
                        taskList.remove(appId);
                    }
                    saveTaskList(taskList);
                } catch (Exception e) {
                    DevLog.logE("\u02bc\u02c8, deleteOfferTask error: " + e.getMessage());
                }
            }
        }
        // Runs on every code-0 reply, including after the cleanup above, so later checks see this
        // step as already rewarded.
        DorrezoKeyValueStore.InstanceHolder.instance.setValue(task.appId + "_task_step", step);
        return responseObj;
    }

    /**
     * Requires usage-access permission and returns at once without it or when no tasks are stored.
     */
    static public void reportTaskUsageList(Context context) {
        if (!PermissionUtils.hasUsagePermission(context)) {
            DevLog.logI("\u02bc\u02c8, reportTaskUsageList return, no usage permission");
            return;
        }
        List<String> taskList = getTaskList();
        if (taskList == null || taskList.isEmpty()) {
            DevLog.logI("\u02bc\u02c8, getTaskUsageList: task list is empty");
            return;
        }
        long endTime = System.currentTimeMillis();
        // 7 × 24 × 3,600,000 = 604,800,000 ms, so usage is summed over the week ending now.
        long startTime = endTime - 7 * 24 * 3600_000L; // one week ago
        for (final String appId: taskList) {
            // Each task has its own try, so one failing task does not stop the rest.
            try {
                ProductInfo task = getOfferTask(appId);
                DevLog.logI("\u02bc\u02c8, getTaskUsageList OfferTask : " + task.appId);
                UsageTimeHelper.UsageResult usageSummary = UsageTimeHelper.queryUsageDuration(context, startTime, endTime, appId);
                long used = usageSummary.durationMs;
                int nextStep = calculateRewardedStep(task, used);
                DevLog.logI("\u02bc\u02c8, OfferTask: " + task.appId +", rewardedStep: " + nextStep);
                int rewardedStep = getTaskStep(appId);
                // A step is sent only when it is positive and above the stored step, so rerunning
                // over the same week does not report it twice.
                if (nextStep > 0 && nextStep > rewardedStep) {
                    reportReward(task, nextStep);
                }
            } catch (Throwable t) {
                DevLog.logE("\u02bc\u02c8 reportTaskUsageList error: " + t.getMessage());
            }
        }
    }

    /**
     * Uses the caller's usageTime instead of querying usage stats. A notification is shown only
     * when the reply's "data" amount is positive, together with the task currency and the reply's
     * "content" text.
     */
    static public void reportUsage(String appId, long usageTime, Context context) {
        try {
            ProductInfo task = getOfferTask(appId);
            if (task == null) {
                return;
            }
            DevLog.logI("\u02bc\u02c8, reportUsage OfferTask : " + task.appId);
            int rewardedStep = calculateRewardedStep(task, usageTime);
            DevLog.logI("\u02bc\u02c8, OfferTask : " + task.appId + ", rewardedStep : " + rewardedStep);
            if (rewardedStep <= 0) return;
            int currentStep = getTaskStep(appId);
            // Steps already rewarded are skipped before any network call.
            if (rewardedStep <= currentStep) return;

            JSONObject response = reportReward(task, rewardedStep);
            if (response == null) {
                DevLog.logW("\u02bc\u02c8, APP reportUsage error: Response is null, " + appId);
                return;
            }
            int rewardValue = response.optInt("data");
            if (rewardValue <= 0) return;

            String content = response.optString("content");
            RewardNotifier.showRewardNotification(context, appId, rewardValue, task.currency, content);
        } catch (Throwable t) {
            DevLog.logE("\u02bc\u02c8, reportUsage error: " + t.getMessage());
        }
    }

    static public void reportUsageAsync(Context context, String appId, long usageTime) {
        // Non-positive usage is dropped before queuing, since calculateRewardedStep would return
        // -1 for it anyway.
        if (usageTime <= 0) return;
        ExecutorUtils.execute(() -> reportUsage(appId, usageTime, context));
    }

    static public void reportTaskUsageListAsync(Context context) {
        ExecutorUtils.execute(() -> reportTaskUsageList(context));
    }
}
