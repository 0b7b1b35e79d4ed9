package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dorrezo.example.Host;
import com.dorrezo.space.component.DorrezoWebActivity;
import com.dorrezo.space.unity.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferWallOpenCloseTest {

    @Test
    public void openShowsThePageAndThePagesCloseEndsIt() throws Exception {
        Host host = TestHosts.initialized();
        // The preloaded page reports loaded and data loaded before it is opened.
        TestHosts.call(host, "1002", "loaded", null);
        TestHosts.call(host, "1002", "dataLoaded", null);

        Bridge.openOfferWall("1002");
        host.settle();
        Activity activity = host.top();
        // The preloaded WebView moves into the new activity without reloading. Its last URL stays
        // the page URL.
        WebView page = host.page("1002").getWebView();
        assertTrue(activity instanceof DorrezoWebActivity);
        assertEquals(activity.getWindow().getDecorView(), page.getRootView());
        assertEquals(host.server.url() + "/page/1002", shadowOf(page).getLastLoadedUrl());
        assertTrue(host.output().contains("DorrezoEvents.onOfferWallOpen: 1002"));
        // Each open hits the track endpoint once.
        assertEquals(1, host.server.trackHits("1002"));

        assertEquals("cb({\"code\":0})", TestHosts.call(host, "1002", "close", null));
        // close answers code 0 and ends the activity at once.
        assertTrue(activity.isDestroyed());
        assertTrue(host.output().contains("DorrezoEvents.onOfferWallClose: 1002"));
        // Refreshed for the next open: the preloaded page loads its data again.
        assertFalse(Bridge.isOfferWallReady("1002"));
        TestHosts.call(host, "1002", "dataLoaded", null);
        assertTrue(Bridge.isOfferWallReady("1002"));

        Bridge.openOfferWall("1002");
        host.settle();
        assertTrue(host.top() instanceof DorrezoWebActivity);
        // The second open shows the same WebView instance.
        assertEquals(host.top().getWindow().getDecorView(), page.getRootView());
    }
}
