package com.norrovio.questborne.advancement;

import com.norrovio.questborne.Questborne;
import com.norrovio.questborne.quest.QuestRarity;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;

/**
 * Bridges gameplay events to advancements.
 * Quest advancements are granted manually by awarding every remaining
 * criterion through player.getAdvancements().award().
 *
 * This class provides static methods that are called from game events
 * to grant the appropriate advancement to the player.
 */
public class QuestborneAdvancements {

    /**
     * Grant an advancement to a player by its ID (path within the questborne namespace).
     * Does nothing if the advancement doesn't exist or is already done.
     */
    public static void grantAdvancement(ServerPlayer player, String id) {
        // Advancements are looked up in the server's loaded set under the mod namespace. An id
        // with no matching advancement is skipped without error.
        ServerAdvancementManager advancements = player.server.getAdvancements();
        AdvancementHolder advancement = advancements.get(
            ResourceLocation.fromNamespaceAndPath(Questborne.MOD_ID, id));
        if (advancement == null) return;

        // Awarding every remaining criterion completes the advancement however many criteria its
        // definition has. Once it is done, the loop is skipped, so repeat calls are no-ops.
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        if (!progress.isDone()) {
            for (String criterion : progress.getRemainingCriteria()) {
                player.getAdvancements().award(advancement, criterion);
            }
        }
    }

    /**
     * Fire the appropriate advancements when a quest event happens.
     * Call these from the relevant game logic methods.
     */
    public static void onQuestAccepted(ServerPlayer player) {
        grantAdvancement(player, "quest_accepted");
    }

    public static void onQuestCompleted(ServerPlayer player, QuestRarity rarity) {
        grantAdvancement(player, "quest_completed");

        // COMMON and any other rarity grant only the generic completion advancement.
        switch (rarity) {
            case UNCOMMON -> grantAdvancement(player, "complete_uncommon");
            case RARE -> grantAdvancement(player, "complete_rare");
            case EPIC -> grantAdvancement(player, "complete_epic");
            default -> { }
        }
    }

    /**
     * Tier names must match the exact strings returned by PlayerQuestData.tierName. "Wanderer" or
     * any other string grants nothing.
     */
    public static void onReputationTierReached(ServerPlayer player, String tier) {
        switch (tier) {
            case "Adventurer" -> grantAdvancement(player, "tier_adventurer");
            case "Veteran" -> grantAdvancement(player, "tier_veteran");
            case "Champion" -> grantAdvancement(player, "tier_champion");
            case "Legend" -> grantAdvancement(player, "tier_legend");
            default -> { }
        }
    }
}
