/*
 * Reads crate loot pool definitions from data packs on each reload and keeps them in a static map
 * keyed by upper-case tier name, which getPool reads for CrateItem tiers. apply validates each
 * JSON file, drops entries naming unknown items, and either stores a new pool or merges into a
 * pool already loaded for the same tier, so several packs can add to one crate. Problems go to
 * both the log and AddonLoadReport; a bad file is skipped without stopping the others.
 */
package com.norrovio.questborne.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrovio.questborne.Questborne;
import com.norrovio.questborne.util.AddonLoadReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads crate loot pools from data/{namespace}/questborne/crate_loot/*.json.
 *
 * Example:
 * {
 *   "tier": "BRONZE",
 *   "min_items": 1,
 *   "max_items": 3,
 *   "entries": [
 *     { "item": "minecraft:iron_ingot", "min": 1, "max": 4, "weight": 10 },
 *     { "item": "minecraft:gold_ingot", "min": 1, "max": 2, "weight": 5 }
 *   ]
 * }
 */
public class CrateLootLoader extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Shared by every instance and replaced wholesale on each reload; keys are tier names
     * upper-cased in apply.
     */
    private static final Map<String, CrateLootPool> POOLS = new HashMap<>();

    public CrateLootLoader() {
        super(GSON, "questborne/crate_loot");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> entries, ResourceManager manager, ProfilerFiller profiler) {
        // The report section is opened before any failure is recorded against it.
        AddonLoadReport.begin("Crate loot");
        AddonLoadReport.reportUnparsed("Crate loot", manager, "questborne/crate_loot", entries.keySet());
        // Clearing first stops pools from a previous reload merging with the new ones.
        POOLS.clear();
        int count = 0;

        for (var entry : entries.entrySet()) {
            try {
                JsonObject json = entry.getValue().getAsJsonObject();

                if (!json.has("tier")) {
                    throw new IllegalArgumentException("Missing required field 'tier' (e.g. BRONZE, SILVER, GOLD, or a custom name)");
                }
                if (!json.has("min_items") || !json.has("max_items")) {
                    throw new IllegalArgumentException("Missing required fields 'min_items' and/or 'max_items'");
                }
                if (!json.has("entries") || !json.get("entries").isJsonArray()) {
                    throw new IllegalArgumentException("Missing or invalid 'entries' array");
                }

                // Upper-casing lets "bronze" in JSON match Tier.BRONZE.name() in getPool.
                String tier = json.get("tier").getAsString().toUpperCase();
                int minItems = json.get("min_items").getAsInt();
                int maxItems = json.get("max_items").getAsInt();

                // Equal bounds are allowed, giving a fixed item count.
                if (minItems > maxItems) {
                    throw new IllegalArgumentException(
                            "'min_items' (" + minItems + ") cannot be greater than 'max_items' (" + maxItems + ")");
                }

                List<LootEntry> lootEntries = new ArrayList<>();
                int entryIndex = 0;
                for (var el : json.getAsJsonArray("entries")) {
                    JsonObject obj = el.getAsJsonObject();

                    if (!obj.has("item")) {
                        throw new IllegalArgumentException("Loot entry #" + (entryIndex + 1) + " is missing 'item' field");
                    }

                    String item = obj.get("item").getAsString();
                    // An unknown item drops only that entry and the rest of the file still loads;
                    // a malformed id makes parse throw and fails the whole file.
                    if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(item))) {
                        AddonLoadReport.fail("Crate loot", entry.getKey(), "entry #" + (entryIndex + 1) + " '" + item + "' does not exist — skipped");
                        Questborne.LOGGER.warn("Crate loot '{}' entry #{} '{}' does not exist, skipping", entry.getKey(), entryIndex + 1, item);
                        entryIndex++;
                        continue;
                    }

                    // min defaults to 1 and max to min, so {"item": "minecraft:stick"} gives
                    // exactly one stick, and adding "min": 3 gives exactly three.
                    int min = obj.has("min") ? obj.get("min").getAsInt() : 1;
                    int max = obj.has("max") ? obj.get("max").getAsInt() : min;

                    if (min < 1 || max < min) {
                        throw new IllegalArgumentException(
                                "Loot entry #" + (entryIndex + 1) + " ('" + item + "') has invalid range min=" + min + ", max=" + max);
                    }

                    // Weights below 1 are reported and raised to 1 instead of failing the file.
                    int weight = obj.has("weight") ? obj.get("weight").getAsInt() : 1;
                    if (weight < 1) {
                        AddonLoadReport.fail("Crate loot", entry.getKey(), "entry #" + (entryIndex + 1) + " '" + item + "' has weight " + weight + " — must be 1 or more, using 1");
                        Questborne.LOGGER.warn("Crate loot '{}' entry #{} '{}' has weight {}, using 1", entry.getKey(), entryIndex + 1, item, weight);
                        weight = 1;
                    }

                    lootEntries.add(new LootEntry(item, min, max, weight));
                    entryIndex++;
                }

                // Merging appends entries and takes the larger of each bound: an existing 1 to 3
                // pool merged with a 2 to 5 file becomes 2 to 5. Files are seen in the iteration
                // order of entries, so the order of the merged list follows that order.
                CrateLootPool existing = POOLS.get(tier);
                if (existing != null) {
                    List<LootEntry> merged = new ArrayList<>(existing.entries());
                    merged.addAll(lootEntries);
                    int mergedMin = Math.max(existing.minItems(), minItems);
                    int mergedMax = Math.max(existing.maxItems(), maxItems);
                    POOLS.put(tier, new CrateLootPool(mergedMin, mergedMax, merged));
                    Questborne.LOGGER.info("Merged {} entries into crate loot pool '{}' from '{}'",
                            lootEntries.size(), tier, entry.getKey().getNamespace());
                } else {
                    POOLS.put(tier, new CrateLootPool(minItems, maxItems, lootEntries));
                    if (!entry.getKey().getNamespace().equals("questborne")) {
                        Questborne.LOGGER.info("Crate loot pool '{}' loaded from addon '{}'", tier, entry.getKey().getNamespace());
                    }
                }
                // count is per file, so a file merged into an existing tier adds one even though
                // no new pool was created.
                count++;
            } catch (Exception e) {
                // Because the pool is stored only after all entries pass, a throw partway through
                // leaves POOLS without any of that file's entries.
                Questborne.LOGGER.error("Failed to load crate loot '{}': {}", entry.getKey(), e.getMessage());
                AddonLoadReport.fail("Crate loot", entry.getKey(), e.getMessage());
            }
        }

        Questborne.LOGGER.info("Loaded {} crate loot pools", count);
    }

    /**
     * Returns null when no file defined the tier.
     */
    public static CrateLootPool getPool(CrateItem.Tier tier) {
        return POOLS.get(tier.name());
    }

    public record LootEntry(String item, int min, int max, int weight) {}
    public record CrateLootPool(int minItems, int maxItems, List<LootEntry> entries) {}
}
