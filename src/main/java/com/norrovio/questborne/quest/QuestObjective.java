package com.norrovio.questborne.quest;

import net.minecraft.resources.ResourceLocation;

/**
 * Represents a single objective within a quest.
 * Supports min-max ranges like "Bring 1 to 5 dead bodies".
 */
public class QuestObjective {

    /**
     * The types of objectives a quest can have.
     */
    public enum ObjectiveType {
        KILL,               // Kill specific mob(s)
        OBTAIN,             // Collect specific item
        OBTAIN_TAG,         // Collect items that are a part of certain groups like food, logs, etc.
        CRAFT,              // Craft specific item
        BREED,              // Breed animals
        VISIT_STRUCTURE,    // Find a structure
        VISIT_BIOME,        // Visit a specific biome
        VISIT_DIMENSION,    // Travel to a specific dimension
        TRAVEL_DISTANCE,    // Walk a certain distance
        DELIVER,            // Deliver items back to the NPC
        SURVIVE_DAYS,       // Do nothing but exist for a certain number of Minecraft days
        TAME,               // Tame a certain number of wild animals
        /**
         * Reach a Y-level (altitude). The target Y is taken from the
         * objective's count and stored as the min count; it must be at least 1.
         */
        REACH_HEIGHT;

        public static ObjectiveType fromString(String s) {
            try {
                return valueOf(s.toUpperCase());
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Unknown objective type '" + s + "'. " +
                        "Valid types: kill, obtain, obtain_tag, craft, breed, visit_structure, visit_biome, " +
                        "visit_dimension, travel_distance, deliver, survive_days, tame, reach_height");
            }
        }
    }

    private final ObjectiveType type;
    private final ResourceLocation target;  // Item, entity, structure, or tag depending on type
    private final int minCount;
    private final int maxCount;
    
    private final boolean consume;

    /**
     * Counts are stored as given. Callers are responsible for min <= max; the loader does not
     * enforce it.
     */
    public QuestObjective(ObjectiveType type, ResourceLocation target, int minCount, int maxCount, boolean consume) {
        this.type = type;
        this.target = target;
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.consume = consume;
    }

    public ObjectiveType getType() { return type; }
    public ResourceLocation getTarget() { return target; }
    public int getMinCount() { return minCount; }
    public int getMaxCount() { return maxCount; }
    
    public boolean shouldConsume() { return consume; }

    /**
     * Picks a count between min and max derived from the given seed.
     */
    public int rollCount(long seed) {
        // Equal bounds skip the modulo, which also covers REACH_HEIGHT and single-integer counts.
        if (minCount == maxCount) return minCount;
        int range = maxCount - minCount + 1;
        // Math.abs(Long.MIN_VALUE) stays negative, so that one seed gives a count below min. For
        // min 1, max 5, seed 12: 1 + 12 % 5 = 3.
        return minCount + (int) (Math.abs(seed) % range);
    }

    /**
     * Returns the fixed target count (used for sync/display purposes).
     * For ranges, this returns max_count.
     */
    public int getCount() {
        // This is not the rolled count. For a 1-5 range it always returns 5, whatever rollCount
        // picked.
        return maxCount;
    }
}
