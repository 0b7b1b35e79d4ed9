/*
 * Runs SDK initialization. checkAndInit checks the host and the foreground activity. requestInit
 * posts the common parameters to host plus "/init", gzip-compressed and then AES-GCM encrypted,
 * and parses the decrypted reply into InitConfig. On success it publishes the config and starts
 * the follow-up work: events, modules, controllers and a receiver. state goes from 1 to 2 while a
 * request runs, then to 3 on success or 4 on failure; it is volatile so other threads see each
 * change.
 */
package com.dorrezo.space.code;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dorrezo.space.DorrezoError;
import com.dorrezo.space.common.DorrezoBaseConstants;
import com.dorrezo.space.common.DorrezoConfiguration;
import com.dorrezo.space.common.DorrezoModuleManager;
import com.dorrezo.space.common.receiver.PresentReceiver;
import com.dorrezo.space.common.util.AesGcmUtils;
import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.ExecutorUtils;
import com.dorrezo.space.common.util.Gzip;
import com.dorrezo.space.common.util.http.BaseRequest;
import com.dorrezo.space.common.util.http.HttpResponse;
import com.dorrezo.space.common.util.log.DevLog;
import com.dorrezo.space.component.DorrezoService;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SdkInitializer {
    /**
     * Stays null until an init succeeds; PlacementHelper and PlacementLauncher read placements
     * from it.
     */
    public InitConfig config;
    /**
     * Set when init stops because there is no activity; setResumeWaiting lets other code change
     * it.
     */
    public boolean resumeWaiting = false;
    public volatile int state = 1;

    public final void checkAndInit() {
        try {
            this.state = 2;
            if (TextUtils.isEmpty(DorrezoConfiguration.getHost())) {
                this.state = 4;
                EventDispatcher.onInitFailed(new DorrezoError(108, "Get init host error"));
                return;
            }
            Activity activity = ContextUtils.getActivity();
            DorrezoError noActivityError = activity == null ? new DorrezoError(113, "No Activity") : null;
            // With no activity, init is not counted as failed: state stays 2, no failure event is
            // sent, and only resumeWaiting is set.
            if (noActivityError != null) {
                this.resumeWaiting = true;
                DevLog.logW("\u02bb\u02bc\u02be\u02bf" + " Init return: No resumed Activity");
            } else {
                requestInit();
            }
        } catch (Exception error) {
            DevLog.logW("\u02bb\u02bc\u02be\u02bf" + " Init Failed: ", error);
            onInitError(error);
        }
    }

    public final void initSdk(Context context, InitConfig config) {
        DorrezoService.startServiceTask(context);
        OfferTaskReporter.reportTaskUsageListAsync(context);
        // Given in minutes; 0 or less turns off re-init. Because each successful requestInit calls
        // initSdk again, every success schedules the next re-init.
        final int refreshInterval = config.refreshInterval;
        if (refreshInterval > 0) {
            ExecutorUtils.schedule(() -> {
                DevLog.logD("\u02bb\u02bc\u02be\u02bf" + " InitManager ReInit SDK");
                // Sets state back to in-progress before the repeat request.
                SdkInitializer.this.state = 2;
                SdkInitializer.this.requestInit();
            }, refreshInterval, TimeUnit.MINUTES);
        }
    }

    public final void onInitError(Exception exc) {
        this.state = 4;
        EventDispatcher.onInitFailed(new DorrezoError(102, "Init occurs exception " + exc.getMessage()));
    }

    public final void requestInit() {
        DorrezoError error;
        try {
            final Application application = ContextUtils.getApplication();
            String url = DorrezoConfiguration.getHost().concat("/init");
            Map<String, String> headers = ApiRequests.commonHeaders();
            String body = ApiRequests.buildCommonParams().toString();
            // Order is UTF-8 bytes, then gzip, then encrypt; the reply is undone in reverse order,
            // decrypt then unGZip.
            HttpResponse response = BaseRequest.post(url, headers, AesGcmUtils.encrypt(Gzip.inGZip(body.getBytes(DorrezoBaseConstants.UTF_8))));
            // initError decides whether the response is a failure, and the response code is saved
            // even when it is.
            error = DorrezoErrors.initError(response);
            if (response != null) {
                DorrezoConfiguration.setInitResponseCode(response.getCode());
            }
            if (error != null) {
                this.state = 4;
                EventDispatcher.onInitFailed(error, response);
                return;
            }
            // Reached only when initError found no error, which this code relies on to mean a
            // response exists.
            final InitConfig initConfig = InitConfig.parse(new String(Gzip.unGZip(AesGcmUtils.decrypt(response.getResponse()))));
            Map<String, PlacementConfig> placements = initConfig.placements;
            // A config with no placements counts as failure 104, and the previous config is kept.
            if (placements == null || placements.size() == 0) {
                error = new DorrezoError(104, "No placements in config");
            }
            if (error != null) {
                this.state = 4;
                EventDispatcher.onInitFailed(error);
                return;
            }
            // config is written before the volatile state becomes 3, so a thread that reads state
            // 3 also sees this config.
            this.config = initConfig;
            this.state = 3;
            DorrezoConfiguration.setOkid(initConfig.okId);
            DorrezoConfiguration.setInit(true);
            DorrezoConfiguration.setSuDebug(initConfig.debug == 1);
            Set<String> events = initConfig.events;
            // Events are replaced only by a non-empty set; an empty or missing set keeps the
            // earlier events.
            if (events != null && !events.isEmpty()) {
                ConfigStore.events.clear();
                ConfigStore.events.addAll(events);
            }
            PostInitTasks.run();
            initSdk(application, initConfig);
            try {
                // Errors from the module call are caught here so the init still finishes; the
                // module gets the "mhu" value, or null when there is no mow config.
                DorrezoModuleManager.getInstance().invokeModuleFun("module_mow", "onSdkInitSuccess", new Object[]{initConfig.mowConfig != null ? initConfig.mowConfig.optString("mhu") : null});
            } catch (Throwable th) {
                DevLog.logW("\u02bb\u02bc\u02be\u02bf" + "Call Mow Module init failed: " + th.getMessage());
            }
            // Controllers are created in the background, and the launcher's controllers.get calls
            // depend on them.
            PlacementControllerManager.SingletonHolder.INSTANCE.initControllersAsync(initConfig.placements);
            PresentReceiver.registerReceiver(application);
            EventDispatcher.onInitSuccess();
        } catch (Exception e) {
            DevLog.logW("\u02bb\u02bc\u02be\u02bf" + " Internal Init Failed: ", e);
            // Any exception in the steps above ends with state 4 and failure 102.
            onInitError(e);
        }
    }

    public static boolean setResumeWaiting(SdkInitializer initializer, boolean waiting) {
        initializer.resumeWaiting = waiting;
        // Returns the value passed in, so the call can be used inside an expression.
        return waiting;
    }

    /**
     * Holder class, so the single instance is created on first access.
     */
    public static final class SingletonHolder {
        public static final SdkInitializer instance = new SdkInitializer();
    }
}
