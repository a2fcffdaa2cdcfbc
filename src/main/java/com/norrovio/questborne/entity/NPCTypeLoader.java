/*
 * Reads NPC type definitions from the datapack JSON files under questborne/npc_types and turns
 * each file into a registered NPCType. Each file is checked for its required fields, its optional
 * workstation is resolved, and the type is registered with either a male/female name pair or one
 * shared pool. After that, skin count, item override index and icon are applied to the type, and
 * an optional shop item list is built and handed to ShopManager. A failure inside one file is
 * logged and reported for that file, while the remaining files still load.
 */
package com.norrovio.questborne.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrovio.questborne.Questborne;
import com.norrovio.questborne.shop.ShopItem;
import com.norrovio.questborne.shop.ShopManager;
import com.norrovio.questborne.shop.ShopPoolLoader;
import com.norrovio.questborne.util.AddonLoadReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Loads NPC type datapack JSONs from {@code data/<ns>/questborne/npc_types/<path>.json}.
 * Addon packs can register new NPC types by including a workstation block, name pool,
 * and optional custom shop item pool — no Java code required.
 *
 * Example JSON:
 * {
 *   "id": "pirate_hunter",
 *   "display_name": "Pirate Hunter",
 *   "texture_namespace": "questborne",
 *   "workstation": "questborne:fishing_table",
 *   "male_names": ["Blackbeard", "Redclaw"],
 *   "female_names": ["Anne", "Mary"],
 *   "skin_variants": 4,
 *   "item_override_index": 5,
 *   "shop_items": [
 *     { "item": "questborne:booty_coin", "count": 1, "cost": 1 }
 *   ]
 * }
 */
public class NPCTypeLoader extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();

    public NPCTypeLoader() {
        // Files are found under this folder in each namespace and arrive in apply keyed by their
        // resource location.
        super(GSON, "questborne/npc_types");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> entries,
                         ResourceManager manager, ProfilerFiller profiler) {
        AddonLoadReport.begin("NPC types");
        AddonLoadReport.reportUnparsed("NPC types", manager, "questborne/npc_types", entries.keySet());
        int count = 0;
        for (Map.Entry<ResourceLocation, JsonElement> entry : entries.entrySet()) {
            // Wrapping each file in its own try means one broken file never stops the rest from
            // loading.
            try {
                JsonObject json = entry.getValue().getAsJsonObject();

                // --- Required fields ---
                if (!json.has("id")) {
                    throw new IllegalArgumentException(
                        "Missing required field 'id' (unique NPC type identifier)");
                }
                if (!json.has("display_name")) {
                    throw new IllegalArgumentException(
                        "Missing required field 'display_name' (shown to players)");
                }
                // Both gendered arrays must be present to use them; a file with only male_names
                // and a name_pool passes here and takes the name_pool branch below.
                if (!(json.has("male_names") && json.has("female_names")) && !json.has("name_pool")) {
                    throw new IllegalArgumentException(
                        "Must provide either 'male_names' + 'female_names' arrays, " +
                        "or a 'name_pool' array");
                }

                String id = json.get("id").getAsString();
                String displayName = json.get("display_name").getAsString();
                String textureNs = json.has("texture_namespace")
                        ? json.get("texture_namespace").getAsString()
                        : "questborne";

                // --- Optional workstation ---
                Block workstation = Blocks.BARREL;
                if (json.has("workstation")) {
                    // A workstation string with invalid resource-location syntax throws here and
                    // fails the whole file, while a well-formed but unknown block only falls back
                    // to Barrel.
                    ResourceLocation blockId = ResourceLocation.parse(
                            json.get("workstation").getAsString());
                    if (BuiltInRegistries.BLOCK.containsKey(blockId)) {
                        workstation = BuiltInRegistries.BLOCK.get(blockId);
                    } else {
                        Questborne.LOGGER.warn(
                                "Workstation block {} not found for NPC type '{}', defaulting to Barrel",
                                blockId, id);
                        // The file still counts as loaded after this report, since loading
                        // continues with Barrel.
                        AddonLoadReport.fail("NPC types", entry.getKey(),
                                "workstation block '" + blockId + "' does not exist — using Barrel instead");
                    }
                }

                // --- Register the type ---
                NPCType type;
                // When both gendered arrays and name_pool are given, the gendered arrays win and
                // name_pool is ignored.
                if (json.has("male_names") && json.has("female_names")) {
                    String[] maleNames = parseStringArray(json.getAsJsonArray("male_names"));
                    String[] femaleNames = parseStringArray(json.getAsJsonArray("female_names"));
                    // If the id is already registered, for example a built-in id such as "hunter"
                    // or on a later reload, register returns the existing type, so this file's
                    // names, workstation and display name are not used, while the overrides below
                    // still change that existing type.
                    type = NPCType.register(id, displayName, textureNs, workstation,
                            maleNames, femaleNames);
                } else {
                    String[] namePool = parseStringArray(json.getAsJsonArray("name_pool"));
                    type = NPCType.register(id, displayName, textureNs, workstation, namePool);
                }

                // --- Optional overrides ---
                if (json.has("skin_variants")) {
                    // The setter clamps to at least 1, so a value of 0 or below becomes 1.
                    type.setSkinVariants(json.get("skin_variants").getAsInt());
                }
                if (json.has("item_override_index")) {
                    // A negative value makes getItemOverrideIndex fall back to the sort index; the
                    // hired-NPC item model reads this index divided by 100, so 5 becomes 0.05.
                    type.setItemOverrideIndex(json.get("item_override_index").getAsInt());
                }
                if (json.has("icon")) {
                    // The icon id is only parsed here and is not checked against the item
                    // registry.
                    type.setIconItem(ResourceLocation.parse(json.get("icon").getAsString()));
                }

                // --- Optional custom shop item pool ---
                if (json.has("shop_items")) {
                    List<ShopItem> items = new ArrayList<>();
                    int shopIndex = 0;
                    for (JsonElement itemEl : json.getAsJsonArray("shop_items")) {
                        JsonObject itemObj = itemEl.getAsJsonObject();
                        ResourceLocation itemId = ResourceLocation.parse(
                                itemObj.get("item").getAsString());
                        // Counting happens before the existence check, so the number is 1-based
                        // and includes skipped entries: the second entry is #2 even if the first
                        // was skipped.
                        shopIndex++;

                        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
                            AddonLoadReport.fail("NPC types", entry.getKey(),
                                    "shop item #" + shopIndex + " '" + itemId + "' does not exist — skipped");
                            Questborne.LOGGER.warn(
                                    "NPC type '{}' shop item #{} '{}' does not exist, skipping",
                                    entry.getKey(), shopIndex, itemId);
                            continue;
                        }

                        int itemCount = itemObj.has("count")
                                ? itemObj.get("count").getAsInt() : 1;
                        // A shop entry without "cost" throws here and sends the file to the catch
                        // below, but the type registered above stays registered.
                        int cost = itemObj.get("cost").getAsInt();
                        String name = itemObj.has("display_name")
                                ? itemObj.get("display_name").getAsString() : "";
                        List<ShopItem.EnchantmentEntry> enchantments =
                                ShopPoolLoader.parseEnchantments(itemObj);
                        String potion = itemObj.has("potion")
                                ? itemObj.get("potion").getAsString() : "";
                        int repRequired = itemObj.has("reputation_required")
                                ? itemObj.get("reputation_required").getAsInt() : 0;

                        items.add(new ShopItem(itemId, itemCount, cost, name,
                                enchantments, potion, repRequired));
                    }
                    // The pool can be empty if every entry was skipped.
                    ShopManager.registerItemPool(type, items);
                }

                // The count includes files that fell back to Barrel or skipped shop items.
                count++;
            } catch (Exception e) {
                Questborne.LOGGER.error("Failed to load NPC type '{}': {}",
                        entry.getKey(), e.getMessage());
                AddonLoadReport.fail("NPC types", entry.getKey(), e.getMessage());
            }
        }

        if (count > 0) {
            Questborne.LOGGER.info("Loaded {} addon NPC types", count);
        }
    }

    /**
     * Reading an element that is an object, array or JSON null as a string throws, which fails the
     * file.
     */
    private static String[] parseStringArray(JsonArray array) {
        // Names are picked modulo the array's length, so an empty name array fails the type.
        if (array.isEmpty()) throw new IllegalArgumentException("Name arrays must not be empty");
        String[] result = new String[array.size()];
        for (int i = 0; i < array.size(); i++) {
            result[i] = array.get(i).getAsString();
        }
        return result;
    }
}
