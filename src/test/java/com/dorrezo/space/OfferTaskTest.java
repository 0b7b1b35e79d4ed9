package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.dorrezo.example.Host;
import com.dorrezo.space.code.OfferTaskReporter;
import com.dorrezo.space.common.provider.DorrezoProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferTaskTest {

    @Test
    public void aPageTaskIsStoredTrackedAndRewardedStepByStep() throws Exception {
        Host host = TestHosts.initialized();
        Usage.grantAccess(host.app);
        Usage.install(host.app, Usage.GAME);
        Usage.inForegroundFor(host.app, Usage.GAME, 20);

        // The task is stored in the provider's "dorrezo" table under the key
        // "<package>_task_config".
        assertEquals("cb({\"code\":0,\"data\":true})", TestHosts.call(host, "1002", "onOwTaskCreated", Usage.task(60)));
        try (Cursor rows = host.app.getContentResolver().query(DorrezoProvider.getUri(host.app, "dorrezo"),
                new String[]{"KEY"}, "KEY = ?", new String[]{Usage.GAME + "_task_config"}, null)) {
            assertEquals(1, rows.getCount());
        }
        assertEquals(List.of(Usage.GAME), OfferTaskReporter.getTaskList());

        // The service's tracking finds the game in the foreground for 20 minutes: step 2, 20 coins.
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        // Tracking runs asynchronously, so settle up to 100 times until a notification appears.
        for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            host.settle();
        }
        // The reward notification is posted with tag "tag" and id 84751.
        Notification notification = shadowOf(notifications).getNotification("tag", 84751);
        assertEquals("+ 20 coins", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.getLargeIcon());
        assertEquals(1, host.server.rewardReports());
        assertEquals(2, OfferTaskReporter.getTaskStep(Usage.GAME));

        // The same step is not reported again; the last step ends the task.
        OfferTaskReporter.reportUsage(Usage.GAME, 25 * Usage.MINUTE, host.app);
        assertEquals(1, host.server.rewardReports());
        // 61 minutes passes the last step of a 60-minute task. The step is reported and the task
        // is removed from the store and the list.
        OfferTaskReporter.reportUsage(Usage.GAME, 61 * Usage.MINUTE, host.app);
        assertEquals(2, host.server.rewardReports());
        assertNull(OfferTaskReporter.getOfferTask(Usage.GAME));
        assertTrue(OfferTaskReporter.getTaskList().isEmpty());

        // The provider's insertOrUpdate: a conflicting row without a condition updates nothing.
        ContentResolver resolver = host.app.getContentResolver();
        Uri table = DorrezoProvider.getUri(host.app, "t");
        resolver.call(table, "execSQL", "CREATE TABLE t (k VARCHAR UNIQUE, v VARCHAR)", null);
        resolver.call(table, "execSQL", "INSERT INTO t VALUES ('a', '1'), ('b', '2')", null);
        Bundle conflicting = new Bundle();
        conflicting.putString("k", "a");
        conflicting.putString("v", "3");
        // Key "a" already exists under the UNIQUE column. Without a condition nothing is updated,
        // so affected is 0.
        assertEquals(0, resolver.call(table, "insertOrUpdate", "t", conflicting).getInt("affected"));
        // The batch holds bundles keyed "0" and "1". The conflicting "a" stays unchanged and "c"
        // is inserted.
        Bundle batch = new Bundle();
        batch.putBundle("0", conflicting);
        Bundle added = new Bundle();
        added.putString("k", "c");
        batch.putBundle("1", added);
        assertEquals(0, resolver.call(table, "insertOrUpdateMultiple", "t", batch).getInt("code"));
        // Sorted by k, the rows are a, b and c, and "a" still holds "1".
        try (Cursor rows = resolver.query(table, new String[]{"k", "v"}, null, null, "k")) {
            assertEquals(3, rows.getCount());
            rows.moveToFirst();
            assertEquals("1", rows.getString(1));
        }
    }
}
