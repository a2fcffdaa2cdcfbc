package com.norrovio.questborne.quest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrovio.questborne.Questborne;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.util.AddonLoadReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads quest definitions from data pack JSON files.
 * 
 * Data pack structure:
 * data/<namespace>/questborne/quests/<quest_id>.json
 * 
 * Any mod or data pack can add quests by placing JSON files in this directory.
 * Multiple registered namespaces can coexist.
 */
public class QuestLoader extends SimpleJsonResourceReloadListener {

    /**
     * Shared with the reload listener base class, which uses it to turn each quest file into a
     * JsonElement before apply runs.
     */
    private static final Gson GSON = new GsonBuilder().create();
    private static final Map<ResourceLocation, Quest> QUESTS = new HashMap<>();

    /**
     * Quest ids that reference content that doesn't exist (an objective
     * item/entity that isn't registered). Such quests are reported on load
     * via {@link AddonLoadReport} and excluded from pool selection so a bad
     * addon quest is never offered.
     */
    private static final Set<ResourceLocation> UNCOMPLETABLE = new HashSet<>();

    public QuestLoader() {
        super(GSON, "questborne/quests");
    }

    /**
     * Runs on every data pack reload. It rebuilds both static maps from scratch, so a quest
     * removed from a pack disappears after /reload.
     */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> entries, ResourceManager manager, ProfilerFiller profiler) {
        AddonLoadReport.begin("Quests");
        // Report files in the quest folder that didn't come through as parsed entries.
        AddonLoadReport.reportUnparsed("Quests", manager, "questborne/quests", entries.keySet());
        // Cleared only after the report has started, so a reload that throws partway leaves no
        // quests from the previous pack set.
        QUESTS.clear();
        UNCOMPLETABLE.clear();
        int count = 0;
        Map<String, Integer> namespaceCounts = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : entries.entrySet()) {
            // While a file is parsed the set holds only that file's own flags.
            Set<ResourceLocation> flaggedEarlier = new HashSet<>(UNCOMPLETABLE);
            UNCOMPLETABLE.clear();
            try {
                JsonObject json = entry.getValue().getAsJsonObject();
                Quest quest = parseQuest(entry.getKey(), json);
                // A replaced quest's flag goes with it; the replacement keeps only its own.
                flaggedEarlier.remove(quest.getId());
                // Two files resolving to the same id (through an explicit "id" field) are not an
                // error. The entry processed later replaces the earlier one, and iteration order
                // decides which one wins.
                if (QUESTS.containsKey(quest.getId()))
                    Questborne.LOGGER.info("Quest '{}' overridden by {}", quest.getId(), entry.getKey());
                QUESTS.put(quest.getId(), quest);
                // Counts by file namespace, not by quest id namespace. An addon file that
                // overrides a "questborne" id is still counted under the addon.
                namespaceCounts.merge(entry.getKey().getNamespace(), 1, Integer::sum);
                count++;
            } catch (Exception e) {
                Questborne.LOGGER.error("Failed to load quest '{}': {}", entry.getKey(), e.getMessage());
                AddonLoadReport.fail("Quests", entry.getKey(), e.getMessage());
            }
            UNCOMPLETABLE.addAll(flaggedEarlier);
        }
        // Daily pools hold Quest objects from the previous load, so they must be dropped after the
        // maps are rebuilt. Otherwise NPCs keep offering stale or removed quests.
        QuestRotation.invalidate();
        Questborne.LOGGER.info("Loaded {} quests", count);
        namespaceCounts.forEach((ns, c) -> {
            // The built-in namespace is left out so the log only lists addon contributions.
            if (!ns.equals("questborne")) Questborne.LOGGER.info("  + {} quests from addon '{}'", c, ns);
        });
    }

    private Quest parseQuest(ResourceLocation fileId, JsonObject json) {
        // Validate each required field up front so a bad quest file in an
        // addon names the actual mistake (and surfaces in the on-screen
        // addon-load report) instead of dying on a raw NPE at registry time.
        if (!json.has("npc_type")) {
            throw new IllegalArgumentException(
                    "Missing required field 'npc_type'. Must be one of: " +
                    "hunter, gatherer, crafter, explorer, merchant (or a custom NPC type id)");
        }
        if (!json.has("objectives") || !json.get("objectives").isJsonArray()) {
            throw new IllegalArgumentException(
                    "Missing or invalid 'objectives' array. Each quest must have at least one objective");
        }
        if (json.getAsJsonArray("objectives").isEmpty()) {
            throw new IllegalArgumentException(
                    "'objectives' array is empty. Each quest must have at least one objective");
        }
        if (!json.has("rewards") || !json.get("rewards").isJsonObject()) {
            throw new IllegalArgumentException(
                    "Missing or invalid 'rewards' object. Must contain at least one of: " +
                    "quest_points, reputation, bonus_xp, items");
        }
        // An explicit "id" lets a file in any namespace replace a quest defined elsewhere.
        // Validation messages below use this id, not the file path.
        ResourceLocation id = json.has("id") 
                ? ResourceLocation.parse(json.get("id").getAsString()) 
                : fileId;

        String npcTypeId = json.get("npc_type").getAsString();
        // exists is checked first so that an unknown type gives a readable error. fromId is not
        // relied on to report it.
        if (!NPCType.exists(npcTypeId)) {
            throw new IllegalArgumentException(
                    "Unknown npc_type '" + npcTypeId + "'. Must be one of: hunter, gatherer, " +
                    "crafter, explorer, merchant (or a registered custom NPC type)");
        }
        NPCType npcType = NPCType.fromId(npcTypeId);

        // An unrecognised rarity string quietly becomes COMMON rather than failing the file.
        QuestRarity rarity = json.has("rarity") 
                ? QuestRarity.fromId(json.get("rarity").getAsString()) 
                : QuestRarity.COMMON;

        int repRequired = json.has("reputation_required") ? json.get("reputation_required").getAsInt() : 0;
        boolean repeatable = json.has("repeatable") && json.get("repeatable").getAsBoolean();
        
        // Parse cooldown (e.g., "24h", "8h", "12d")
        int cooldownTicks = 24000;
        if (json.has("cooldown")) {
            cooldownTicks = parseDuration(json.get("cooldown").getAsString());
        }

        // Time limit. Optional field, if omitted falls back to the rarity's
        // default so existing quest JSONs don't need updating. Accepts a duration string ("1d","6h","30m") or "none" to disable the limit entirely.
        int timeLimitTicks;
        if (json.has("time_limit")) {
            String raw = json.get("time_limit").getAsString().trim().toLowerCase();
            // "none" maps to 0, which the rest of the mod reads as no time limit. Any other
            // unparseable suffix falls back to 24000 inside parseDuration.
            timeLimitTicks = raw.equals("none") ? 0 : parseDuration(raw);
        } else {
            timeLimitTicks = rarity.getDefaultTimeLimitTicks();
        }

        ResourceLocation prerequisite = null;
        if (json.has("requires")) {
            // The prerequisite is only parsed here. Whether that quest exists is not checked at
            // load time.
            prerequisite = ResourceLocation.parse(json.get("requires").getAsString());
        }

        // Parse objectives
        List<QuestObjective> objectives = new ArrayList<>();
        int objectiveIndex = 0;
        for (JsonElement objElement : json.getAsJsonArray("objectives")) {
            JsonObject obj = objElement.getAsJsonObject();
            if (!obj.has("type")) {
                throw new IllegalArgumentException(
                        "Objective #" + (objectiveIndex + 1) + " is missing 'type' field");
            }
            QuestObjective.ObjectiveType type = QuestObjective.ObjectiveType.fromString(obj.get("type").getAsString());
            
            // Resolve target from various possible fields
            ResourceLocation target = resolveTarget(obj, type);
            // "air" is the sentinel from resolveTarget for a missing target. It only causes a
            // warning, so such a quest still loads. Matching on the path means any namespace's
            // "air" triggers it.
            if (target.getPath().equals("air") && type != QuestObjective.ObjectiveType.TRAVEL_DISTANCE
                    && type != QuestObjective.ObjectiveType.SURVIVE_DAYS
                    && type != QuestObjective.ObjectiveType.REACH_HEIGHT) {
                Questborne.LOGGER.warn("Quest '{}' objective #{} has no target specified. " +
                        "Use 'target', 'item', 'entity', 'biome', 'structure', or 'tag' depending on objective type",
                        id, objectiveIndex + 1);
            }

            int min;
            int max;
            if (obj.has("count")) {
                JsonElement countElement = obj.get("count");
                // In the object form both "min" and "max" are required; a missing key throws.
                // There is no check that min <= max.
                if (countElement.isJsonObject()) {
                    JsonObject countObj = countElement.getAsJsonObject();
                    min = countObj.get("min").getAsInt();
                    max = countObj.get("max").getAsInt();
                } else {
                    // It's a single integer (e.g., 16 for "Kill 16 Zombies")
                    min = countElement.getAsInt();
                    max = min; // min and max are the same
                }
            } else {
                min = 1;
                max = 1;
            }

            // REACH_HEIGHT's target is the Y level itself (stored in the
            // minCount field). Non-positive Y targets are rejected at load time.
            if (type == QuestObjective.ObjectiveType.REACH_HEIGHT && min < 1) {
                // The Y level is read from "count", so {"count": 64} means reach Y 64. A range
                // form stores its min as the target.
                throw new IllegalArgumentException(
                        "Objective #" + (objectiveIndex + 1) + ": reach_height target Y must be >= 1 (negative/zero Y targets are not supported)");
            }

            boolean consume;
            if (obj.has("consume")) {
                // The JSON explicitly told us what to do! Respect the override.
                consume = obj.get("consume").getAsBoolean();
            } else {
                // No instruction given? Fall back to the standard RPG rule:
                // True if it's a DELIVER quest (we take their items), False for OBTAIN/KILL/etc (we keep our items).
                consume = type == QuestObjective.ObjectiveType.DELIVER;
            }

            // An objective item/entity that isn't registered can never be
            // completed; mark the quest so it's reported now and excluded
            // from pool selection.
            validateObjectiveTarget(id, objectiveIndex, type, target);
            objectives.add(new QuestObjective(type, target, min, max, consume));
            objectiveIndex++;
        }

        // Parse rewards
        JsonObject rewards = json.getAsJsonObject("rewards");
        // Rewards only has to be an object. An empty one passes validation and gives nothing.
        int questPoints = rewards.has("quest_points") ? rewards.get("quest_points").getAsInt() : 0;
        int reputation = rewards.has("reputation") ? rewards.get("reputation").getAsInt() : 0;
        int bonusXp = rewards.has("bonus_xp") ? rewards.get("bonus_xp").getAsInt() : 0;

        List<ItemReward> itemRewards = new ArrayList<>();
        if (rewards.has("items")) {
            for (JsonElement itemEl : rewards.getAsJsonArray("items")) {
                JsonObject itemObj = itemEl.getAsJsonObject();
                ResourceLocation itemId = ResourceLocation.parse(itemObj.get("item").getAsString());
                // An unknown reward item is worth a visible report; that reward
                // ends up empty, but the quest itself is still completable.
                if (!net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(itemId)) {
                    Questborne.LOGGER.warn("Quest '{}' reward item '{}' is not a registered item",
                            id, itemId);
                    com.norrovio.questborne.util.AddonLoadReport.fail("Quests", id,
                            "reward item '" + itemId + "' does not exist — that reward will be empty");
                }
                // The reward count defaults to 1 and has no lower bound.
                int count = itemObj.has("count") ? itemObj.get("count").getAsInt() : 1;
                itemRewards.add(new ItemReward(itemId, count));
            }
        }

        // Parse dialogue
        Map<String, String> dialogue = new HashMap<>();
        if (json.has("dialogue")) {
            JsonObject dialogueObj = json.getAsJsonObject("dialogue");
            for (Map.Entry<String, JsonElement> dEntry : dialogueObj.entrySet()) {
                // getAsString throws on nested objects or arrays, and that fails the whole quest.
                dialogue.put(dEntry.getKey(), dEntry.getValue().getAsString());
            }
        }

        return new Quest(id, npcType, rarity, repRequired, repeatable, cooldownTicks, 
                         timeLimitTicks, prerequisite, objectives, questPoints, reputation, bonusXp, itemRewards, dialogue);
    }

    /**
     * Marks the quest uncompletable when an item objective targets an
     * unregistered item or an entity objective targets an unregistered entity.
     * The original target is left in place; quests in {@link #UNCOMPLETABLE}
     * are kept out of pool selection (see {@link #getQuestsForNPCType}).
     */
    private void validateObjectiveTarget(ResourceLocation questId, int objectiveIndex,
                                         QuestObjective.ObjectiveType type, ResourceLocation target) {
        // Only item and entity objective types are checked against registries. A quest can be
        // flagged more than once; the set keeps a single entry.
        switch (type) {
            case OBTAIN, DELIVER, CRAFT -> {
                if (!net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(target)) {
                    Questborne.LOGGER.warn("Quest '{}' objective #{} targets item '{}' which is not "
                            + "registered — the quest can never be completed", questId, objectiveIndex + 1, target);
                    com.norrovio.questborne.util.AddonLoadReport.fail("Quests", questId,
                            "objective #" + (objectiveIndex + 1) + " targets item '" + target
                            + "' which does not exist — the quest will not be offered");
                    UNCOMPLETABLE.add(questId);
                }
            }
            case KILL, BREED, TAME -> {
                if (!net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.containsKey(target)) {
                    Questborne.LOGGER.warn("Quest '{}' objective #{} targets entity '{}' which is not "
                            + "registered — the quest can never be completed", questId, objectiveIndex + 1, target);
                    com.norrovio.questborne.util.AddonLoadReport.fail("Quests", questId,
                            "objective #" + (objectiveIndex + 1) + " targets entity '" + target
                            + "' which does not exist — the quest will not be offered");
                    UNCOMPLETABLE.add(questId);
                }
            }
            default -> { /* biome/structure/tag/dimension/etc. aren't registry-checked here */ }
        }
    }

    /**
     * Checks various JSON fields for the objective's target.
     * Authors can almost always use "target".
     */
    private ResourceLocation resolveTarget(JsonObject obj, QuestObjective.ObjectiveType type) {
        // 1. Check for the generic "target" field first, then "item", "tag" and "structure"
        if (obj.has("target")) {
            return ResourceLocation.parse(obj.get("target").getAsString());
        }
        if (obj.has("item")) {
            return ResourceLocation.parse(obj.get("item").getAsString());
        }
        if (obj.has("tag")) {
            return ResourceLocation.parse(obj.get("tag").getAsString());
        }
        if (obj.has("structure")) {
            return ResourceLocation.parse(obj.get("structure").getAsString());
        }
        
        // 2. Check the remaining type-specific fields
        if (obj.has("biome")) {
            return ResourceLocation.parse(obj.get("biome").getAsString());
        }
        if (obj.has("entity")) {
            return ResourceLocation.parse(obj.get("entity").getAsString());
        }

        // 3. Fallback for objectives that genuinely don't need a specific target (like TRAVEL_DISTANCE)
        return ResourceLocation.fromNamespaceAndPath("minecraft", "air");
    }

    /**
     * Converts a duration string like "24h", "8h", "12d" or "30m" to game ticks.
     * Supports: m (minutes → ticks), h (hours → ticks at 20 tps), d (days → 24000 ticks).
     * Anything else falls back to 24000 ticks.
     */
    private int parseDuration(String duration) {
        // The suffix is stripped with replace, so input like "1h30m" ends in "m" and fails
        // Integer.parseInt with an exception.
        duration = duration.trim().toLowerCase();
        if (duration.endsWith("m")) {
            int minutes = Integer.parseInt(duration.replace("m", ""));
            return minutes * 1200; // 1 minute = 1200 ticks
        } else if (duration.endsWith("h")) {
            int hours = Integer.parseInt(duration.replace("h", ""));
            // 72000 ticks per hour is real time at 20 ticks per second (3600 × 20). "24h" is
            // therefore 1,728,000 ticks, while "1d" is one in-game day of 24000 ticks.
            return hours * 72000;
        } else if (duration.endsWith("d")) {
            int days = Integer.parseInt(duration.replace("d", ""));
            // "d" means in-game days: "12d" = 288000 ticks. An unitless number like "30" falls
            // through to the 1-day default.
            return days * 24000;
        }
        return 24000; // Default fallback: 1 day
    }

    // --- Static accessors ---

    public static Quest getQuest(ResourceLocation id) {
        return QUESTS.get(id);
    }

    public static Collection<Quest> getAllQuests() {
        // Returns the live map view. It changes on the next reload, and callers must not modify
        // it.
        return QUESTS.values();
    }

    public static List<Quest> getQuestsForNPCType(NPCType type) {
        List<Quest> result = new ArrayList<>();
        // The disabled check reads config on every call, so a config change takes effect at the
        // next rotation without a reload.
        for (Quest quest : QUESTS.values()) {
            // Uncompletable quests reference registry-missing items/entities
            // and must never be offered. Disabled quests are excluded the same way.
            if (quest.getNpcType() == type && !UNCOMPLETABLE.contains(quest.getId())
                    && !isDisabled(quest.getId())) {
                result.add(quest);
            }
        }
        return result;
    }

    /**
     * True when the quest is listed in {@code disabled_quests} and must be
     * excluded from pool selection. Reads config live; reports not
     * disabled when config isn't loaded yet.
     */
    public static boolean isDisabled(ResourceLocation id) {
        // Before the config loads, every quest counts as enabled. A rotation built at that point
        // can include quests that get disabled later.
        if (!com.norrovio.questborne.config.QuestborneConfig.SPEC.isLoaded()) return false;
        return com.norrovio.questborne.config.QuestborneConfig.DISABLED_QUESTS
                .get().contains(id.toString());
    }

    /**
     * How many loaded quests are currently disabled (walks every loaded quest).
     */
    public static int disabledCount() {
        if (!com.norrovio.questborne.config.QuestborneConfig.SPEC.isLoaded()) return 0;
        int n = 0;
        for (ResourceLocation id : QUESTS.keySet()) if (isDisabled(id)) n++;
        return n;
    }

    /** True when a quest was dropped from pools because it can never be completed. */
    public static boolean isUncompletable(ResourceLocation id) {
        return UNCOMPLETABLE.contains(id);
    }

    public static int uncompletableCount() {
        return UNCOMPLETABLE.size();
    }
}
