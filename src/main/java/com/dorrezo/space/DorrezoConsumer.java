package com.dorrezo.space;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Receives a page's call of a Js method added with {@link Dorrezo#addJsMethod}.
 */
public interface DorrezoConsumer {

    /**
     * Gets the calling page's WebView and the params it sent.
     */
    void accept(WebView webView, JSONObject params);
}
