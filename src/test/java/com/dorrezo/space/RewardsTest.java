package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrezo.example.Host;
import com.dorrezo.space.code.OfferTaskReporter;
import com.dorrezo.space.code.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * Collects rewards, errors and payout credits in arrival order. Index 0 is the first query, 1
     * the payout and 2 the second query.
     */
    private final List<Object> results = new ArrayList<>();

    private final Dorrezo.QueryRewardsCallback query = new Dorrezo.QueryRewardsCallback() {
        public void onGetRewards(DorrezoReward reward) { results.add(reward); }
        public void onGetRewardsError(DorrezoError error) { results.add(error); }
    };

    @Test
    public void queryShowsTheServersCountersAndPayoutSpendsTheAvailable() throws Exception {
        Host host = TestHosts.initialized();
        // The server credits a playtime step of the offer wall 1002: step 2 is worth 20.
        ProductInfo task = ProductInfo.fromJson(new JSONObject("{\"pid\":\"1002\",\"cid\":7,\"appId\":\"com.game.x\",\"is\":[{\"step\":1,\"min\":5},{\"step\":2,\"min\":10},{\"step\":3,\"min\":30}]}"));
        // Reported straight to the server before any query, so the first query already sees the
        // credit.
        OfferTaskReporter.reportReward(task, 2);

        Dorrezo.queryRewards(query);
        host.settle();
        DorrezoReward reward = (DorrezoReward) results.get(0);
        assertEquals(20, reward.getTotalRewards());
        assertEquals(20, reward.getOfferWallAvailable());
        assertEquals(0, reward.getInteractiveTotalRewards());
        assertEquals(20, reward.getRewardsByPlacement("1002"));
        assertEquals("placement 1002", reward.getExtraInfoByPlacement("1002"));
        // toString gives the server's JSON answer, starting with its code 0.
        assertTrue(reward.toString().startsWith("{\"code\":0"));

        // Payout spends everything available: 20 before, so it credits 20, spent becomes 20 and
        // available drops to 0.
        Dorrezo.payout(new Dorrezo.PayoutCallback() {
            public void onPayout(int credits) { results.add(credits); }
            public void onPayoutError(DorrezoError error) { results.add(error); }
        });
        host.settle();
        assertEquals(20, results.get(1));

        Dorrezo.queryRewards(query);
        host.settle();
        reward = (DorrezoReward) results.get(2);
        assertEquals(20, reward.getOfferWallTotalSpent());
        assertEquals(0, reward.getTotalAvailable());
        // Three entries mean no callback fired twice.
        assertEquals(3, results.size());
    }
}
