package com.dorrezo.space.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrezo.example.Host;
import com.dorrezo.space.TestHosts;
import com.dorrezo.space.Usage;
import com.dorrezo.space.component.DorrezoSecActivity;
import com.dorrezo.space.component.DorrezoWebActivity;
import com.dorrezo.space.web.CustomWebViewClient;
import com.dorrezo.space.web.activity.WebViewActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeavingThePageTest {

    /**
     * Most recent intent the host recorded going outside the app. With nothing recorded, the index
     * is -1 and the call fails.
     */
    private static Intent lastOther(Host host) {
        return host.otherIntents.get(host.otherIntents.size() - 1);
    }

    /**
     * Hands the client a tapped, main-frame GET link that is not a redirect. True means the client
     * took the link, so the WebView does not load it.
     */
    private static boolean follow(WebViewClient client, WebView view, String url) {
        return client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    @Test
    public void pageLeavesForStoresBrowsersAppsAndWebViews() throws Exception {
        Host host = TestHosts.initialized();
        // Bridge answers are wrapped in the callback named cb. Code 0 means success and -1 means
        // failure.
        String ok = "cb({\"code\":0})";
        String failed = "cb({\"code\":-1})";

        // Without a store app, nothing takes the market link.
        shadowOf(host.app).checkActivities(true);
        // With checkActivities on, an intent that resolves to no activity throws on launch.
        // openMarket still answers code 0 and reports the miss as data false.
        assertEquals("cb({\"code\":0,\"data\":false})", TestHosts.call(host, "1002", "openMarket", "{\"appId\":\"com.game.x\"}"));
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(store);
        // An implicit launch only matches filters that carry CATEGORY_DEFAULT, so the store needs
        // VIEW, market: and that category.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(store, market);
        assertEquals("cb({\"code\":0,\"data\":true})", TestHosts.call(host, "1002", "openMarket", "{\"appId\":\"com.game.x\"}"));
        assertEquals("market://details?id=com.game.x", lastOther(host).getDataString());
        assertEquals("com.android.vending", lastOther(host).getPackage());
        // Turned off again because the later browser, app and tel launches have no activity
        // registered for them.
        shadowOf(host.app).checkActivities(false);

        assertEquals(ok, TestHosts.call(host, "1002", "openBrowser", "\"https://example.test/a\""));
        assertEquals("https://example.test/a", lastOther(host).getDataString());
        assertTrue(lastOther(host).hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(failed, TestHosts.call(host, "1002", "openBrowser", "\"\""));
        // An intent link names no component, through its selector either.
        assertEquals(ok, TestHosts.call(host, "1002", "openBrowser", "\"intent://example.test/s#Intent;scheme=https;SEL;component=com.other/.Hidden;end\""));
        assertEquals("https://example.test/s", lastOther(host).getDataString());
        assertNull(lastOther(host).getSelector());

        // openApp fails while the package is missing. It then launches the explicit component
        // found through the launcher entry registered below.
        assertEquals(failed, TestHosts.call(host, "1002", "openApp", "\"" + Usage.GAME + "\""));
        Usage.install(host.app, Usage.GAME);
        Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Usage.GAME);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = Usage.GAME;
        main.activityInfo.name = Usage.GAME + ".Main";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(launcher, main);
        assertEquals(ok, TestHosts.call(host, "1002", "openApp", "\"" + Usage.GAME + "\""));
        assertEquals(new ComponentName(Usage.GAME, Usage.GAME + ".Main"), lastOther(host).getComponent());

        // openWebView and openWebview differ only in case but are separate methods. The first
        // opens WebViewActivity, and the second opens DorrezoSecActivity with the placement id and
        // newWv set.
        assertEquals(ok, TestHosts.call(host, "1002", "openWebView", "\"https://example.test/web\""));
        assertTrue(host.top() instanceof WebViewActivity);
        assertEquals("https://example.test/web", host.top().getIntent().getStringExtra("Url"));

        assertEquals(ok, TestHosts.call(host, "1002", "openWebview", "\"https://example.test/in-app\""));
        assertTrue(host.top() instanceof DorrezoSecActivity);
        assertEquals("https://example.test/in-app", host.top().getIntent().getStringExtra("Url"));
        assertEquals("1002", host.top().getIntent().getStringExtra("PlacementId"));
        assertTrue(host.top().getIntent().getBooleanExtra("newWv", false));

        // openInteractive takes no argument. The activity gets the calling placement's id, 1001
        // here.
        assertEquals(ok, TestHosts.call(host, "1001", "openInteractive", null));
        assertTrue(host.top() instanceof DorrezoWebActivity);
        assertEquals("1001", host.top().getIntent().getStringExtra("PlacementId"));

        // The placement page's own links.
        WebView page = host.page("1002").getWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(follow(client, page, "nativebrowser://open?url=https%3A%2F%2Fexample.test%2Fb"));
        host.settle();
        assertEquals("https://example.test/b", lastOther(host).getDataString());
        assertTrue(follow(client, page, "nativewebview://open?url=https%3A%2F%2Fexample.test%2Fc"));
        host.settle();
        assertEquals("https://example.test/c", host.top().getIntent().getStringExtra("Url"));
        // A store web link goes to the store app, as the market link did.
        assertTrue(follow(client, page, "https://play.google.com/store/apps/details?id=com.game.x"));
        host.settle();
        assertEquals("com.android.vending", lastOther(host).getPackage());
        // A scheme the page cannot load, such as tel:, is handed out unchanged.
        assertTrue(follow(client, page, "tel:123"));
        host.settle();
        assertEquals("tel:123", lastOther(host).getDataString());
        assertTrue(follow(client, page, "intent://example.test/t#Intent;scheme=https;SEL;component=com.other/.Hidden;end"));
        host.settle();
        assertEquals("https://example.test/t", lastOther(host).getDataString());
        assertNull(lastOther(host).getSelector());
        // Plain https links stay in the page: false lets the WebView load them.
        assertFalse(follow(client, page, "https://example.test/next"));

        // A plain web page's links.
        CustomWebViewClient custom = new CustomWebViewClient();
        // A plain client opens nativewebview links in WebViewActivity, not in the placement's
        // DorrezoSecActivity.
        assertTrue(follow(custom, page, "nativewebview://open?url=https%3A%2F%2Fexample.test%2Fd"));
        host.settle();
        assertTrue(host.top() instanceof WebViewActivity);
        assertEquals("https://example.test/d", host.top().getIntent().getStringExtra("Url"));
        // about:blank loads in place.
        assertFalse(follow(custom, page, "about:blank"));
    }
}
