/*
 * Static handlers that act on a BaseWebController or open another screen, driven by a parsed JSON
 * message and a callback id. Each performs one action and then answers through
 * WebUtils.invokeSuccess or invokeFailed with the same callback id, so the caller's pending
 * callback always gets a reply. Most of them read their single argument from the "param" key.
 */
package com.dorrezo.space.code;

import android.content.Intent;
import android.text.TextUtils;

import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.IntentUtils;
import com.dorrezo.space.web.BaseWebController;
import com.dorrezo.space.web.activity.WebViewActivity;
import com.dorrezo.space.web.utils.WebUtils;

import org.json.JSONObject;

public class JsActionHandlers {

    public static void markLoaded(BaseWebController controller, JSONObject jsonObject, String callbackId) {
        controller.setJsLoaded(true);
        WebUtils.invokeSuccess(controller, callbackId, null);
    }

    public static void setCloseVisible(BaseWebController controller, JSONObject jsonObject, String callbackId) {
        // optBoolean yields false when "param" is missing, so a message without it hides the close
        // button.
        controller.setCloseVisible(jsonObject.optBoolean("param"));
        WebUtils.invokeSuccess(controller, callbackId, null);
    }

    public static void close(BaseWebController controller, JSONObject jsonObject, String callbackId) {
        controller.close();
        WebUtils.invokeSuccess(controller, callbackId, null);
    }

    public static void openBrowser(BaseWebController controller, JSONObject jsonObject, String callbackId) {
        // optString yields an empty string for a missing key, which the check below turns into a
        // failure reply.
        String url = jsonObject.optString("param");
        if (TextUtils.isEmpty(url)) {
            WebUtils.invokeFailed(controller, callbackId);
            return;
        }

        IntentUtils.openBrowser(url);

        WebUtils.invokeSuccess(controller, callbackId, null);
    }

    public static void dataLoaded(BaseWebController controller, JSONObject jsonObject, String callbackId) {
        controller.dataLoaded();
        WebUtils.invokeSuccess(controller, callbackId, null);
    }

    public static void openWebView(BaseWebController controller, JSONObject jsonObject, String callbackId) {
        // Unlike openBrowser and openApp, the url is passed on without an emptiness check and
        // success is reported.
        String url = jsonObject.optString("param");
        IntentUtils.openWebView(WebViewActivity.class, url);
        WebUtils.invokeSuccess(controller, callbackId, null);
    }

    public static void openApp(BaseWebController controller, JSONObject jsonObject, String callbackId) {
        String pkg = jsonObject.optString("param");
        if (TextUtils.isEmpty(pkg)) {
            WebUtils.invokeFailed(controller, callbackId);
            return;
        }

        // A null intent, meaning no launch intent was found for the package, is answered as a
        // failure.
        Intent intent = IntentUtils.getAppOpenIntentByPackageName(ContextUtils.getApplication(), pkg);
        if (intent == null) {
            WebUtils.invokeFailed(controller, callbackId);
        } else {
            try {
                ContextUtils.getApplication().startActivity(intent);
                WebUtils.invokeSuccess(controller, callbackId, null);
            } catch (Throwable e) {
                WebUtils.invokeFailed(controller, callbackId);
            }
        }
    }
}
