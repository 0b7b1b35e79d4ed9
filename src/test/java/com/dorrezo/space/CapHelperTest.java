package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrezo.space.code.CapHelper;
import com.dorrezo.space.code.CapState;
import com.dorrezo.space.code.PlacementConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CapHelperTest {

    private static PlacementConfig placement(String id, int maxCount, int hours) {
        PlacementConfig config = new PlacementConfig();
        config.placementId = id;
        config.maxCount = maxCount;
        config.capWindowHours = hours;
        return config;
    }

    @Test
    public void capCountsShowsPerWindowAndResetsWhenTheWindowEnds() {
        PlacementConfig capped = placement("1004", 2, 24);
        // With maxCount 2, the cap applies from the second show on.
        CapHelper.recordShow(capped);
        assertFalse(CapHelper.isCapped(capped));
        CapHelper.recordShow(capped);
        assertTrue(CapHelper.isCapped(capped));

        CapState state = CapHelper.getCapInfo("1004");
        // Moving the first show 25 hours back puts it outside the 24-hour window.
        state.unitFirstShowTime = System.currentTimeMillis() - 25 * 3600_000L;
        CapHelper.saveCapInfo("1004", state);
        assertFalse(CapHelper.isCapped(capped));
        // Once the window has ended, the stored count reads 0.
        assertEquals(0, CapHelper.getCapInfo("1004").unitTimeShowNumber);

        // A zero count or zero hours means no cap.
        PlacementConfig free = placement("1005", 0, 24);
        CapHelper.recordShow(free);
        CapHelper.recordShow(free);
        assertFalse(CapHelper.isCapped(free));
        PlacementConfig noWindow = placement("1006", 1, 0);
        CapHelper.recordShow(noWindow);
        assertFalse(CapHelper.isCapped(noWindow));
    }
}
