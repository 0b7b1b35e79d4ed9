package com.dorrezo.space;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dorrezo.example.Host;
import com.dorrezo.space.code.PlacementWebController;
import com.dorrezo.space.unity.Bridge;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class LoadFailureTest {

    /** The WebView reports that its main page failed to load. */
    static void failMainPage(PlacementWebController controller) {
        WebView webView = controller.getWebView();
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(controller.mUrl); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, error);
    }

    /**
     * Finds the failure view by its text and returns the text's parent, which takes the tap.
     * Returns null when the view is not shown.
     */
    static View loadingFailedView(Host host) {
        View content = host.top().findViewById(android.R.id.content);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        content.findViewsWithText(found, "Loading failed. Tap to reload.", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    @Test
    public void failedPagesShowTheFailureRetryAndRefreshWhenTheNetworkReturns() throws Exception {
        Host host = TestHosts.initialized();

        // An open page that fails shows the loading-failed view; a tap reloads.
        Bridge.openInteractive("1001");
        host.settle();
        failMainPage(host.page("1001"));
        host.settle();
        assertTrue(host.page("1001").isPagerError());
        View failed = loadingFailedView(host);
        assertNotNull(failed);
        failed.performClick();
        host.settle();
        assertFalse(host.page("1001").isPagerError());
        // The failure view goes away once the page reports loaded.
        TestHosts.call(host, "1001", "loaded", null);
        assertNull(loadingFailedView(host));

        // A preloaded page retries by itself 3 times, 5, 10 and 15 seconds after each failure.
        PlacementWebController preloaded = host.page("1002");
        // Each wait matches that retry's delay of 5 × retry seconds. The reload clears the error
        // flag.
        for (int retry = 1; retry <= 3; retry++) {
            failMainPage(preloaded);
            assertTrue(preloaded.isPagerError());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5L * retry));
            assertFalse(preloaded.isPagerError());
        }
        // A fourth failure is not retried, so the page is still in error 60 seconds later.
        failMainPage(preloaded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(preloaded.isPagerError());

        // When the network comes back, the failed page is refreshed.
        ConnectivityManager connectivity = host.app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertFalse(preloaded.isPagerError());
    }
}
