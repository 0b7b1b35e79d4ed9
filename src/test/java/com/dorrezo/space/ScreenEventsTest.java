package com.dorrezo.space;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;

import com.dorrezo.example.Host;
import com.dorrezo.space.code.AppActivityTracker;

import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenEventsTest {

    /**
     * Each start replaces the tracker's executor, so this is re-read every time rather than kept.
     */
    private static ScheduledExecutorService tracking() {
        return AppActivityTracker.TrackerHolder.instance.executor;
    }

    /**
     * The stop lands on a later run of the tracking, not at once. At most 100 settles, so a
     * tracking that never stops fails the assertion instead of hanging.
     */
    private static void awaitShutdown(Host host) throws Exception {
        for (int i = 0; i < 100 && !tracking().isShutdown(); i++) {
            host.settle();
        }
    }

    @Test
    public void trackingStopsWithTheScreenAndStartsAgainOnUserPresent() throws Exception {
        Host host = TestHosts.initialized();
        Usage.grantAccess(host.app);
        // A foreground app and a created task are what start the tracking.
        Usage.inForegroundFor(host.app, Usage.GAME, 1);
        TestHosts.call(host, "1002", "onOwTaskCreated", Usage.task(60));
        ScheduledExecutorService first = tracking();
        assertFalse(first.isShutdown());

        // Dreaming counts as the screen going off: the running executor shuts down.
        host.app.sendBroadcast(new Intent(Intent.ACTION_DREAMING_STARTED));
        host.settle();
        assertTrue(first.isShutdown());

        host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        host.settle();
        // A shut-down executor cannot be reused, so user-present brings a new one.
        assertNotSame(first, tracking());
        assertFalse(tracking().isShutdown());

        // A second start ends the running tracking; with the screen off, the next run stops it.
        ScheduledExecutorService second = tracking();
        // With the device non-interactive, the next scheduled run finds the screen off and stops.
        shadowOf(host.app.getSystemService(PowerManager.class)).setIsInteractive(false);
        host.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        awaitShutdown(host);
        assertTrue(second.isShutdown());
        assertTrue(tracking().isShutdown());
    }
}
