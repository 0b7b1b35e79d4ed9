package com.dorrezo.space;

import static org.junit.Assert.assertEquals;

import com.dorrezo.space.code.InitConfig;
import com.dorrezo.space.code.PageConfig;
import com.dorrezo.space.code.SdkInitializer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorrezoRewardTest {

    @After
    public void tearDown() {
        // The config sits on a shared singleton, so clearing it keeps this test's placement types
        // out of later tests.
        SdkInitializer.SingletonHolder.instance.config = null;
    }

    private static PageConfig counters(int rewards, int spent, int available) {
        PageConfig reward = new PageConfig();
        reward.rewards = rewards;
        reward.spent = spent;
        reward.available = available;
        return reward;
    }

    @Test
    public void totalsOverAllPlacementsAndPerModel() throws Exception {
        // As init does: the placement types come from the parsed config.
        SdkInitializer.SingletonHolder.instance.config = InitConfig.parse(
                "{\"pls\":[{\"id\":1001,\"model\":0},{\"id\":1002,\"model\":1},{\"id\":1003,\"model\":1}]}");
        Map<String, PageConfig> map = new HashMap<>();
        map.put("1001", counters(5, 1, 4));
        map.put("1002", counters(10, 3, 7));
        map.put("1003", counters(2, 2, 0));
        // 9999 is not in the config, so it counts toward the overall totals but toward neither
        // model.
        map.put("9999", counters(100, 100, 100));

        DorrezoReward reward = DorrezoReward.createBuilder().prm(map).original("text").build();

        // Overall totals: 117 = 5+10+2+100, 106 = 1+3+2+100 and 111 = 4+7+0+100. Model 1 (1002,
        // 1003) gives the offer wall figures 12, 5 and 7. Model 0 (1001) gives the interactive
        // figures.
        assertEquals(117, reward.getTotalRewards());
        assertEquals(106, reward.getTotalSpent());
        assertEquals(111, reward.getTotalAvailable());
        assertEquals(12, reward.getOfferWallTotalRewards());
        assertEquals(5, reward.getOfferWallTotalSpent());
        assertEquals(7, reward.getOfferWallAvailable());
        assertEquals(5, reward.getInteractiveTotalRewards());
        assertEquals(1, reward.getInteractiveTotalSpent());
        assertEquals(4, reward.getInteractiveAvailable());
        assertEquals(7, reward.getAvailableByPlacement("1002"));
        assertEquals(0, reward.getRewardsByPlacement("unknown"));
        assertEquals("text", reward.toString());
        // A reward built without a map answers 0 for any placement.
        assertEquals(0, DorrezoReward.createBuilder().build().getAvailableByPlacement("1002"));
    }
}
