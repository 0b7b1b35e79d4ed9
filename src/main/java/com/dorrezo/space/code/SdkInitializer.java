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
import com.dorrezo.space.common.util.A;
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

/**
 * State values: 1 idle, 2 initializing, 3 initialized, 4 failed.
 */
public class SdkInitializer {
    public InitConfig config;
    public boolean resumeWaiting = false;
    public volatile int state = 1;

    /**
     * Without a resumed Activity, init is deferred by setting resumeWaiting instead of failing;
     * the request is made later by whoever checks that flag.
     */
    public final void checkAndInit() {
        try {
            this.state = 2;
            if (TextUtils.isEmpty(DorrezoConfiguration.getHost())) {
                this.state = 4;
                EventDispatcher.onInitFailed(new DorrezoError(108, "Get init host error"));
                return;
            }
            Activity activity = ContextUtils.getActivity();
            DorrezoError dorrezoErrorResumedError = activity == null ? new DorrezoError(113, "No Activity") : null;
            if (dorrezoErrorResumedError != null) {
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

    /**
     * The refresh runs once after refreshInterval minutes; because it calls requestInit, which
     * calls initSdk again on success, it re-arms itself, giving a repeating refresh. Zero or
     * negative disables it.
     */
    public final void initSdk(Context context, InitConfig config) {
        DorrezoService.startServiceTask(context);
        OfferTaskReporter.reportTaskUsageListAsync(context);
        final int refreshInterval = config.refreshInterval;
        if (refreshInterval > 0) {
            ExecutorUtils.schedule(() -> {
                DevLog.logD("\u02bb\u02bc\u02be\u02bf" + " InitManager ReInit SDK");
                SdkInitializer.this.state = 2;
                SdkInitializer.this.requestInit();
            }, refreshInterval, TimeUnit.MINUTES);
        }
    }

    public final void onInitError(Exception exc) {
        this.state = 4;
        EventDispatcher.onInitFailed(new DorrezoError(102, "Init occurs exception " + ((Object) exc.getMessage())));
    }

    /**
     * Request body is the common params JSON, UTF-8 encoded, gzipped, then AES-GCM encrypted; the
     * response is decoded in the reverse order.
     */
    public final void requestInit() {
        DorrezoError dorrezoErrorCheckInitError;
        try {
            final Application application = ContextUtils.getApplication();
            String str = DorrezoConfiguration.getHost().concat("/init");
            Map<String, String> hashMapCommonHeaders = ApiRequests.commonHeaders();
            String string = ApiRequests.buildCommonParams().toString();
            HttpResponse httpResponsePost = BaseRequest.post(str, hashMapCommonHeaders, A.encrypt(Gzip.inGZip(string.getBytes(DorrezoBaseConstants.UTF_8))));
            dorrezoErrorCheckInitError = DorrezoErrors.initError(httpResponsePost);
            // The response code is stored even when the response counts as an error.
            if (httpResponsePost != null) {
                DorrezoConfiguration.setInitResponseCode(httpResponsePost.getCode());
            }
            if (dorrezoErrorCheckInitError != null) {
                this.state = 4;
                EventDispatcher.onInitFailed(dorrezoErrorCheckInitError, httpResponsePost);
                return;
            }
            // Reached only when initError found no error, so the response is assumed non-null
            // here.
            final InitConfig initConfigParse = InitConfig.parse(new String(Gzip.unGZip(A.decrypt(httpResponsePost.getResponse()))));
            Map<String, PlacementConfig> map = initConfigParse.placements;
            // A config without placements is a failure (104) and never replaces the previous
            // config.
            if (map == null || map.size() == 0) {
                dorrezoErrorCheckInitError = new DorrezoError(104, "No placements in config");
            }
            if (dorrezoErrorCheckInitError != null) {
                this.state = 4;
                EventDispatcher.onInitFailed(dorrezoErrorCheckInitError);
                return;
            }
            // config is published and state set to 3 before the follow-up tasks, so later failures
            // below go to onInitError with state 4 while config stays set.
            this.config = initConfigParse;
            this.state = 3;
            DorrezoConfiguration.setOkid(initConfigParse.okId);
            DorrezoConfiguration.setInit(true);
            DorrezoConfiguration.setSuDebug(initConfigParse.duration == 1);
            Set<String> strings = initConfigParse.events;
            Set<String> set = ConfigStore.events;
            // An empty or missing event set keeps the previously stored events instead of clearing
            // them.
            if (strings != null && !strings.isEmpty()) {
                ConfigStore.events.clear();
                ConfigStore.events.addAll(strings);
            }
            PostInitTasks.run();
            initSdk(application, initConfigParse);
            try {
                // A failure in the optional module is caught separately so it cannot fail init.
                DorrezoModuleManager.getInstance().invokeModuleFun("module_mow", "onSdkInitSuccess", new Object[]{initConfigParse.mowConfig != null ? initConfigParse.mowConfig.optString("mhu") : null});
            } catch (Throwable th) {
                DevLog.logW("\u02bb\u02bc\u02be\u02bf" + "Call Mow Module init failed: " + th.getMessage());
            }
            WebControllerManager2.SingletonHolder.INSTANCE.initControllersAsync(initConfigParse.placements);
            PresentReceiver.registerReceiver(application);
            EventDispatcher.onInitSuccess();
        } catch (Exception e) {
            DevLog.logW("\u02bb\u02bc\u02be\u02bf" + " Internal Init Failed: ", e);
            onInitError(e);
        }
    }

    /**
     * Returns the value set, so callers can use it inline.
     */
    public static boolean setResumeWaiting(SdkInitializer initializer, boolean z) {
        initializer.resumeWaiting = z;
        return z;
    }

    public static final class SingletonHolder {
        public static final SdkInitializer instance = new SdkInitializer();
    }
}
