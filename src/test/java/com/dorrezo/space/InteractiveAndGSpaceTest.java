package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorrezo.example.Host;
import com.dorrezo.space.code.WebControllerManager;
import com.dorrezo.space.unity.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InteractiveAndGSpaceTest {

    @Test
    public void interactiveAndGSpaceOpenAndCloseWithTheirOwnCallbacks() throws Exception {
        Host host = TestHosts.initialized();

        Bridge.openInteractive("1001");
        host.settle();
        Activity interactive = host.top();
        assertTrue(host.output().contains("DorrezoEvents.onInteractiveOpen: 1001"));
        // The page's close ends the activity at once, with no settle needed.
        TestHosts.call(host, "1001", "close", null);
        assertTrue(interactive.isDestroyed());
        assertTrue(host.output().contains("DorrezoEvents.onInteractiveClose: 1001"));
        // Not preloaded: parked on a blank page until the next open.
        assertEquals("about:blank", shadowOf(host.page("1001").getWebView()).getLastLoadedUrl());

        Bridge.openGSpace("1003");
        host.settle();
        assertTrue(host.output().contains("DorrezoEvents.onGSpaceOpen: 1003"));
        // loadWebView answers with the sub web view's id in its data field, and the regex extracts
        // it.
        String subWebView = TestHosts.call(host, "1003", "loadWebView", "{\"pid\":\"1003\",\"url\":\"" + host.server.url() + "/tml/1003\"}")
                .replaceAll(".*\"data\":\"([^\"]+)\".*", "$1");
        assertTrue(WebControllerManager.ManagerHolder.instance.controllers.containsKey(subWebView));

        TestHosts.call(host, "1003", "close", null);
        assertTrue(host.output().contains("DorrezoEvents.onGSpaceClose: 1003"));
        // After GSpace closes, no Dorrezo activity is left on top.
        assertFalse(host.top() != null && host.top().getClass().getSimpleName().startsWith("Dorrezo"));
        // Closing GSpace also removes the sub web views it loaded.
        assertTrue(WebControllerManager.ManagerHolder.instance.controllers.isEmpty());
    }
}
