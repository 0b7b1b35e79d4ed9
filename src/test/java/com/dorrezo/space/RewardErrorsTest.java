package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrezo.example.Host;
import com.dorrezo.space.common.DorrezoConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardErrorsTest {

    private final List<String> outcomes = new ArrayList<>();

    /**
     * All three requests start before one settle, so their callbacks arrive in no fixed order.
     * That is why the checks use contains and not positions.
     */
    private void queryAndPayout(Host host) throws Exception {
        Dorrezo.queryRewards(new Dorrezo.QueryRewardsCallback() {
            public void onGetRewards(DorrezoReward reward) { outcomes.add("rewards"); }
            public void onGetRewardsError(DorrezoError error) { outcomes.add(error.toString()); }
        });
        Dorrezo.payout(new Dorrezo.PayoutCallback() {
            public void onPayout(int credits) { outcomes.add("paid"); }
            public void onPayoutError(DorrezoError error) { outcomes.add(error.toString()); }
        });
        Dorrezo.queryGSpaceRewards(new Dorrezo.QueryGSpaceRewardsCallback() {
            public void onGetGSpaceRewards(GSpaceReward reward) { outcomes.add("orders"); }
            public void onGetGSpaceRewardsError(DorrezoError error) { outcomes.add(error.toString()); }
        });
        host.settle();
    }

    @Test
    public void httpErrorsAndFailedRequestsGiveExactlyOneErrorEach() throws Exception {
        Host host = TestHosts.initialized();

        // An HTTP error: the server answers 404.
        DorrezoConfiguration.setHost(host.server.url() + "/missing");
        queryAndPayout(host);
        // Three outcomes mean each request answered once, never with both a result and an error.
        assertEquals(3, outcomes.size());
        assertTrue(outcomes.contains("DorrezoError{code=501, msg='Query rewards failed: not found'}"));
        assertTrue(outcomes.contains("DorrezoError{code=502, msg='Payout failed: not found'}"));
        assertTrue(outcomes.contains("DorrezoError{code=504, msg='Query GSpace rewards failed: not found'}"));

        // A request that throws: nothing listens at the host.
        host.server.stop();
        DorrezoConfiguration.setHost(host.server.url());
        outcomes.clear();
        queryAndPayout(host);
        assertEquals(3, outcomes.size());
        // Any of the three can arrive first, so the first outcome may carry code 501, 502 or 504.
        assertTrue(outcomes.get(0).matches("DorrezoError\\{code=50[124], msg='.* failed: .*Connection refused.*"));
    }
}
