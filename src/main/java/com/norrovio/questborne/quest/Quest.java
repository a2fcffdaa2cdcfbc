/*
 * Immutable definition of a quest: owning NPC type, rarity, reputation gate, repeat and cooldown
 * settings, optional time limit and prerequisite, objectives, rewards and dialogue lines. Reward
 * getters scale the stored base values by the rarity's multiplier and truncate to int. Dialogue
 * getters read fixed keys from one map and fall back to an empty string.
 */
package com.norrovio.questborne.quest;

import com.norrovio.questborne.entity.NPCType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Quest {

    private final ResourceLocation id;
    private final NPCType npcType;
    private final QuestRarity rarity;
    private final int reputationRequired;
    private final boolean repeatable;
    private final int cooldownTicks; // Per-quest cooldown in game ticks
    private final int timeLimitTicks; // Quest expiration in game ticks (0 = no time limit)
    private final ResourceLocation prerequisite; // Quest ID that must be completed first (null = none)
    private final List<QuestObjective> objectives;
    private final int questPoints;
    /**
     * Base reputation reward; getReputation returns it scaled by rarity.
     */
    private final int reputation;
    private final int bonusXp;
    private final List<ItemReward> itemRewards;
    /**
     * Keyed by "description", "accept", "decline", "in_progress" and "complete" in the getters
     * below; must not be null, since getDialogue calls getOrDefault on it.
     */
    private final Map<String, String> dialogue;

    public Quest(ResourceLocation id, NPCType npcType, QuestRarity rarity, int reputationRequired,
                 boolean repeatable, int cooldownTicks, int timeLimitTicks, ResourceLocation prerequisite,
                 List<QuestObjective> objectives, int questPoints,
                 int reputation, int bonusXp, List<ItemReward> itemRewards,
                 Map<String, String> dialogue) {
        this.id = id;
        this.npcType = npcType;
        this.rarity = rarity;
        this.reputationRequired = reputationRequired;
        this.repeatable = repeatable;
        this.cooldownTicks = cooldownTicks;
        this.timeLimitTicks = timeLimitTicks;
        this.prerequisite = prerequisite;
        // The lists and map are stored as passed in, with no defensive copy.
        this.objectives = objectives;
        this.questPoints = questPoints;
        this.reputation = reputation;
        this.bonusXp = bonusXp;
        this.itemRewards = itemRewards;
        this.dialogue = dialogue;
    }

    public ResourceLocation getId() {
        return id;
    }

    public NPCType getNpcType() {
        return npcType;
    }

    public QuestRarity getRarity() {
        return rarity;
    }

    public int getReputationRequired() {
        return reputationRequired;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    /** Per-quest cooldown in ticks. */
    public int getCooldownTicks() {
        return cooldownTicks;
    }

    /** Quest time limit in game ticks. 0 means no time limit. */
    public int getTimeLimitTicks() {
        return timeLimitTicks;
    }

    public boolean hasTimeLimit() {
        // Any value of zero or below counts as no time limit.
        return timeLimitTicks > 0;
    }

    /** The quest ID that must be completed before this quest becomes available. Null if no prerequisite. */
    public ResourceLocation getPrerequisite() {
        return prerequisite;
    }

    public boolean hasPrerequisite() {
        return prerequisite != null;
    }

    public List<QuestObjective> getObjectives() {
        return objectives;
    }

    public List<ItemReward> getItemRewards() {
        // A null reward list is reported as an empty list so callers can iterate without a null
        // check.
        return itemRewards != null ? itemRewards : Collections.emptyList();
    }

    /** Reward accessors — multiplied by the rarity's reward multiplier. */
    public int getQuestPoints() {
        // The cast truncates toward zero: 15 base points with a 1.5 multiplier gives 22.5,
        // returned as 22.
        return (int) (questPoints * rarity.getRewardMultiplier());
    }

    public int getReputation() {
        // Same scaling as getQuestPoints: base 10 with multiplier 1.5 gives 15.
        return (int) (reputation * rarity.getRewardMultiplier());
    }

    public int getBonusXp() {
        return (int) (bonusXp * rarity.getRewardMultiplier());
    }

    public String getDialogue(String key) {
        // A missing key returns "" instead of null, so each line getter below is never null.
        return dialogue.getOrDefault(key, "");
    }

    public String getDescription() {
        return getDialogue("description");
    }

    public String getAcceptLine() {
        return getDialogue("accept");
    }

    public String getDeclineLine() {
        return getDialogue("decline");
    }

    public String getInProgressLine() {
        return getDialogue("in_progress");
    }

    public String getCompleteLine() {
        return getDialogue("complete");
    }
}
