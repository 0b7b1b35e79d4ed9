package com.dorrezo.space;

import static org.junit.Assert.assertTrue;

import com.dorrezo.example.Host;
import com.dorrezo.space.unity.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PubTaskAndGSpaceTest {

    @Test
    public void aCompletedPubTaskOpensAnOrderThatIsPaidOnce() throws Exception {
        Host host = TestHosts.initialized();

        // Before any task completes, the query fails with 504.
        Bridge.queryGSpaceRewards();
        host.settle();
        assertTrue(host.output().contains("onGetGSRewardsError: DorrezoError{code=504, msg='Query GSpace rewards failed: no data'}"));

        Bridge.notifyPubTaskCompleted("task-1", "{\"amount\":5}");
        host.settle();
        assertTrue(host.output().contains("onPubTaskNotifySuccess: task-1"));
        // A task id completes only once, so a second notify fails with 503.
        Bridge.notifyPubTaskCompleted("task-1");
        host.settle();
        assertTrue(host.output().contains("onPubTaskNotifyError: [\"task-1\",\"DorrezoError{code=503, msg='Complete tasks failed: task task-1 already completed'}\"]"));

        Bridge.queryGSpaceRewards();
        host.settle();
        // The completed task becomes order GS1 with rid "R-" plus the task id. It carries the
        // task's params and the task id as pext1.
        assertTrue(host.output().contains("onGetGSRewards: {\"code\":0,\"msg\":\"ok\",\"data\":[{\"no\":\"GS1\",\"rid\":\"R-task-1\""));
        assertTrue(host.output().contains("\"amount\":5,\"pext1\":\"task-1\"}]}"));

        String[] orders = {"{\"no\":\"GS1\",\"rid\":\"R-task-1\",\"ts\":1}"};
        Bridge.payoutGSpaceReward(orders);
        host.settle();
        assertTrue(host.output().contains("DorrezoEvents.onGSRewardPayoutSuccess: "));
        // Paying GS1 again and paying the unknown GS9 both fail with 505.
        Bridge.payoutGSpaceReward(orders);
        Bridge.payoutGSpaceReward(new String[]{"{\"no\":\"GS9\"}"});
        host.settle();
        assertTrue(host.output().contains("onGSRewardPayoutError: DorrezoError{code=505, msg='Do GSpace payout failed: order GS1 is unknown or paid'}"));
        assertTrue(host.output().contains("onGSRewardPayoutError: DorrezoError{code=505, msg='Do GSpace payout failed: order GS9 is unknown or paid'}"));

        Bridge.queryGSpaceRewards();
        host.settle();
        // The paid order is no longer listed, so "no data" appears a second time.
        assertTrue(host.output().indexOf("no data") != host.output().lastIndexOf("no data"));
    }
}
