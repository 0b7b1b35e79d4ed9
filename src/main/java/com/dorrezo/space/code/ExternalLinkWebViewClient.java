package com.dorrezo.space.code;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrezo.space.common.util.IntentUtils;

public class ExternalLinkWebViewClient extends WebViewClient {
    public final PlacementWebController controller;

    public ExternalLinkWebViewClient(PlacementWebController controller) {
        this.controller = controller;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
        boolean handled = false;
        String placementId = controller.placementId;
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if (scheme != null) {
            scheme = scheme.toLowerCase();
            // Local and script schemes are left to the WebView
            if (!(scheme.equals("about") || scheme.equals("file") || scheme.equals("blob") || scheme.equals("data") || scheme.equals("javascript") || scheme.equals("chrome"))) {
                boolean opened = false;
                boolean missingUrl = false;
                if ("nativebrowser".equals(scheme) || "nativewebview".equals(scheme)) {
                    try {
                        String targetUrl = uri.getQueryParameter("url");
                        if (TextUtils.isEmpty(targetUrl)) {
                            missingUrl = true;
                        } else {
                            if ("nativebrowser".equals(scheme)) {
                                IntentUtils.openBrowser(targetUrl);
                            } else {
                                PermissionSettings.openInApp(0, placementId, targetUrl);
                            }
                            opened = true;
                        }
                    } catch (Exception e) {
                        Log.w("\u02bb\u02bd\u02be\u02bf", "nativebrowser error", e);
                    }
                }
                if (opened) {
                    handled = true;
                } else if (!missingUrl) {
                    if (uri.getHost() != null && "play.google.com".equalsIgnoreCase(uri.getHost())) {
                        handled = true;
                        IntentUtils.openGooglePlay(uri);
                    } else if (!(scheme.equals("http") || scheme.equals("https"))) {
                        handled = true;
                        IntentUtils.openIntentByUri(uri);
                    }
                }
            }
        }
        if (handled) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        controller.onPageError(request, error);
        super.onReceivedError(view, request, error);
    }
}
