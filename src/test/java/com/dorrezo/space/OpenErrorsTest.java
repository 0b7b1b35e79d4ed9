package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrezo.example.Host;
import com.dorrezo.space.unity.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenErrorsTest {

    @Test
    public void unknownWrongTypeAndCappedPlacementsFailToOpen() throws Exception {
        Host host = TestHosts.initialized();

        // Unknown ids, including "", fail with 112. A known id of the other model fails with 111.
        Bridge.openOfferWall("9999");
        Bridge.openGSpace("");
        Bridge.openInteractive("1002");
        host.settle();
        assertTrue(host.output().contains("onOfferWallOpenFailed: [\"9999\",\"DorrezoError{code=112"));
        assertTrue(host.output().contains("onGSpaceOpenFailed: [\"\",\"DorrezoError{code=112"));
        assertTrue(host.output().contains("onInteractiveOpenFailed: [\"1002\",\"DorrezoError{code=111"));

        // 1004 allows 2 shows per 24 hours.
        Bridge.openOfferWall("1004");
        host.settle();
        // The first two opens are within the cap.
        Bridge.openOfferWall("1004");
        host.settle();
        assertFalse(host.output().contains("onOfferWallOpenFailed: [\"1004\""));
        Bridge.openOfferWall("1004");
        host.settle();
        assertTrue(host.output().contains("onOfferWallOpenFailed: [\"1004\",\"DorrezoError{code=401"));
        // A capped attempt is still tracked.
        assertEquals(3, host.server.trackHits("1004"));
    }
}
