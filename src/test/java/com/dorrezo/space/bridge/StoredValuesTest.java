package com.dorrezo.space.bridge;

import static org.junit.Assert.assertEquals;

import com.dorrezo.example.Host;
import com.dorrezo.space.TestHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoredValuesTest {

    @Test
    public void valuesSetByThePageAreReadBack() throws Exception {
        Host host = TestHosts.initialized();
        assertEquals("cb({\"code\":0})", TestHosts.call(host, "1002", "setConfigs", "{\"level\":\"7\"}"));
        // Numbers are stored as strings, so 30 reads back as "30". A key never set reads back as
        // an empty string.
        assertEquals("cb({\"code\":0,\"data\":\"\"})", TestHosts.call(host, "1002", "setSPConfig", "{\"coins\":30}"));
        assertEquals("cb({\"code\":0,\"data\":{\"level\":\"7\",\"coins\":\"30\",\"none\":\"\"}})",
                TestHosts.call(host, "1002", "getConfigs", "[\"level\",\"coins\",\"none\"]"));

        String failed = "cb({\"code\":-1})";
        // An empty key list fails instead of giving an empty object.
        assertEquals(failed, TestHosts.call(host, "1002", "getConfigs", "[]"));
        assertEquals(failed, TestHosts.call(host, "1002", "setConfigs", null));
        assertEquals(failed, TestHosts.call(host, "1002", "setSPConfig", null));
    }
}
