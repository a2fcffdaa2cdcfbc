package com.norrovio.questborne.config;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Config values received from the server. Until they arrive, each getter falls back to the
 * local {@link QuestborneConfig}.
 */
public final class SyncedConfig {

    private SyncedConfig() {}

    /**
     * Stays false until accept() runs, and nothing here ever resets it. Once set, the synced
     * values win for the rest of the session.
     */
    private static boolean received;

    private static int hireTier;
    private static int maxActiveQuests;
    private static int repAdventurer;
    private static int repVeteran;
    private static int repChampion;
    private static int repLegend;
    /**
     * Starts empty so that isDisabled has a valid set even before any values have been received.
     */
    private static Set<String> disabledNpcTypes = Set.of();

    /** Stores the received values; from then on they take precedence over the local config. */
    public static void accept(int hireTier, int maxActiveQuests,
            int repAdventurer, int repVeteran, int repChampion, int repLegend,
            Collection<String> disabledNpcTypes) {
        SyncedConfig.hireTier = hireTier;
        SyncedConfig.maxActiveQuests = maxActiveQuests;
        SyncedConfig.repAdventurer = repAdventurer;
        SyncedConfig.repVeteran = repVeteran;
        SyncedConfig.repChampion = repChampion;
        SyncedConfig.repLegend = repLegend;
        // Makes an immutable copy, so later changes to the caller's collection cannot alter the
        // synced state. Set.copyOf also throws if the collection contains null.
        SyncedConfig.disabledNpcTypes = Set.copyOf(disabledNpcTypes);
        // Set last so that getters never see received as true while the fields are still being
        // filled. This only holds for code on the same thread, since there is no synchronization.
        received = true;
    }

    public static int hireTier() {
        return received ? hireTier : QuestborneConfig.HIRE_TIER.get();
    }

    public static int maxActiveQuests() {
        return received ? maxActiveQuests : QuestborneConfig.MAX_ACTIVE_QUESTS.get();
    }

    public static int repAdventurer() {
        return received ? repAdventurer : QuestborneConfig.REP_ADVENTURER.get();
    }

    public static int repVeteran() {
        return received ? repVeteran : QuestborneConfig.REP_VETERAN.get();
    }

    public static int repChampion() {
        return received ? repChampion : QuestborneConfig.REP_CHAMPION.get();
    }

    public static int repLegend() {
        return received ? repLegend : QuestborneConfig.REP_LEGEND.get();
    }

    /**
     * Whether the given NPC type is disabled. Without received values and before the local
     * config is loaded, nothing counts as disabled.
     */
    public static boolean isDisabled(String npcTypeId) {
        if (received) {
            return disabledNpcTypes.contains(npcTypeId);
        }
        // Reading a ConfigValue before its spec has loaded fails. The isLoaded() check lets early
        // callers get false instead.
        return QuestborneConfig.SPEC.isLoaded()
                && QuestborneConfig.DISABLED_NPC_TYPES.get().contains(npcTypeId);
    }

    /** Thresholds in tier order: Adventurer, Veteran, Champion, Legend. */
    public static List<Integer> repThresholds() {
        // The order is fixed, so index 0 is Adventurer and index 3 is Legend, matching the 1-based
        // hireTier. Values come from the same synced-or-local source as the individual getters.
        return List.of(repAdventurer(), repVeteran(), repChampion(), repLegend());
    }
}
