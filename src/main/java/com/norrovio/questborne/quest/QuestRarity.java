package com.norrovio.questborne.quest;

import com.norrovio.questborne.config.QuestborneConfig;

/**
 * Quest rarity tiers with color coding and reward multipliers.
 * Pre-configured rarity tiers — data pack authors assign one of these to each quest.
 */
public enum QuestRarity {
    /**
     * The last value is the default time limit in ticks. 432000 / 24000 = 18 in-game days, and
     * each tier after it doubles.
     */
    COMMON("common", "Common", 0xFFBBBBBB, 1.0, 432000),        // Gray Color with Default 18 game days time limit
    UNCOMMON("uncommon", "Uncommon", 0xFF55FF55, 1.15, 864000),     // Green Color with Default 36 game days time limit
    RARE("rare", "Rare", 0xFF5555FF, 1.3, 1728000),          // Blue Color with Default 72 game days time limit
    EPIC("epic", "Epic", 0xFFAA00AA, 1.5, 3456000);         // Purple Color with Default 144 game days time limit

    private final String id;
    private final String displayName;
    private final int color;
    private final double rewardMultiplier;
    // A value of 0 means there is no time limit
    private final int defaultTimeLimitTicks;

    QuestRarity(String id, String displayName, int color, double rewardMultiplier, int defaultTimeLimitTicks) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.rewardMultiplier = rewardMultiplier;
        this.defaultTimeLimitTicks = defaultTimeLimitTicks;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getColor() {
        return color;
    }

    /** Per-tier multiplier. Prefers the server config so operators can rebalance
     * tiers without recompiling, but falls back to the code default when config
     * isn't loaded yet. */
    public double getRewardMultiplier() {
        // The constructor multiplier is used only until the config loads. After that, the config
        // values replace it entirely.
        if (!com.norrovio.questborne.config.QuestborneConfig.SPEC.isLoaded()) return rewardMultiplier;
        return switch (this) {
            case COMMON -> com.norrovio.questborne.config.QuestborneConfig.RARITY_COMMON.get();
            case UNCOMMON -> com.norrovio.questborne.config.QuestborneConfig.RARITY_UNCOMMON.get();
            case RARE -> com.norrovio.questborne.config.QuestborneConfig.RARITY_RARE.get();
            case EPIC -> com.norrovio.questborne.config.QuestborneConfig.RARITY_EPIC.get();
        };
    }

    /** Time limit used by the quest loader when a quest has no time_limit field of its own.
     */
    public int getDefaultTimeLimitTicks() {
        return defaultTimeLimitTicks;
    }


    /**
     * Parses a rarity from its string id, defaulting to COMMON.
     */
    public static QuestRarity fromId(String id) {
        for (QuestRarity rarity : values()) {
            // The match ignores case, and any unknown or empty id returns COMMON instead of
            // failing.
            if (rarity.id.equalsIgnoreCase(id)) return rarity;
        }
        return COMMON;
    }
}
