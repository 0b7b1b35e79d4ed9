package com.dorrezo.space;

import static org.junit.Assert.assertEquals;

import com.dorrezo.example.Host;
import com.dorrezo.space.unity.Bridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    @Test
    public void onlyTheConfigsEventsAndThePagesOwnReachTheLog() throws Exception {
        Host host = TestHosts.initialized();

        Bridge.openInteractive("1001");
        host.settle();
        Bridge.openOfferWall("1002");
        host.settle();
        // The page's own pushEvent is logged under its placement id and keeps its extra fields,
        // such as step.
        TestHosts.call(host, "1002", "pushEvent", "{\"event\":\"pageShown\",\"step\":3}");

        List<String> logged = new ArrayList<>();
        for (JSONObject event : host.server.events()) {
            // Init events carry no pid, so optString gives "" and the entry reads
            // "onInitSuccess@".
            logged.add(event.getString("event") + "@" + event.optString("pid"));
        }
        // onInteractiveOpen is not among the config's events.
        assertEquals(List.of("onInitSuccess@", "onOfferWallOpen@1002", "pageShown@1002"), logged);
        assertEquals(3, host.server.events().get(2).getInt("step"));
    }
}
