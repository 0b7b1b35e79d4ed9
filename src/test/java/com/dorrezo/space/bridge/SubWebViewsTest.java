package com.dorrezo.space.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrezo.example.Host;
import com.dorrezo.space.TestHosts;
import com.dorrezo.space.code.PlacementWebController;
import com.dorrezo.space.component.DorrezoSecActivity;
import com.dorrezo.space.unity.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubWebViewsTest {

    @Test
    public void pageLoadsASubWebViewAndShowsIt() throws Exception {
        Host host = TestHosts.initialized();
        // Opens the 1003 placement so there is a page to call loadWebView from.
        Bridge.openGSpace("1003");
        host.settle();
        String url = host.server.url() + "/tml/1003";

        String answer = TestHosts.call(host, "1003", "loadWebView", "{\"pid\":\"1003\",\"url\":\"" + url + "\"}");
        // The sub web view's id is the answer's data string, and host.page finds it like a
        // placement.
        String id = answer.replaceAll(".*\"data\":\"([^\"]+)\".*", "$1");
        PlacementWebController sub = host.page(id);
        assertEquals(url, shadowOf(sub.getWebView()).getLastLoadedUrl());

        // showWebView runs the given script in the sub view and places it in a DorrezoSecActivity,
        // whose window becomes the view's root.
        assertEquals("cb({\"code\":0,\"data\":\"\"})", TestHosts.call(host, "1003", "showWebView", "{\"pid\":\"1003\",\"wvId\":\"" + id + "\",\"js\":\"start()\"}"));
        assertEquals("start()", shadowOf(sub.getWebView()).getLastEvaluatedJavascript());
        assertTrue(host.top() instanceof DorrezoSecActivity);
        assertEquals(host.top().getWindow().getDecorView(), sub.getWebView().getRootView());

        // Both calls fail without their parameter object.
        assertEquals("cb({\"code\":-1})", TestHosts.call(host, "1003", "loadWebView", null));
        assertEquals("cb({\"code\":-1})", TestHosts.call(host, "1003", "showWebView", null));
    }
}
