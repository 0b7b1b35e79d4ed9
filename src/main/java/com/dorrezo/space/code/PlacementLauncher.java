/*
 * Opens a placement either as a web activity or as a fragment. Both paths first check that the id
 * resolves to a config of the requested type, then fire the click-url track in the background, and
 * then check the show cap. When the placement is allowed, they record the show and store the URL
 * on the placement's controller; any error goes out through EventDispatcher. The single enum
 * instance also holds per-placement loading flags.
 */
package com.dorrezo.space.code;

import android.content.Intent;
import android.text.TextUtils;

import com.dorrezo.space.DorrezoError;
import com.dorrezo.space.common.util.ExecutorUtils;
import com.dorrezo.space.common.util.IOUtils;
import com.dorrezo.space.common.util.IntentUtils;
import com.dorrezo.space.common.util.http.BaseRequest;
import com.dorrezo.space.common.util.log.DevLog;
import com.dorrezo.space.component.DorrezoWebActivity;
import com.dorrezo.space.component.DorrezoWebFragment;
import com.dorrezo.space.web.utils.WebUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public enum PlacementLauncher {
    Singleton;

    /**
     * Keyed by placement id. setLoading reuses an existing AtomicBoolean, so references already
     * handed out see the new value.
     */
    public final Map<String, AtomicBoolean> loadingFlags = new HashMap<>();

    public void setLoading(String placementId, boolean loading) {
        AtomicBoolean atomicBoolean = this.loadingFlags.get(placementId);
        if (atomicBoolean == null) {
            atomicBoolean = new AtomicBoolean(false);
        }
        atomicBoolean.set(loading);
        this.loadingFlags.put(placementId, atomicBoolean);
    }

    public final void reportTrackAsync(final PlacementConfig placementConfig) {
        // Runs the track request on the executor so the caller's thread never waits on the
        // network.
        ExecutorUtils.execute(
                () -> PlacementLauncher.reportTrack(placementConfig));
    }

    public final void openActivity(String placementId, final String url, final int type) {
        PlacementConfig placementConfig = (TextUtils.isEmpty(placementId) || SdkInitializer.SingletonHolder.instance.config == null || SdkInitializer.SingletonHolder.instance.config.placements == null) ? null : SdkInitializer.SingletonHolder.instance.config.placements.get(placementId);
        // Error 112 when the placement id is empty, init has no config or the id is unknown; error
        // 111 when the placement's type differs from the requested type.
        DorrezoError dorrezoError = placementConfig == null ? new DorrezoError(112, String.format("Get Placement %1s Empty", placementId)) : placementConfig.placementType != type ? new DorrezoError(111, String.format("This placement %1s is missing match the specified type", placementId)) : null;
        if (dorrezoError == null) {
            // The track fires before the cap check, so capped attempts are reported as well.
            reportTrackAsync(placementConfig);
            if (CapHelper.isCapped(placementConfig)) {
                dorrezoError = DorrezoErrors.showError(placementId, type);
            } else {
                // The show is counted before the activity is launched.
                CapHelper.recordShow(placementConfig);
                Intent intent = IntentUtils.buildIntent(DorrezoWebActivity.class);
                // Only the placement id travels in the intent; the URL reaches the page through
                // the controller's lastUrl.
                intent.putExtra("PlacementId", placementConfig.placementId);
                IntentUtils.openIntent(intent);
                // Expects initControllersAsync to have already created a controller for this id.
                PlacementControllerManager.SingletonHolder.INSTANCE.controllers.get(placementId).lastUrl = url;
            }
        }
        if (dorrezoError != null) {
            EventDispatcher.dispatchError(placementId, type, dorrezoError);
        }
    }

    public final DorrezoWebFragment openFragment(String placementId, String url, final int type) {
        PlacementConfig placementConfig = (TextUtils.isEmpty(placementId) || SdkInitializer.SingletonHolder.instance.config == null || SdkInitializer.SingletonHolder.instance.config.placements == null) ? null : SdkInitializer.SingletonHolder.instance.config.placements.get(placementId);
        // Same lookup and type check as openActivity, with the same error codes.
        DorrezoError dorrezoError = placementConfig == null ? new DorrezoError(112, String.format("Get Placement %1s Empty", placementId)) : placementConfig.placementType != type ? new DorrezoError(111, String.format("This placement %1s is missing match the specified type", placementId)) : null;
        DorrezoWebFragment fragment = null;
        if (dorrezoError == null) {
            reportTrackAsync(placementConfig);
            if (CapHelper.isCapped(placementConfig)) {
                dorrezoError = DorrezoErrors.showError(placementId, type);
            } else {
                CapHelper.recordShow(placementConfig);
                PlacementControllerManager.SingletonHolder.INSTANCE.controllers.get(placementId).lastUrl = url;
                // The fragment is created only on the allowed path, so the method returns null
                // whenever an error was dispatched.
                fragment = DorrezoWebFragment.newInstance(placementId);
            }
        }
        if (dorrezoError != null) {
            EventDispatcher.dispatchError(placementId, type, dorrezoError);
        }
        if (fragment != null) {
            PlacementWebController placementWebController = PlacementControllerManager.SingletonHolder.INSTANCE.controllers.get(placementId);
            // If the page's script has loaded, the "app.fragment" event is reported now; otherwise
            // fragmentReported records that it is still pending.
            if (placementWebController.isJsLoaded) {
                WebUtils.reportWvEvent(placementWebController, "app.fragment");
            } else {
                placementWebController.fragmentReported.set(true);
            }
        }
        return fragment;
    }

    /**
     * Sends a GET to the placement's clickUrl and reads only the status code; any exception,
     * including a null config, is logged and swallowed.
     */
    public static void reportTrack(PlacementConfig placementConfig) {
        try {
            HttpURLConnection connection = null;
            try {
                connection = BaseRequest.openConWithProxy(placementConfig.clickUrl);
                connection.setRequestMethod("GET");
                // Reading the status code makes the request go out; the response body is never
                // read.
                connection.getResponseCode();
            } finally {
                IOUtils.close(connection);
            }
        } catch (Exception error) {
            DevLog.logW("Core reportTrack placement error :", error);
        }
    }
}
