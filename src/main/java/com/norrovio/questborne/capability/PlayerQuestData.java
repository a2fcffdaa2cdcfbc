package com.norrovio.questborne.capability;

import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.config.SyncedConfig;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.quest.Quest;
import com.norrovio.questborne.quest.QuestInstance;
import com.norrovio.questborne.quest.QuestLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * Stores all quest-related data for a player.
 * <p>
 * Contains:
 * - Quest points (the generic currency)
 * - Per-NPC reputation values and tiers
 * - Active quest instances
 */
public class PlayerQuestData implements INBTSerializable<CompoundTag> {

    // Reputation tier thresholds are resolved from SyncedConfig at runtime.
    public static final int TIER_WANDERER = 0;
    public static final int TIER_ADVENTURER = 1;
    public static final int TIER_VETERAN = 2;
    public static final int TIER_CHAMPION = 3;
    public static final int TIER_LEGEND = 4;

    // Generic quest point currency
    private int questPoints;
    private int totalQuestPointsEarned;

    // Per-NPC-type reputation (keyed by NPCType.getId())
    private final Map<String, Integer> reputation;

    // Active quests this player is on
    private final List<QuestInstance> activeQuests;

    // ONCE-completed quest IDs (don't come back)
    private final Set<String> completedOnce;

    // Cooldown tracking: quest ID -> expiry game time
    private final Map<String, Long> cooldowns;

    // Hired follower types (one per type)
    private final Set<String> hiredTypes;

    // NPC types this player has met
    private final Set<String> metNpcTypes;

    public PlayerQuestData() {
        this.questPoints = 0;
        this.totalQuestPointsEarned = 0;
        this.reputation = new HashMap<>();
        this.activeQuests = new ArrayList<>();
        this.completedOnce = new HashSet<>();
        this.cooldowns = new HashMap<>();
        this.hiredTypes = new HashSet<>();
        this.metNpcTypes = new HashSet<>();
    }

    // ---- Quest Points ----

    public int getQuestPoints() {
        return questPoints;
    }

    public int getTotalQuestPointsEarned() {
        return totalQuestPointsEarned;
    }

    /**
     * Zero and negative amounts are ignored. The multiplier is applied and then truncated toward
     * zero, so 5 points at 1.5 gives 7. The lifetime total grows by the same scaled value.
     */
    public void addQuestPoints(int amount) {
        if (amount <= 0) return;
        int scaled = (int) (amount * QuestborneConfig.QP_MULTIPLIER.get());
        this.questPoints += scaled;
        this.totalQuestPointsEarned += scaled;
    }

    /** Admin override: sets points to exact value (clamp >= 0). Does not update totalQuestPointsEarned. */
    public void setQuestPoints(int value) {
        this.questPoints = Math.max(0, value);
    }

    /**
     * Spend quest points on a shop reward.
     * Returns false if the player can't afford it.
     */
    public boolean spendQuestPoints(int amount) {
        // No lower bound is placed on amount, so a negative amount always succeeds and increases
        // the balance.
        if (this.questPoints >= amount) {
            this.questPoints -= amount;
            return true;
        }
        return false;
    }

    // ---- Reputation ----

    public int getReputation(NPCType npcType) {
        return reputation.getOrDefault(npcType.getId(), 0);
    }

    /**
     * Admin override: sets reputation directly to exact value (clamped to 0..REP_LEGEND). Does not affect totalQuestPointsEarned.
     */
    public void setReputation(NPCType npcType, int value) {
        // The cap comes from the local config, while tier lookup uses SyncedConfig. Rep is
        // therefore stored against the server value and displayed against the synced one.
        int maxRep = QuestborneConfig.REP_LEGEND.get();
        reputation.put(npcType.getId(), Math.max(0, Math.min(value, maxRep)));
    }

    public void addReputation(NPCType npcType, int amount) {
        // Unlike quest points, negative amounts are allowed here and can reduce reputation. The
        // result is clamped to 0..REP_LEGEND. For example, 40 rep at 1.5 with current 590 and
        // legend 600 gives 600, not 650.
        int scaled = (int) (amount * QuestborneConfig.REP_MULTIPLIER.get());
        int current = reputation.getOrDefault(npcType.getId(), 0);
        int maxRep = QuestborneConfig.REP_LEGEND.get();
        reputation.put(npcType.getId(), Math.max(0, Math.min(current + scaled, maxRep)));
    }

    /**
     * Get the reputation tier level for a specific NPC type.
     * Returns TIER_WANDERER through TIER_LEGEND.
     */
    public int getReputationTierLevel(NPCType npcType) {
        int rep = getReputation(npcType);
        // Checked from the highest tier down, so the first threshold met wins. This still gives a
        // single tier when the thresholds are out of order.
        if (rep >= SyncedConfig.repLegend()) return TIER_LEGEND;
        if (rep >= SyncedConfig.repChampion()) return TIER_CHAMPION;
        if (rep >= SyncedConfig.repVeteran()) return TIER_VETERAN;
        if (rep >= SyncedConfig.repAdventurer()) return TIER_ADVENTURER;
        return TIER_WANDERER;
    }

    /**
     * Get the human-readable tier name for an NPC type.
     */
    public String getReputationTier(NPCType npcType) {
        return tierName(getReputationTierLevel(npcType));
    }

    /** Get the display name for a tier level. */
    public static String tierName(int tierLevel) {
        return switch (tierLevel) {
            case TIER_ADVENTURER -> "Adventurer";
            case TIER_VETERAN -> "Veteran";
            case TIER_CHAMPION -> "Champion";
            case TIER_LEGEND -> "Legend";
            default -> "Wanderer";
        };
    }

    // ---- Active Quests ----

    public List<QuestInstance> getActiveQuests() {
        return Collections.unmodifiableList(activeQuests);
    }

    public boolean canAcceptQuest() {
        // Also used as the first gate in acceptQuest, so it is checked before the duplicate and
        // quest lookups.
        return activeQuests.size() < SyncedConfig.maxActiveQuests();
    }

    /**
     * Accept a new quest. Returns false if player can't accept (at max, already
     * have this quest, etc.).
     */
    public boolean acceptQuest(ResourceLocation questId, BlockPos playerPos,
                                String playerDimension, long gameTime, long day, long playerSeed) {
        // The checks run in order and the first failure returns false with no reason given.
        // Nothing is changed unless every check passes.
        if (!canAcceptQuest()) return false;

        // Check if already active
        for (QuestInstance active : activeQuests) {
            if (active.getQuestId().equals(questId)) return false;
        }

        // Check if ONCE and already completed
        Quest quest = QuestLoader.getQuest(questId);
        if (quest == null) return false;

        // completedOnce records every completed quest, but it only blocks re-acceptance for quests
        // that are not repeatable.
        if (!quest.isRepeatable() && hasCompletedOnce(questId)) return false;

        // Check reputation requirement
        if (getReputation(quest.getNpcType()) < quest.getReputationRequired()) return false;

        // Check prerequisite quest
        if (quest.hasPrerequisite() && !hasCompletedOnce(quest.getPrerequisite())) return false;

        // Check cooldown
        String cooldownKey = questId.toString();
        // A stored expiry is kept after it passes. It only stops blocking once gameTime reaches
        // it.
        if (cooldowns.containsKey(cooldownKey) && gameTime < cooldowns.get(cooldownKey)) return false;

        // Create the quest instance
        QuestInstance instance = QuestInstance.create(quest, gameTime, day, playerSeed, playerPos, playerDimension);
        activeQuests.add(instance);
        return true;
    }

    /**
     * Get an active quest instance by quest ID, or null if not active.
     */
    public QuestInstance getActiveQuest(ResourceLocation questId) {
        for (QuestInstance instance : activeQuests) {
            if (instance.getQuestId().equals(questId)) return instance;
        }
        return null;
    }

    /**
     * Complete a quest and grant rewards.
     * Returns true if the quest was completed, false otherwise.
     */
    public boolean completeQuest(ResourceLocation questId, long gameTime) {
        QuestInstance instance = getActiveQuest(questId);
        // Requires the instance to report completion. Quests that are still in progress cannot be
        // turned in here.
        if (instance == null || !instance.isCompleted()) return false;

        Quest quest = QuestLoader.getQuest(questId);
        // If the quest definition has since been unloaded, the instance stays active and no
        // rewards are paid.
        if (quest == null) return false;

        // Grant rewards
        addQuestPoints(quest.getQuestPoints());
        addReputation(quest.getNpcType(), quest.getReputation());

        // Remove from active
        activeQuests.remove(instance);

        // Track completion
        completedOnce.add(questId.toString());

        // Set cooldown for repeatable quests (scaled by cooldown multiplier)
        if (quest.isRepeatable()) {
            // The multiplier is applied and then truncated. For example, 24000 ticks at 0.5 gives
            // an expiry of gameTime + 12000.
            long cooldownTicks = (long) (quest.getCooldownTicks() * QuestborneConfig.COOLDOWN_MULTIPLIER.get());
            cooldowns.put(questId.toString(), gameTime + cooldownTicks);
        }

        return true;
    }

    /**
     * Abandon an active quest (no penalty).
     */
    public void abandonQuest(ResourceLocation questId) {
        activeQuests.removeIf(q -> q.getQuestId().equals(questId));
    }

    /**
     * Check if a ONCE quest has been completed.
     */
    public boolean hasCompletedOnce(ResourceLocation questId) {
        return completedOnce.contains(questId.toString());
    }

    public int getCompletedCount() {
        return completedOnce.size();
    }

    /** Returns a read-only view of all ONCE-completed quest ID strings. */
    public Set<String> getCompletedQuestIds() {
        return Collections.unmodifiableSet(completedOnce);
    }

    // ---- Follower Hire Tracking ----

    /** Returns true if the player has already hired a follower of this type. */
    public boolean hasHiredType(String npcTypeId) {
        return hiredTypes.contains(npcTypeId);
    }

    /** Records that the player has hired a follower of this type. */
    public void addHiredType(String npcTypeId) {
        hiredTypes.add(npcTypeId);
    }

    /** Removes the hired flag for a type, allowing the player to hire another of that type. */
    public void removeHiredType(String npcTypeId) {
        hiredTypes.remove(npcTypeId);
    }

    // ---- Met-NPC Tracking ----

    /** Returns true if the player has met an NPC of this type. */
    public boolean hasMetNpcType(String npcTypeId) {
        return metNpcTypes.contains(npcTypeId);
    }

    /** Records that the player has met an NPC of this type. */
    public void markNpcTypeMet(String npcTypeId) {
        metNpcTypes.add(npcTypeId);
    }

    // ---- Cooldowns ----

    /**
     * Check if a quest is on cooldown.
     */
    public boolean isOnCooldown(ResourceLocation questId, long gameTime) {
        Long cooldownEnd = cooldowns.get(questId.toString());
        return cooldownEnd != null && gameTime < cooldownEnd;
    }

    // ---- Shop Discount ----

    /**
     * Returns the discount multiplier for the given reputation tier level.
     * E.g. 0.90 means 10% cheaper. Apply by multiplying the item's QP cost.
     */
    public static double getShopDiscountMultiplier(int tierLevel) {
        return switch (tierLevel) {
            case TIER_ADVENTURER -> 0.95;  // 5% cheaper
            case TIER_VETERAN    -> 0.90;  // 10% cheaper
            case TIER_CHAMPION   -> 0.85;  // 15% cheaper
            case TIER_LEGEND     -> 0.75;  // 25% cheaper
            default              -> 1.0;   // no discount
        };
    }

    /**
     * Applies shop discount to a QP cost and returns the discounted value.
     * Always returns at least 1 QP (nothing is free).
     */
    public static int applyShopDiscount(int cost, int tierLevel) {
        // Truncates, then floors at 1. For example, cost 10 at Legend gives 7, and cost 1 at any
        // tier stays 1. A cost of 0 or less also becomes 1.
        return Math.max(1, (int)(cost * getShopDiscountMultiplier(tierLevel)));
    }

    // ---- Serialization ----

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        return save();
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        load(tag);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("QuestPoints", questPoints);
        tag.putInt("TotalQPEarned", totalQuestPointsEarned);

        // Reputation
        CompoundTag repTag = new CompoundTag();
        for (Map.Entry<String, Integer> entry : reputation.entrySet()) {
            repTag.putInt(entry.getKey(), entry.getValue());
        }
        tag.put("Reputation", repTag);

        // Active quests
        ListTag questList = new ListTag();
        for (QuestInstance instance : activeQuests) {
            questList.add(instance.save());
        }
        tag.put("ActiveQuests", questList);

        // Completed ONCE quests
        ListTag completedList = new ListTag();
        for (String id : completedOnce) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", id);
            completedList.add(entry);
        }
        tag.put("CompletedOnce", completedList);

        // Cooldowns
        CompoundTag cooldownTag = new CompoundTag();
        for (Map.Entry<String, Long> entry : cooldowns.entrySet()) {
            cooldownTag.putLong(entry.getKey(), entry.getValue());
        }
        tag.put("Cooldowns", cooldownTag);

        // Hired types
        ListTag hiredList = new ListTag();
        for (String typeId : hiredTypes) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Type", typeId);
            hiredList.add(entry);
        }
        tag.put("HiredTypes", hiredList);

        // Met NPC types
        ListTag metList = new ListTag();
        for (String typeId : metNpcTypes) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Type", typeId);
            metList.add(entry);
        }
        tag.put("MetNpcTypes", metList);

        return tag;
    }

    public void load(CompoundTag tag) {
        // Missing keys read as 0 or empty, so loading a blank tag resets the player to fresh data.
        this.questPoints = tag.getInt("QuestPoints");
        this.totalQuestPointsEarned = tag.getInt("TotalQPEarned");

        // Reputation
        reputation.clear();
        CompoundTag repTag = tag.getCompound("Reputation");
        for (String key : repTag.getAllKeys()) {
            reputation.put(key, repTag.getInt(key));
        }

        // Active quests
        activeQuests.clear();
        // Lists of any other type load as empty.
        ListTag questList = tag.getList("ActiveQuests", Tag.TAG_COMPOUND);
        for (int i = 0; i < questList.size(); i++) {
            activeQuests.add(QuestInstance.load(questList.getCompound(i)));
        }

        // Completed ONCE quests
        completedOnce.clear();
        ListTag completedList = tag.getList("CompletedOnce", Tag.TAG_COMPOUND);
        for (int i = 0; i < completedList.size(); i++) {
            completedOnce.add(completedList.getCompound(i).getString("Id"));
        }

        // Cooldowns
        cooldowns.clear();
        CompoundTag cooldownTag = tag.getCompound("Cooldowns");
        for (String key : cooldownTag.getAllKeys()) {
            cooldowns.put(key, cooldownTag.getLong(key));
        }

        // Hired types (tag may be absent on old saves)
        hiredTypes.clear();
        // Without this check, saves lacking the key still load as an empty list. The check only
        // makes that case explicit.
        if (tag.contains("HiredTypes")) {
            ListTag hiredList = tag.getList("HiredTypes", Tag.TAG_COMPOUND);
            for (int i = 0; i < hiredList.size(); i++) {
                hiredTypes.add(hiredList.getCompound(i).getString("Type"));
            }
        }

        // Met NPC types (tag may be absent on old saves)
        metNpcTypes.clear();
        if (tag.contains("MetNpcTypes")) {
            ListTag metList = tag.getList("MetNpcTypes", Tag.TAG_COMPOUND);
            for (int i = 0; i < metList.size(); i++) {
                metNpcTypes.add(metList.getCompound(i).getString("Type"));
            }
        }
    }

    /**
     * Copy all data from another instance.
     */
    public void copyFrom(PlayerQuestData other) {
        this.questPoints = other.questPoints;
        this.totalQuestPointsEarned = other.totalQuestPointsEarned;

        this.reputation.clear();
        this.reputation.putAll(other.reputation);

        this.activeQuests.clear();
        // The quest instances are shared with the source rather than copied, so progress made
        // through either object shows in both.
        this.activeQuests.addAll(other.activeQuests); // Same references

        this.completedOnce.clear();
        this.completedOnce.addAll(other.completedOnce);

        this.cooldowns.clear();
        this.cooldowns.putAll(other.cooldowns);

        this.hiredTypes.clear();
        this.hiredTypes.addAll(other.hiredTypes);

        this.metNpcTypes.clear();
        this.metNpcTypes.addAll(other.metNpcTypes);
    }
}
