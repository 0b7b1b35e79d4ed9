package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorrezo.example.Host;
import com.dorrezo.space.code.PlacementLauncher;
import com.dorrezo.space.component.DorrezoWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentTest {

    @Test
    public void placementInAFragmentShowsInsideTheHostActivity() throws Exception {
        Host host = TestHosts.initialized();
        Activity unity = host.top();

        // The URL becomes the page's extras, as getExtras answers below.
        DorrezoWebFragment fragment = PlacementLauncher.Singleton.openFragment("1002", "https://example.test/extra", 1);
        assertNotNull(fragment);
        // commitNow attaches the fragment at once, so its WebView is in the host activity before
        // settling.
        unity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.settle();

        // No new activity starts: the host activity stays on top and holds the page's WebView.
        assertEquals(unity, host.top());
        assertEquals(unity.getWindow().getDecorView(), host.page("1002").getWebView().getRootView());
        assertTrue(host.output().contains("DorrezoEvents.onOfferWallOpen: 1002"));
        // The page hears that it is in a fragment once its script is loaded.
        host.callPage("1002", "{\"data\":{\"m\":\"loaded\"},\"cb\":\"\"}");
        host.settle();
        assertEquals("sdk.onMessage({ type: \"app.fragment\"})", TestHosts.lastJs(host, "1002"));
        // Extras come back JSON-escaped, so each slash appears as "\/".
        assertEquals("cb({\"code\":0,\"data\":\"https:\\/\\/example.test\\/extra\"})", TestHosts.call(host, "1002", "getExtras", null));
    }
}
