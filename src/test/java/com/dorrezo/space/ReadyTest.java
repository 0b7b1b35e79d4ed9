package com.dorrezo.space;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrezo.example.Host;
import com.dorrezo.space.unity.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadyTest {

    @Test
    public void readyOnlyForAnActivePlacementOfThatType() throws Exception {
        Host host = TestHosts.initialized();

        // Not preloaded: active once configured.
        assertTrue(Bridge.isInteractiveReady("1001"));
        assertTrue(Bridge.isGSpaceReady("1003"));
        assertTrue(Bridge.isOfferWallReady("1004"));
        // Another type, or unknown.
        assertFalse(Bridge.isOfferWallReady("1001"));
        assertFalse(Bridge.isInteractiveReady("1002"));
        assertFalse(Bridge.isGSpaceReady("9999"));
        // An empty id counts as an unknown placement, not as an error.
        assertFalse(Bridge.isOfferWallReady(""));

        // Preloaded: only after its page reported its data, and not after a page error.
        assertFalse(Bridge.isOfferWallReady("1002"));
        // The page finishing its load is not enough; readiness waits for the page's dataLoaded
        // call.
        TestHosts.call(host, "1002", "loaded", null);
        assertFalse(Bridge.isOfferWallReady("1002"));
        TestHosts.call(host, "1002", "dataLoaded", null);
        assertTrue(Bridge.isOfferWallReady("1002"));
        // A page error after its data has arrived withdraws readiness again.
        TestHosts.call(host, "1002", "pagerError", null);
        assertFalse(Bridge.isOfferWallReady("1002"));
    }
}
