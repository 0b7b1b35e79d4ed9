package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;

import com.dorrezo.space.code.OfferTaskReporter;
import com.dorrezo.space.code.ProductInfo;
import com.dorrezo.space.code.UsageTimeHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class OfferTaskRulesTest {

    private static final long MINUTE = Usage.MINUTE;

    @Test
    public void rewardedStepIsTheHighestThresholdReached() throws Exception {
        // Step is -1 until the first threshold. Exactly 5 minutes reaches step 1, and one
        // millisecond less does not.
        ProductInfo task = ProductInfo.fromJson(new JSONObject(Usage.task(30)));
        assertEquals(-1, OfferTaskReporter.calculateRewardedStep(task, 0));
        assertEquals(-1, OfferTaskReporter.calculateRewardedStep(task, 5 * MINUTE - 1));
        assertEquals(1, OfferTaskReporter.calculateRewardedStep(task, 5 * MINUTE));
        assertEquals(2, OfferTaskReporter.calculateRewardedStep(task, 29 * MINUTE));
        assertEquals(3, OfferTaskReporter.calculateRewardedStep(task, 300 * MINUTE));
        // A task with only an appId has no steps, so any duration gives -1.
        assertEquals(-1, OfferTaskReporter.calculateRewardedStep(ProductInfo.fromJson(new JSONObject("{\"appId\":\"a\"}")), 300 * MINUTE));
    }

    @Test
    public void usageSumsForegroundSpansOfThePackageOnly() {
        Application app = RuntimeEnvironment.getApplication();
        long start = 1_000_000L;
        long end = start + 100 * MINUTE;
        // Without usage access the query answers 0.
        assertEquals(0, UsageTimeHelper.queryUsageDuration(app, start, end, Usage.GAME).durationMs);

        Usage.grantAccess(app);
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        int fg = UsageEvents.Event.MOVE_TO_FOREGROUND;
        int bg = UsageEvents.Event.MOVE_TO_BACKGROUND;
        // In the foreground from before the range until minute 10, then 20 to 30, then from 90 on.
        usage.addEvent(Usage.GAME, start + 10 * MINUTE, bg);
        usage.addEvent(Usage.GAME, start + 20 * MINUTE, fg);
        usage.addEvent(Usage.GAME, start + 25 * MINUTE, fg);
        usage.addEvent(Usage.GAME, start + 30 * MINUTE, bg);
        usage.addEvent("com.other.app", start + 40 * MINUTE, fg);
        usage.addEvent(Usage.GAME, start + 90 * MINUTE, fg);
        assertEquals(30 * MINUTE, UsageTimeHelper.queryUsageDuration(app, start, end, Usage.GAME).durationMs);
        assertEquals(20 * MINUTE, UsageTimeHelper.queryUsageDuration(app, start, start + 35 * MINUTE, Usage.GAME).durationMs);
    }
}
