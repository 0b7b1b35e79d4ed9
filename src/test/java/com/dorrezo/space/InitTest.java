package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import com.dorrezo.example.Host;
import com.dorrezo.space.code.PlacementControllerManager;
import com.dorrezo.space.unity.Bridge;
import com.dorrezo.space.web.JsMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initThroughBridgeMakesControllersAndReportsSuccess() throws Exception {
        Host host = new Host(AdServer.DEFAULT_DATA, false);
        host.startUnityActivity();

        Bridge.initSDK(Host.SDK_KEY);
        host.settle();

        assertTrue(host.output().contains("DorrezoEvents.onInitSuccess: "));
        assertTrue(Bridge.isInit());
        // The default data yields four placement controllers.
        assertEquals(4, PlacementControllerManager.SingletonHolder.INSTANCE.controllers.size());
        // Init also registers the methods that pages can call.
        assertNotNull(JsMethods.getJsMethodHandler("getPlacement"));
        // onInitSuccess is one of the config's logged events.
        assertEquals("onInitSuccess", host.server.events().get(0).getString("event"));
    }
}
