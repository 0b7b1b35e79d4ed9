/*
 * Specializes WebPageDelegate for a placement screen that borrows its WebView controller from
 * PlacementControllerManager instead of building one. createWebSession attaches the cached
 * controller for placementId and marks it unreleased. reloadPage decides whether the preloaded
 * page can be shown as it is or must load again, and releaseController detaches and releases the
 * controller. showError and onSessionBound clear or set the launcher's loading flag and report
 * open failure or success through EventDispatcher, choosing the event by placementType.
 */
package com.dorrezo.space.code;

import android.app.Activity;
import android.text.TextUtils;

import com.dorrezo.space.DorrezoError;
import com.dorrezo.space.common.util.log.DevLog;
import com.dorrezo.space.common.util.log.SLog;

import java.util.Map;

public class OpenStateCallback extends WebPageDelegate {

    public OpenStateCallback(Activity activity, boolean keepActivity) {
        super(activity, keepActivity);
    }

    /**
     * 预加载页面 接口的回调处理
     *
     * @param isUserRefresh: 是否为手工刷新
     */
    @Override
    public void reloadPage(boolean isUserRefresh) {
        // The placement config is looked up in the initializer's global config; a blank id, a
        // missing config or map, or an unknown id ends the method without any reload.
        String id = placementId;
        InitConfig sdkConfig;
        Map<String, PlacementConfig> placements;
        PlacementConfig placementConfig;
        if (!TextUtils.isEmpty(id)
                && (sdkConfig = SdkInitializer.SingletonHolder.instance.config) != null
                && (placements = sdkConfig.placements) != null) {
            placementConfig = placements.get(id);
        } else {
            placementConfig = null;
        }
        if (placementConfig == null) {
            return;
        }
    
        // Reloads when the user asks, after a page error, when preload is 0, or when the WebView
        // shows a blank page; otherwise the preloaded page is kept.
        if (isUserRefresh
                || webSession.isPagerError()
                || placementConfig.preload == 0
                || TextUtils.equals(webSession.getWebView().getUrl(), "about:blank")) {
            // 手动加载
            webSession.reload(false);
        }
    }

    /**
     * 移除当前界面的WebView
     */
    public void releaseController() {
        // Clearing callback before release() detaches this delegate, so later controller calls
        // such as close or setCloseVisible no longer cast back to it.
        container.removeAllViews();
        closeButton = null;
        container = null;
        if (webSession != null) {
            webSession.callback = null;
            webSession.release();
            webSession = null;
        }
    }

    /**
     * 创建WebSession
     */
    @Override
    public void createWebSession() {
        // Returns null when the manager has no controller for this id; webSession then stays null
        // and nothing else is changed.
        this.webSession = PlacementControllerManager.SingletonHolder.INSTANCE
                .getController(placementId);
        if (webSession != null) {
            webSession.callback = this;
            // Cleared so that a controller released by an earlier screen runs its release work
            // again when this screen ends, since release() returns early while the flag is true.
            webSession.released.set(false);
        }
    }

    /**
     * 广告加载失败的处理
     *
     * @param error 错误信息
     */
    @Override
    public void showError(String error) {
        String placementId = this.placementId;
        final int placementType = this.placementType;
        SLog.logW("callbackOpenFailed error: " + error + ", pid: " + placementId);
        // The loading flag is cleared on failure; onSessionBound sets it to true.
        PlacementLauncher.Singleton.setLoading(placementId, false);
        // Type 0 maps to interactive (code 302), 1 to offer wall (402) and 2 to GSpace (602); any
        // other type is only logged. For example, error "timeout" on type 0 gives the message
        // "Interactive timeout show failed ".
        if (placementType == 0) {
            EventDispatcher.onInteractiveOpenFailed(placementId,
                    new DorrezoError(302,
                            String.format("Interactive %1s show failed ", error)));
        } else if (placementType == 1) {
            EventDispatcher.onOfferWallOpenFailed(placementId,
                    new DorrezoError(
                            402,
                            String.format("OfferWall %1s show failed ", error)));
        } else if (placementType == 2) {
            EventDispatcher.onGSpaceOpenFailed(placementId,
                    new DorrezoError(602,
                            String.format("GSpace %1s show failed ", error)));
        }
    }

    @Override
    public void onSessionBound() {
        String placementId = this.placementId;
        final int placementType = this.placementType;
        SLog.logD("callbackOpened pid = " + placementId);
        PlacementLauncher.Singleton.setLoading(placementId, true);
        // The loading flag is set even for a null id, but the open event and the timing log are
        // sent only when an id is present.
        if (placementId != null) {
            if (placementType == 0) {
                EventDispatcher.onInteractiveOpen(placementId);
            } else if (placementType == 1) {
                EventDispatcher.onOfferWallOpen(placementId);
            } else if (placementType == 2) {
                EventDispatcher.onGSpaceOpen(placementId);
            }
            DevLog.logD("\u02bd\u02bf onActivityOpen: " + placementId + ", " + System.currentTimeMillis());
        }
    }
}
