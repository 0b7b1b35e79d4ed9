package com.dorrezo.space;

import static org.junit.Assert.assertEquals;

import adserver.AdServer;

import com.dorrezo.example.Host;
import com.dorrezo.space.code.DorrezoKeyValueStore;
import com.dorrezo.space.code.OfferTaskReporter;
import com.dorrezo.space.unity.Bridge;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoredTasksAtInitTest {

    @Test
    public void tasksStoredBeforeARestartAreReportedAtInit() throws Exception {
        Host host = new Host(AdServer.DEFAULT_DATA, false);
        host.startUnityActivity();
        Usage.grantAccess(host.app);
        // Used for 12 minutes but not in the foreground now, so the service's tracking, which
        // reports only the foreground app, stays out of this init report.
        Usage.usedFor(host.app, Usage.GAME, 12);

        // A task stored by an earlier run of the app: in the database, no longer in memory.
        DorrezoKeyValueStore store = DorrezoKeyValueStore.InstanceHolder.instance;
        String task = new org.json.JSONObject(Usage.task(60)).put("pid", "1002").toString();
        // The task is stored URL-encoded under the package name plus "_task_config".
        // saveTaskToList records the package so init can find it.
        store.setValue(Usage.GAME + "_task_config", URLEncoder.encode(task, "UTF-8"));
        OfferTaskReporter.saveTaskToList(Usage.GAME);
        // Emptying the in-memory cache makes init read the task from the database, as after a
        // restart.
        store.cache.clear();

        Bridge.initSDK(Host.SDK_KEY);
        host.settle();

        // 12 minutes reach step 2.
        assertEquals(1, host.server.rewardReports());
        // 12 minutes pass the 10-minute step 2 but not the 60-minute step 3, with a single report
        // to the server.
        assertEquals(2, OfferTaskReporter.getTaskStep(Usage.GAME));
    }
}
