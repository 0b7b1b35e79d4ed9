/*
 * Receives calls from page JavaScript as a JSON string and picks a handler by the "m" field inside
 * "data". The handler gets the controller, the data object and the "cb" callback name; an unknown
 * method name is answered through WebUtils.invokeFailed with that callback.
 */
package com.dorrezo.space.web;

import android.webkit.JavascriptInterface;

import com.dorrezo.space.common.util.log.DevLog;
import com.dorrezo.space.web.utils.WebUtils;

import org.json.JSONObject;

public class BaseJsBridge {

    private final BaseWebController mController;

    public BaseJsBridge(BaseWebController controller) {
        mController = controller;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void executeM(String params) {
        // Invoked on a WebView background thread; malformed JSON and handler exceptions are
        // swallowed silently. Example: {"data":{"m":"x"},"cb":"f"} looks up handler "x" and passes
        // it callback name "f".
        try {
            DevLog.logI("executeM params: " + params);
            JSONObject obj = new JSONObject(params);
            JSONObject data = obj.optJSONObject("data");
            String name = data == null ? "" : data.optString("m");
            String cb = obj.optString("cb");
            JsMethodHandler handler = JsMethods.getJsMethodHandler(name);
            if (handler != null) {
                handler.handle(mController, obj.optJSONObject("data"), cb);
            } else {
                WebUtils.invokeFailed(mController, cb);
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
