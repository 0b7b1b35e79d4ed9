package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dorrezo.example.Host;
import com.dorrezo.space.unity.Bridge;
import com.dorrezo.space.web.view.CloseButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {

    @Test
    public void pageLifecycleCallsAnswerThroughTheirCallbacks() throws Exception {
        Host host = TestHosts.initialized();
        // Page calls answer through the callback "cb", with code 0 on success and -1 on failure.
        String ok = "cb({\"code\":0})";
        String failed = "cb({\"code\":-1})";

        assertEquals(ok, TestHosts.call(host, "1002", "loaded", null));
        Bridge.openOfferWall("1002");
        host.settle();
        Activity activity = host.top();
        // Opening the page sends it wv.resume.
        assertEquals("sdk.onMessage({ type: \"wv.resume\"})", TestHosts.lastJs(host, "1002"));

        assertEquals("cb({\"code\":0,\"data\":true})", TestHosts.call(host, "1002", "isResumed", null));
        assertTrue(TestHosts.call(host, "1002", "getPlacement", null).contains("\"data\":{\"id\":1002,\"model\":1"));
        // Either offer wall id, 1002 or 1004, is accepted.
        assertTrue(TestHosts.call(host, "1002", "getOfferWallPid", null).matches("cb\\(\\{\"code\":0,\"data\":\"100[24]\"}\\)"));
        // The page was opened without extras, so getExtras fails.
        assertEquals(failed, TestHosts.call(host, "1002", "getExtras", null));
        // hasMethod answers 0 with empty data for a registered method. It answers -1 for an
        // unknown or missing name.
        assertEquals("cb({\"code\":0,\"data\":\"\"})", TestHosts.call(host, "1002", "hasMethod", "\"close\""));
        assertEquals(failed, TestHosts.call(host, "1002", "hasMethod", "\"noSuchMethod\""));
        assertEquals(failed, TestHosts.call(host, "1002", "hasMethod", null));
        assertEquals(failed, TestHosts.call(host, "1002", "noSuchMethod", null));

        // The page hides its close button: back is passed to the page and held.
        assertEquals(ok, TestHosts.call(host, "1002", "setCloseVisible", "false"));
        CloseButton close = TestHosts.find(activity.getWindow().getDecorView(), CloseButton.class);
        assertNotNull(close);
        assertEquals(View.GONE, close.getVisibility());
        host.back();
        host.settle();
        assertEquals("sdk.onMessage({ type: \"wv.onBackPress\"})", TestHosts.lastJs(host, "1002"));
        // The held back press leaves the activity running.
        assertFalse(activity.isFinishing());

        // Once the close button has shown, back closes the page.
        TestHosts.call(host, "1002", "setCloseVisible", "true");
        assertEquals(View.VISIBLE, close.getVisibility());
        host.back();
        host.settle();
        assertTrue(activity.isDestroyed());
        assertTrue(host.output().contains("DorrezoEvents.onOfferWallClose: 1002"));

        // After close, pagerError marks the page as failed and isResumed answers false.
        assertEquals(ok, TestHosts.call(host, "1002", "pagerError", null));
        assertTrue(host.page("1002").isPagerError());
        assertEquals("cb({\"code\":0,\"data\":false})", TestHosts.call(host, "1002", "isResumed", null));
    }
}
