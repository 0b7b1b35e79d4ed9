package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrezo.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUsageTest {

    @Test
    public void pageGetsAnAppsForegroundSecondsOverSevenDays() throws Exception {
        Host host = TestHosts.initialized();
        String none = "cb({\"code\":0,\"data\":0})";
        assertEquals(none, TestHosts.call(host, "1002", "getAppUsage", "\"" + Usage.GAME + "\""));

        Usage.grantAccess(host.app);
        Usage.inForegroundFor(host.app, Usage.GAME, 20);
        String answer = TestHosts.call(host, "1002", "getAppUsage", "\"" + Usage.GAME + "\"");
        // Strips non-digits and the leading 0 of the code: cb({"code":0,"data":1200}) becomes
        // 01200, then 1200.
        long seconds = Long.parseLong(answer.replaceAll("\\D", "").substring(1));
        // 20 minutes is 1200 seconds; the upper bound allows for time passing during the test.
        assertTrue(seconds >= 1200 && seconds < 1260);
        // An empty package name answers zero, like an app with no usage.
        assertEquals(none, TestHosts.call(host, "1002", "getAppUsage", "\"\""));
    }
}
