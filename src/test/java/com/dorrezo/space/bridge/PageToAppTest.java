package com.dorrezo.space.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrezo.example.Host;
import com.dorrezo.space.TestHosts;
import com.dorrezo.space.unity.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageToAppTest {

    @Test
    public void userInteractionAndUnitysOwnJsMethodsReachUnity() throws Exception {
        Host host = TestHosts.initialized();

        // Unity gets the placement id first, then the page's argument.
        assertEquals("cb({\"code\":0})", TestHosts.call(host, "1002", "onUserInteraction", "\"session-9\""));
        assertTrue(host.output().contains("DorrezoEvents.onUserInteraction: [\"1002\",\"session-9\"]"));

        // A method Unity adds: the page's call goes to Unity, Unity's result back to that call.
        assertEquals("cb({\"code\":-1})", TestHosts.call(host, "1002", "getLevel", "\"p1\""));
        // Until the method is registered, the call above fails with -1.
        Bridge.addJsMethod("getLevel");
        host.callPage("1002", "{\"data\":{\"m\":\"getLevel\",\"param\":\"p1\"},\"cb\":\"level\"}");
        host.settle();
        assertTrue(host.output().contains("DorrezoEvents.onExecuteJsMethod: [\"getLevel\",\"p1\"]"));
        Bridge.setJsResult("getLevel", "{\"level\":7}");
        // A result for a method never added sends nothing back to the page; otherwise the last
        // script would not be level's.
        Bridge.setJsResult("neverAdded", "x");
        host.settle();
        // Unity's result reaches the page as a JSON string, so its quotes come escaped rather than
        // as an object.
        assertEquals("level({\"code\":0,\"data\":\"{\\\"level\\\":7}\"})", TestHosts.lastJs(host, "1002"));
    }
}
