/*
 * Binds the names that page script uses to static WebJsApi handlers through
 * JsMethods.addJsMethodHandler, one registration per line. A script name often differs from its
 * handler's name, for example "getConfigs" runs WebJsApi::getSpValues, so look up the string here
 * before renaming either side. Registration happens only when registerJsMethods runs.
 */
package com.dorrezo.space.code;

import com.dorrezo.space.web.JsMethods;

public class JsMethodRegistry {
    public static void registerJsMethods() {
        JsMethods.addJsMethodHandler("getBasicFields", WebJsApi::getDeviceInfo);
        JsMethods.addJsMethodHandler("getPlacement", WebJsApi::getPlacementJsString);
        JsMethods.addJsMethodHandler("getOfferWallPid", WebJsApi::getOfferWallPlacementId);
        // "pushEvent" and "onUserInteraction" are separate names bound to different handlers,
        // pushEvent and reportEvent.
        JsMethods.addJsMethodHandler("pushEvent", WebJsApi::pushEvent);
        JsMethods.addJsMethodHandler("setCloseVisible", WebJsApi::setCloseVisible);
        JsMethods.addJsMethodHandler("isResumed", WebJsApi::isResumed);
        JsMethods.addJsMethodHandler("close", WebJsApi::closeController);
        JsMethods.addJsMethodHandler("openWebview", WebJsApi::openWebView);
        JsMethods.addJsMethodHandler("openInteractive", WebJsApi::openWebActivity);
        JsMethods.addJsMethodHandler("pagerError", WebJsApi::markPagerError);
        JsMethods.addJsMethodHandler("getInstalledApp", WebJsApi::getInstalledAppsInfo);
        JsMethods.addJsMethodHandler("getConfigs", WebJsApi::getSpValues);
        // "setConfigs" and "setSPConfig" both write preferences, but through different handlers,
        // so a change to one does not affect the other.
        JsMethods.addJsMethodHandler("setConfigs", WebJsApi::saveSharedPreferencesFromWebView);
        JsMethods.addJsMethodHandler("getHostApp", WebJsApi::getAppInfo);
        JsMethods.addJsMethodHandler("checkPermissions", WebJsApi::getMissingPermissions);
        JsMethods.addJsMethodHandler("grantPermission", WebJsApi::requestPermission);
        JsMethods.addJsMethodHandler("onOwTaskCreated", WebJsApi::saveOfferTaskAsync);
        JsMethods.addJsMethodHandler("getAppUsage", WebJsApi::getAppUsageSeconds);
        JsMethods.addJsMethodHandler("openPermissionSettings", WebJsApi::openPermissionManager);
        JsMethods.addJsMethodHandler("onUserInteraction", WebJsApi::reportEvent);
        JsMethods.addJsMethodHandler("sendRequest", WebJsApi::sendHttpRequestAsync);
        JsMethods.addJsMethodHandler("saveFiles", WebJsApi::saveFiles);
        JsMethods.addJsMethodHandler("hasMethod", WebJsApi::hasJsMethod);
        JsMethods.addJsMethodHandler("openMarket", WebJsApi::openMarket);
        JsMethods.addJsMethodHandler("share", WebJsApi::shareContent);
        JsMethods.addJsMethodHandler("setSPConfig", WebJsApi::saveSharedPreferences);
        JsMethods.addJsMethodHandler("isDebug", WebJsApi::isDevDebugEnabled);
        // "loadWebView" and "showWebView" are bound separately, to loadWebView and
        // openSecActivity.
        JsMethods.addJsMethodHandler("loadWebView", WebJsApi::loadWebView);
        JsMethods.addJsMethodHandler("showWebView", WebJsApi::openSecActivity);
        JsMethods.addJsMethodHandler("vibrate", WebJsApi::vibrate);
        JsMethods.addJsMethodHandler("cancelVibrate", WebJsApi::cancelVibrate);
        // The shake and vibrate handlers come in pairs, so a page can undo each registration or
        // vibration with its counterpart name.
        JsMethods.addJsMethodHandler("registerShakeListener", WebJsApi::registerShakeListener);
        JsMethods.addJsMethodHandler("unregisterShakeListener", WebJsApi::unregisterShakeListener);
        JsMethods.addJsMethodHandler("getExtras", WebJsApi::getCachedValue);

    }
}
