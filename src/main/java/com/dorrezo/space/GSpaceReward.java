package com.dorrezo.space;

import java.util.List;

/**
 * The unpaid GSpace orders, with the server's text they came from.
 */
public class GSpaceReward {

    /**
     * The builder is kept, not copied. Changing it after build() changes this reward.
     */
    private final Builder builder;

    public GSpaceReward(Builder builder) {
        this.builder = builder;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // The server's original text. It is null when original() was never set.
        return builder.original;
    }

    public static class Builder {

        private List<GSpaceOrder> rewardList;
        private String original;

        public Builder rewardList(List<GSpaceOrder> rewardList) {
            this.rewardList = rewardList;
            return this;
        }

        public Builder original(String original) {
            this.original = original;
            return this;
        }

        public GSpaceReward build() {
            return new GSpaceReward(this);
        }
    }

    /**
     * Of these fields, payoutGSpaceRewards sends only orderId, rewardId and timestamp. Extra and
     * amount are not sent.
     */
    public static class GSpaceOrder {

        private String orderId;
        private String rewardId;
        private long timestamp;
        private String extra;
        private long amount;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getRewardId() {
            return rewardId;
        }

        public void setRewardId(String rewardId) {
            this.rewardId = rewardId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setAmount(long amount) {
            this.amount = amount;
        }
    }
}
