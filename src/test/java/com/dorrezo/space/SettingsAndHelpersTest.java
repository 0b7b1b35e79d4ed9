package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import com.dorrezo.example.Host;
import com.dorrezo.space.code.DebugConfig;
import com.dorrezo.space.code.DorrezoKeyValueStore;
import com.dorrezo.space.common.DorrezoConfiguration;
import com.dorrezo.space.unity.Bridge;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpersTest {

    @Test
    public void bridgeSettingsAndTestHelpersWork() throws Exception {
        // The log flag's holder can be the first to be read.
        assertFalse(DebugConfig.InstanceHolder.instance.isLogEnabled());
        Host host = new Host(AdServer.DEFAULT_DATA, false);
        host.startUnityActivity();
        // Starting Unity's activity alone does not initialise the SDK.
        assertFalse(Bridge.isInit());
        assertEquals("3.0.4", Bridge.getVersion());

        // A user id set before init is what the page later receives as cdid.
        Bridge.setUserId("player-42");
        assertEquals("player-42", Bridge.getUserId());

        Bridge.initSDK(Host.SDK_KEY);
        host.settle();
        assertTrue(Bridge.isInit());
        assertTrue(TestHosts.call(host, "1002", "getBasicFields", null).contains("\"cdid\":\"player-42\""));

        // SLog speaks only in debug mode.
        Bridge.openInteractive("9999");
        host.settle();
        assertTrue(ShadowLog.getLogsForTag("Dorrezo").isEmpty());
        Bridge.debug(true);
        Bridge.openInteractive("9999");
        host.settle();
        assertTrue(ShadowLog.getLogsForTag("Dorrezo").get(0).msg.contains("onInteractiveOpenFailed"));

        Bridge.putString("level", "7");
        assertEquals("7", Bridge.getString("level"));
        // An unset key reads as an empty string, not null.
        assertEquals("", Bridge.getString("unset"));

        Bridge.toast("hello");
        host.settle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // clear empties the SDK's store, its caches and its files.
        DorrezoKeyValueStore.InstanceHolder.instance.setValue("k", "v");
        // A file in the SDK's file path that clear must remove.
        File saved = new File(DorrezoConfiguration.getFilePath(), "page.html");
        assertTrue(saved.createNewFile());
        Bridge.clear();
        host.settle();
        assertTrue(DorrezoKeyValueStore.InstanceHolder.instance.cache.isEmpty());
        assertFalse(saved.exists());
        // The cache directory counts as emptied whether clear deleted it or left it empty.
        assertFalse(host.app.getCacheDir().exists() && host.app.getCacheDir().list().length > 0);
    }
}
