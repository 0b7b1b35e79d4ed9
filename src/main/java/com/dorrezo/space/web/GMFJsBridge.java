/*
 * Adds an adSdk method that page JavaScript can call; its body is empty, so the call has no
 * effect.
 */
package com.dorrezo.space.web;

import android.webkit.JavascriptInterface;

public class GMFJsBridge extends BaseJsBridge {

    public GMFJsBridge(BaseWebController controller) {
        super(controller);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void adSdk() {}

}
