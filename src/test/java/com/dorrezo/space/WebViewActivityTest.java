package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dorrezo.example.Host;
import com.dorrezo.space.unity.Bridge;
import com.dorrezo.space.web.BaseJsBridge;
import com.dorrezo.space.web.activity.WebViewActivity;
import com.dorrezo.space.web.view.CloseButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Fails early unless the WebView activity is on top, so later steps never act on another
     * activity.
     */
    private static Activity open(Host host, String url) throws Exception {
        Bridge.openWebView(url);
        host.settle();
        assertTrue(host.top() instanceof WebViewActivity);
        return host.top();
    }

    /**
     * Calls the object registered as "sdk" directly, the way the page's script would. param is
     * inserted raw, so it must be JSON text such as "null".
     */
    private static void page(Activity activity, String m, String param) {
        WebView page = TestHosts.find(activity.getWindow().getDecorView(), WebView.class);
        ((BaseJsBridge) shadowOf(page).getJavascriptInterface("sdk")).executeM("{\"data\":{\"m\":\"" + m + "\",\"param\":" + param + "},\"cb\":\"cb\"}");
    }

    @Test
    public void webPageShowsItsCloseButtonAfterFiveSecondsWhenThePageAllowsIt() throws Exception {
        Host host = TestHosts.initialized();

        Activity activity = open(host, "https://example.test/news");
        WebView page = TestHosts.find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals("https://example.test/news", shadowOf(page).getLastLoadedUrl());
        CloseButton close = TestHosts.find(activity.getWindow().getDecorView(), CloseButton.class);
        // The page forbids the close button, so even after five seconds it stays gone and back
        // leaves the activity open.
        page(activity, "setCloseVisible", "false");
        // Five seconds is when the button would appear if the page allowed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, close.getVisibility());
        host.back();
        host.settle();
        assertFalse(activity.isFinishing());

        // Allowing it shows the button, and back then finishes the activity.
        page(activity, "setCloseVisible", "true");
        host.settle();
        assertEquals(View.VISIBLE, close.getVisibility());
        host.back();
        host.settle();
        assertTrue(activity.isDestroyed());

        // The page's own close call finishes it.
        Activity second = open(host, "https://example.test/more");
        // close takes no parameter; "null" keeps the message valid JSON.
        page(second, "close", "null");
        host.settle();
        assertTrue(second.isDestroyed());
    }
}
