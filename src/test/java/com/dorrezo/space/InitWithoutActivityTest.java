package com.dorrezo.space;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import com.dorrezo.example.Host;
import com.dorrezo.space.code.SdkInitializer;
import com.dorrezo.space.unity.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitWithoutActivityTest {

    @Test
    public void initWaitsForAnActivityThenRunsByItself() throws Exception {
        Host host = new Host(AdServer.DEFAULT_DATA, false);

        // No activity exists yet. Init stays parked with resumeWaiting set and reports neither
        // success nor failure.
        Bridge.initSDK(Host.SDK_KEY);
        host.settle();
        assertTrue(SdkInitializer.SingletonHolder.instance.resumeWaiting);
        assertFalse(Bridge.isInit());
        assertFalse(host.output().contains("onInit"));

        // Starting the first activity resumes init without another initSDK call.
        host.startUnityActivity();
        host.settle();
        assertFalse(SdkInitializer.SingletonHolder.instance.resumeWaiting);
        assertTrue(Bridge.isInit());
        assertTrue(host.output().contains("DorrezoEvents.onInitSuccess: "));
    }
}
