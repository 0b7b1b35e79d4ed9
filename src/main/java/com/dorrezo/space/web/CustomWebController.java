/*
 * Builds a ready controller: a BaseJsBridge pointing back at it, the host callback, the bridge
 * registered as "sdk" and CustomWebViewClient for link routing.
 */
package com.dorrezo.space.web;

import android.content.Context;

public class CustomWebController extends BaseWebController {

    public CustomWebController(Context context, BaseJsCallback cb) {
        super(context);
        BaseJsBridge bridge = new BaseJsBridge(this);
        setJsCallback(cb);
        addJavascriptInterface(bridge);
        getWebView().setWebViewClient(new CustomWebViewClient());
    }

}
