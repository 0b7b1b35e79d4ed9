/*
 * Owns one BaseWebView and tracks its JavaScript-loaded flag, lifecycle status and close-button
 * visibility. Page scripts reach it through a bridge registered as "sdk". dataLoaded and close
 * forward to the host's BaseJsCallback, and setCloseVisible also forwards when that host
 * implements CloseVisibilityCallback. Back, pause and resume events are reported to the page only
 * after setJsLoaded(true).
 */
package com.dorrezo.space.web;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.dorrezo.space.code.CloseVisibilityCallback;
import com.dorrezo.space.web.utils.WebUtils;

public class BaseWebController {

    /**
     * Gates onBackPressed, onPause and onResume; while false they return without doing anything.
     */
    public boolean isJsLoaded = false;
    public final BaseWebView mWebView;
    public String mUrl;
    /**
     * Starts INVISIBLE and is set to PAUSE, RESUME or DESTROY by the methods below.
     */
    public ControllerStatus mStatus = ControllerStatus.INVISIBLE;
    private BaseJsCallback mJsCallback;
    private boolean isCloseBtnVisible = true;

    public BaseWebController(Context context) {
        mWebView = new BaseWebView(context);
    }

    public void addJavascriptInterface(BaseJsBridge bridge) {
        // Exposes the bridge's @JavascriptInterface methods to page scripts as the global object
        // sdk.
        mWebView.addJavascriptInterface(bridge, "sdk");
    }

    public void close() {
        if (mJsCallback != null) {
            mJsCallback.close();
        }
    }

    public void dataLoaded() {
        if (mJsCallback != null) {
            mJsCallback.ready();
        }
    }

    public void destroy() {
        // The status is set first, then both clients are detached before the view itself is
        // destroyed.
        mStatus = ControllerStatus.DESTROY;
        mWebView.setWebViewClient(null);
        mWebView.setWebChromeClient(null);
        mWebView.destroy();
    }

    public BaseWebView getWebView() {
        return mWebView;
    }

    public boolean isCloseVisible() {
        return isCloseBtnVisible;
    }

    public void loadUrl(String url) {
        mUrl = url;
        mWebView.loadUrl(url);
    }

    public void onBackPressed() {
        if (!isJsLoaded) {
            return;  // 如果js还没有load好，不处理事件
        }
        // The page is only told about the back press; whether the activity actually goes back is
        // decided by the host.
        WebUtils.reportWvEvent(this, "wv.onBackPress");
    }

    public void onPause(Activity activity) {
        if (!isJsLoaded) {
            return;  // 如果js还没有load好，不处理事件
        }
        mStatus = ControllerStatus.PAUSE;
        WebUtils.reportWvEvent(this, "wv.pause");
    }

    public void onResume(Activity activity) {
        if (!isJsLoaded) {
            return;  // 如果js还没有load好，不处理事件
        }
        mStatus = ControllerStatus.RESUME;
        WebUtils.reportWvEvent(this, "wv.resume");
    }

    public void setCloseVisible(boolean visible) {
        // The flag is stored even with no callback set, so a later isCloseVisible poll still sees
        // it.
        isCloseBtnVisible = visible;
        if (mJsCallback instanceof CloseVisibilityCallback) {
            ((CloseVisibilityCallback) mJsCallback).setCloseVisible(visible);
        }
    }

    public void setJsCallback(BaseJsCallback jsCallback) {
        mJsCallback = jsCallback;
    }

    public void setJsLoaded(boolean jsLoaded) {
        isJsLoaded = jsLoaded;
    }

    public void setWebChromeClient(WebChromeClient client) {
        mWebView.setWebChromeClient(client);
    }

    public void setWebViewClient(WebViewClient client) {
        mWebView.setWebViewClient(client);
    }

}
