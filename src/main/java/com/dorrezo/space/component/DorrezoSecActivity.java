package com.dorrezo.space.component;

import com.dorrezo.space.code.UrlWebPageDelegate;
import com.dorrezo.space.code.WebPageDelegate;

/**
 * Shows a url, or a sub-webview of a page, inside the SDK.
 */
public class DorrezoSecActivity extends DorrezoWebActivity {

    @Override
    protected WebPageDelegate createDelegate() {
        // Replaces the parent's OpenStateCallback, so onDestroy only clears the container for this
        // activity.
        return new UrlWebPageDelegate(this, false);
    }
}
