package com.dorrezo.space;

import android.text.TextUtils;

import com.dorrezo.space.code.InitConfig;
import com.dorrezo.space.code.PageConfig;
import com.dorrezo.space.code.PlacementConfig;
import com.dorrezo.space.code.SdkInitializer;

import java.util.Map;

public class DorrezoReward {

    private final Builder builder;
    private static final String TYPE_REWARDS = "rewards";
    private static final String TYPE_SPENT = "spent";
    private static final String TYPE_AVAILABLE = "available";

    /**
     * Returns the total available for offer wall placements.
     */
    public int getOfferWallAvailable() {
        return getTotalByModelAndType(1, TYPE_AVAILABLE);
    }

    /**
     * Returns the total rewards for offer wall placements.
     */
    public int getOfferWallTotalRewards() {
        return getTotalByModelAndType(1, TYPE_REWARDS);
    }

    /**
     * Returns the total spent for offer wall placements.
     */
    public int getOfferWallTotalSpent() {
        return getTotalByModelAndType(1, TYPE_SPENT);
    }

    /**
     * Returns the total available for interactive placements.
     */
    public int getInteractiveAvailable() {
        return getTotalByModelAndType(0, TYPE_AVAILABLE);
    }

    /**
     * Returns the total rewards for interactive placements.
     */
    public int getInteractiveTotalRewards() {
        return getTotalByModelAndType(0, TYPE_REWARDS);
    }

    /**
     * Returns the total spent for interactive placements.
     */
    public int getInteractiveTotalSpent() {
        return getTotalByModelAndType(0, TYPE_SPENT);
    }

    /**
     * Sums one counter over placements whose init-config entry has placementType equal to
     * modelType; offer wall uses 1 and interactive uses 0. Placements with an empty name, or
     * missing from the current init configuration, are left out.
     */
    private int getTotalByModelAndType(int modelType, String totalType) {
        int result = 0;
        Map<String, PageConfig> rewardMap = builder.placementRewardMap;
        if (rewardMap == null || rewardMap.isEmpty()) return result;

        for (Map.Entry<String, PageConfig> entry : rewardMap.entrySet()) {
            if (entry == null) continue;

            String placementName = entry.getKey();
            InitConfig config;
            PlacementConfig placementConfig = !TextUtils.isEmpty(placementName)
                    && (config = SdkInitializer.SingletonHolder.instance.config) != null
                    && config.placements != null
                    ? config.placements.get(placementName) : null;
            if (placementConfig == null) continue;

            if (placementConfig.placementType != modelType) continue;

            // Each counter name reads the PageConfig field of that name. Any other type name adds
            // nothing, so the result is 0.
            if (TextUtils.equals(TYPE_REWARDS, totalType)) {
                result += entry.getValue().rewards;
            } else if (TextUtils.equals(TYPE_SPENT, totalType)) {
                result += entry.getValue().spent;
            } else if (TextUtils.equals(TYPE_AVAILABLE, totalType)) {
                result += entry.getValue().available;
            }
        }

        return result;
    }

    /**
     * Returns the total amount of available all placements.
     */
    public int getTotalAvailable() {
        return total(TYPE_AVAILABLE);
    }

    /**
     * Returns the total amount of rewards for all placements.
     */
    public int getTotalRewards() {
        return total(TYPE_REWARDS);
    }

    /**
     * Returns the total spent for all placements
     */
    public int getTotalSpent() {
        return total(TYPE_SPENT);
    }

    /**
     * Sums over every entry with no placement filter. For example, entries with rewards 5 and 3
     * give 8 for getTotalRewards. A null or empty map gives 0.
     */
    private int total(String type) {
        int result = 0;
        Map<String, PageConfig> rewardMap = builder.placementRewardMap;
        if (rewardMap == null || rewardMap.isEmpty()) return result;
        for (Map.Entry<String, PageConfig> rewardEntry : rewardMap.entrySet()) {
            if (rewardEntry == null) continue;
            if (TextUtils.equals(TYPE_REWARDS, type)) {
                result += rewardEntry.getValue().rewards;
            } else if (TextUtils.equals(TYPE_SPENT, type)) {
                result += rewardEntry.getValue().spent;
            } else if (TextUtils.equals(TYPE_AVAILABLE, type)) {
                result += rewardEntry.getValue().available;
            }
        }
        return result;
    }

    /**
     * The counters of one placement, or null when it is unknown or no map was set.
     */
    private PageConfig placementReward(String placement) {
        return builder.placementRewardMap == null ? null : builder.placementRewardMap.get(placement);
    }

    /**
     * Returns the available value for a specific placement.
     */
    public int getAvailableByPlacement(String placement) {
        // An unknown placement gives 0 rather than failing.
        PageConfig reward = placementReward(placement);
        return reward == null ? 0 : reward.available;
    }

    /**
     * Returns extra info for a specific placement (if any).
     */
    public String getExtraInfoByPlacement(String placement) {
        PageConfig reward = placementReward(placement);
        // An unknown placement gives an empty string. A known one returns extraInfo as stored,
        // which may be null.
        return reward == null ? "" : reward.extraInfo;
    }

    /**
     * Returns rewards for a specific placement.
     */
    public int getRewardsByPlacement(String placement) {
        PageConfig reward = placementReward(placement);
        return reward == null ? 0 : reward.rewards;
    }

    /**
     * Returns the spent for a specific placement.
     */
    public int getSpentByPlacement(String placement) {
        PageConfig reward = placementReward(placement);
        return reward == null ? 0 : reward.spent;
    }

    public DorrezoReward(Builder builder) {
        this.builder = builder;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // Returns the raw text given to Builder.original, or an empty string when no builder was
        // supplied.
        return builder != null ? builder.original : "";
    }

    /**
     * The map and text are held by reference. Later changes to the passed map show up in every
     * total.
     */
    public static class Builder {

        private Map<String, PageConfig> placementRewardMap;
        private String original;

        public Builder() {
        }

        public Builder prm(Map<String, PageConfig> placementRewardMap) {
            this.placementRewardMap = placementRewardMap;
            return this;
        }

        public Builder original(String original) {
            this.original = original;
            return this;
        }

        public DorrezoReward build() {
            return new DorrezoReward(this);
        }
    }
}
