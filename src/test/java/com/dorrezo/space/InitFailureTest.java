package com.dorrezo.space;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import com.dorrezo.example.Host;
import com.dorrezo.space.common.DorrezoConfiguration;
import com.dorrezo.space.unity.Bridge;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {

    @Test
    public void wrongKeyGives103AndConfigWithoutPlacementsGives104() throws Exception {
        Host host = new Host(AdServer.DEFAULT_DATA, false);
        host.startUnityActivity();

        // A key the server rejects fails init with 103 and leaves the SDK uninitialized.
        Bridge.initSDK("not-the-server-key");
        host.settle();
        assertTrue(host.output().contains("DorrezoEvents.onInitFailed: DorrezoError{code=103"));
        assertFalse(Bridge.isInit());

        // A failed init may be retried; this server's config has no placements.
        AdServer empty = new AdServer(Host.SDK_KEY, new File("src/test/resources/no-placements.json"));
        // The SDK must point at the second server before the retry.
        DorrezoConfiguration.setHost(empty.start());
        Bridge.initSDK(Host.SDK_KEY);
        host.settle();
        // A config without placements fails init with 104.
        assertTrue(host.output().contains("DorrezoEvents.onInitFailed: DorrezoError{code=104"));
        assertFalse(Bridge.isInit());
    }
}
