package com.norrovio.questborne.quest;

import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.NPCType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Manages the daily quest rotation.
 * Every Minecraft day, each NPC gets a new set of quests.
 */
public class QuestRotation {

    // Maps NPC type -> List of currently available quests
    private static final Map<NPCType, List<Quest>> DAILY_QUESTS = new HashMap<>();
    private static long lastRotationDay = -1;
    private static long worldSeed = 0;

    /**
     * Called periodically to check if quests need rotation.
     * Rotation occurs when the dayCount changes.
     */
    public static synchronized void checkRotation(long currentDay, long seed) {
        // Reset first so that a world change on the same day number still re-rolls.
        if (worldSeed != seed) {
            worldSeed = seed;
            // Force a re-roll if the seed changed (e.g. a different world
            // loaded at the same in-world day).
            lastRotationDay = -1;
        }
        if (currentDay != lastRotationDay) {
            lastRotationDay = currentDay;
            rotate(currentDay);
        }
    }

    private static void rotate(long day) {
        DAILY_QUESTS.clear();
        
        // Select quests for all known NPC types, not just the built-ins
        for (NPCType type : NPCType.values()) {
            // Disabled and uncompletable quests are already filtered out here.
            List<Quest> allForType = QuestLoader.getQuestsForNPCType(type);
            
            // If an NPCType is registered but has no quests in the pool, skip it
            if (allForType == null || allForType.isEmpty()) continue;

            // Use combined seed from world seed + day for consistent but varied quest selection
            Random rand = new Random(worldSeed * 31L + day * 17L + type.getSortIndex());
            List<Quest> shuffled = new ArrayList<>(allForType);
            Collections.shuffle(shuffled, rand);
            
            DAILY_QUESTS.put(type, shuffled);
        }
    }

    /**
     * Gets the daily quest pool for a given NPC type.
     */
    public static synchronized List<Quest> getDailyQuests(NPCType type, int playerRep) {
        // Lazy initialization safety net
        if (!DAILY_QUESTS.containsKey(type)) {
            // This rebuilds every type, not just the missing one. It also triggers on each call
            // for a type with no quests, since rotate never stores an empty list for it.
            rotate(lastRotationDay >= 0 ? lastRotationDay : 0);
        }

        List<Quest> shuffled = DAILY_QUESTS.getOrDefault(type, List.of());
        int questsPerNpc = QuestborneConfig.QUESTS_PER_NPC.get();
        
        List<Quest> result = new ArrayList<>();
        for (Quest q : shuffled) {
            // The whole shuffled list is kept and filtered per player. Players with different
            // reputation see different subsets of the same daily order.
            if (q.getReputationRequired() <= playerRep) {
                result.add(q);
                if (result.size() >= questsPerNpc) break;
            }
        }
        return result;
    }

    /**
     * Throws away the cached daily pools. The next {@link #getDailyQuests}
     * call rebuilds them via {@link #rotate(long)} from the current
     * {@link QuestLoader} state.
     */
    public static synchronized void invalidate() {
        // lastRotationDay is left unchanged, so the lazy rebuild reuses the same day and produces
        // the same shuffle for an unchanged pool.
        DAILY_QUESTS.clear();
    }

    /**
     * Gets the last day a rotation ran for, or -1 if none has run yet.
     */
    public static long getLastRotationDay() {
        // This read is not synchronized, unlike the other accessors.
        return lastRotationDay;
    }
}
