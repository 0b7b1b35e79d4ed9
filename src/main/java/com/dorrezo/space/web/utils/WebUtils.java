/*
 * Runs JavaScript in a WebView on the UI thread and builds a native-to-page callback protocol on
 * top of it. Callbacks are sent as a call of the form callbackId(json). The JSON carries code 0
 * plus data on success, or code -1 on failure. Page events go to sdk.onMessage instead. Each
 * BaseWebController overload unwraps its WebView and delegates to the WebView version.
 */
package com.dorrezo.space.web.utils;

import android.text.TextUtils;
import android.webkit.WebView;

import com.dorrezo.space.common.util.ThreadUtils;
import com.dorrezo.space.common.util.log.DevLog;
import com.dorrezo.space.web.BaseWebController;

import org.json.JSONObject;

public class WebUtils {

    private static final String TAG = WebUtils.class.getSimpleName();

    private WebUtils() {

    }

    /**
     * The class lock is held only while posting. The script runs later on the UI thread through
     * ThreadUtils and its result is discarded, so callers get no completion signal.
     */
    public static synchronized void evaluateJavascript(WebView webView, String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> {
            webView.evaluateJavascript(script, null);
        });
    }

    public static synchronized void evaluateJavascript(BaseWebController webController, String script) {
        if (webController == null || webController.getWebView() == null || TextUtils.isEmpty(script)) {
            return;
        }

        evaluateJavascript(webController.getWebView(), script);
    }

    public static void invokeFailed(WebView wv, String callbackId) {
        if (TextUtils.isEmpty(callbackId)) {
            DevLog.logI(TAG + " invokeJSCallback -- no callbackId provided");
            return;
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("code", -1);
            // For callbackId "cb1" this evaluates cb1({"code":-1}); a null WebView only produces
            // the warning log in invokeJSCallback.
            invokeJSCallback(wv, callbackId, ret.toString());
        } catch (Exception ex) {
            DevLog.logW(TAG + " Exception in callback to JS: " + ex);
        }
    }

    public static void invokeFailed(BaseWebController controller, String callbackId) {
        if (controller == null) {
            return;
        }

        invokeFailed(controller.getWebView(), callbackId);
    }

    /**
     * The script is built by plain text substitution, so callbackId must name a function reachable
     * from page scope and jsonParam must already be valid JSON text.
     */
    public static void invokeJSCallback(WebView wv, String callbackId, String jsonParam) {
        String js = String.format("%s(%s)", callbackId, jsonParam);
        if (wv != null) {
            evaluateJavascript(wv, js);
        } else {
            DevLog.logW(TAG + " No available WebView to execute js");
        }
    }

    public static void invokeSuccess(WebView wv, String callbackId, Object jsonObj) {
        if (TextUtils.isEmpty(callbackId)) {
            DevLog.logI(TAG + " invokeJSCallback -- no callbackId provided");
            return;
        }

        try {
            JSONObject ret = new JSONObject();
            ret.put("code", 0);
            // Android's JSONObject removes the key when the value is null, so a null jsonObj makes
            // the page receive only {"code":0}.
            ret.put("data", jsonObj);
            invokeJSCallback(wv, callbackId, ret.toString());
        } catch (Exception ex) {
            DevLog.logW(TAG + " Exception in callback to JS: " + ex);
        }
    }

    public static void invokeSuccess(BaseWebController controller, String callbackId, Object jsonObj) {
        if (controller == null) {
            return;
        }

        invokeSuccess(controller.getWebView(), callbackId, jsonObj);
    }

    public static void reportWvEvent(BaseWebController controller, String event) {
        DevLog.logI(TAG + " reportWvEvent: " + event);
        if (controller == null) {
            return;
        }

        // The %1s only sets a minimum width of one, so the event is inserted unchanged: "loaded"
        // yields sdk.onMessage({ type: "loaded"}).
        final String script = String.format("sdk.onMessage({ type: \"%1s\"})", event);
        evaluateJavascript(controller.getWebView(), script);
    }
}
