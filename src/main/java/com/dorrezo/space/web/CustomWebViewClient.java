/*
 * Decides which navigations stay in the WebView and which go to other apps. Internal schemes and
 * plain http or https pages load in place. nativebrowser and nativewebview links open their "url"
 * parameter in the external browser or in a new WebViewActivity. Google Play links go to the
 * store, and any other scheme is opened as an intent.
 */
package com.dorrezo.space.web;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrezo.space.common.util.IntentUtils;
import com.dorrezo.space.web.activity.WebViewActivity;

public class CustomWebViewClient extends WebViewClient {

    private static final String TAG = "CustomWebViewClient";

    private boolean processUrlLoading(Uri uri) {
        final String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        final String lowerScheme = scheme.toLowerCase();
        // about, file, blob, data, javascript and chrome schemes are left to the WebView
        if (lowerScheme.equals("about") || lowerScheme.equals("file") || lowerScheme.equals("blob")
                || lowerScheme.equals("data") || lowerScheme.equals("javascript") || lowerScheme.equals("chrome")) {
            return false;
        }
        if ("nativebrowser".equals(lowerScheme) || "nativewebview".equals(lowerScheme)) {
            try {
                String url = uri.getQueryParameter("url");
                // A missing or empty url parameter leaves the link to the WebView.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                if ("nativebrowser".equals(lowerScheme)) {
                    IntentUtils.openBrowser(url);
                } else {
                    IntentUtils.openWebView(WebViewActivity.class, url);
                }
                return true;
            } catch (Exception e) {
                Log.w(TAG, "nativebrowser error", e);
            }
        }
        // Matched by host for any scheme, so http and https Play links open in the store rather
        // than the page.
        if (uri.getHost() != null && "play.google.com".equalsIgnoreCase(uri.getHost())) {
            IntentUtils.openGooglePlay(uri);
            return true;
        }
        if ((lowerScheme.equals("http") || lowerScheme.equals("https"))) {
            return false;
        }
        // Any remaining scheme, such as intent: or tel:, is handed to the system.
        IntentUtils.openIntentByUri(uri);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // The super call only runs when processUrlLoading returns false, and the base
        // WebViewClient returns false too, so the WebView loads the URL itself.
        return processUrlLoading(uri) || super.shouldOverrideUrlLoading(view, request);
    }

}
