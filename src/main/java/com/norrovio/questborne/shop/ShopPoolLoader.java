/*
 * Loads NPC shop pools from JSON files in the questborne/shop_pools data directory on each
 * resource reload. Each file names an npc_type and an items array; the items become ShopItems and
 * are passed to ShopManager.registerItemPool. A failure anywhere in a file is caught and logged,
 * reported to AddonLoadReport, and rejects only that file. An item naming an unknown game item
 * drops just that row. The number of pools loaded is logged at the end.
 */
package com.norrovio.questborne.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrovio.questborne.Questborne;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.util.AddonLoadReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class ShopPoolLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();

    public ShopPoolLoader() {
        // The folder given to the superclass decides which resources arrive in the entries map.
        super(GSON, "questborne/shop_pools");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> entries,
                         ResourceManager resourceManager, ProfilerFiller profiler) {

        // The report section is opened before any fail call below writes into it.
        AddonLoadReport.begin("Shop pools");
        AddonLoadReport.reportUnparsed("Shop pools", resourceManager, "questborne/shop_pools", entries.keySet());

        int count = 0;
        for (Map.Entry<ResourceLocation, JsonElement> entry : entries.entrySet()) {
            try {
                // A top-level value that is not an object throws here and rejects the file through
                // the catch below.
                JsonObject json = entry.getValue().getAsJsonObject();

                if (!json.has("npc_type")) throw new IllegalArgumentException("Missing required field 'npc_type'");
                if (!json.has("items") || !json.get("items").isJsonArray())
                    throw new IllegalArgumentException("Missing or invalid 'items' array");

                String npcTypeId = json.get("npc_type").getAsString();
                // Refuse a pool whose npc_type was never loaded.
                if (!NPCType.exists(npcTypeId)) {
                    throw new IllegalArgumentException("Unknown npc_type '" + npcTypeId
                            + "' — is the matching npc_types JSON missing or misnamed?");
                }
                NPCType npcType = NPCType.fromId(npcTypeId);

                List<ShopItem> items = new ArrayList<>();
                // itemIndex counts skipped rows too, so the 1-based numbers in messages match
                // positions in the file.
                int itemIndex = 0;
                for (JsonElement element : json.getAsJsonArray("items")) {
                    JsonObject itemObj = element.getAsJsonObject();

                    // A missing item or cost throws and rejects the whole file, unlike an unknown
                    // item, which drops only its row.
                    if (!itemObj.has("item")) throw new IllegalArgumentException("Shop item #" + (itemIndex + 1) + " is missing 'item' field");
                    if (!itemObj.has("cost")) throw new IllegalArgumentException("Shop item #" + (itemIndex + 1) + " is missing 'cost' field");

                    // parse, not tryParse, so a malformed id throws and rejects the whole file.
                    ResourceLocation itemId = ResourceLocation.parse(itemObj.get("item").getAsString());
                    if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
                        // The pool references an item the game doesn't have.
                        // Drop the row, keep the pool.
                        AddonLoadReport.fail("Shop pools", entry.getKey(), "item #" + (itemIndex + 1)
                                + " '" + itemId + "' does not exist — skipped");
                        Questborne.LOGGER.warn("Shop pool '{}' item #{} '{}' does not exist, skipping",
                                entry.getKey(), itemIndex + 1, itemId);
                        itemIndex++;
                        continue;
                    }

                    // Optional fields default as follows: count 1, no display name, no potion,
                    // reputation 0.
                    int itemCount = itemObj.has("count") ? itemObj.get("count").getAsInt() : 1;
                    int cost = itemObj.get("cost").getAsInt();
                    String name = itemObj.has("display_name") ? itemObj.get("display_name").getAsString() : "";
                    List<ShopItem.EnchantmentEntry> enchants = parseEnchantments(itemObj);
                    String potion = itemObj.has("potion") ? itemObj.get("potion").getAsString() : "";
                    int repRequired = itemObj.has("reputation_required") ? itemObj.get("reputation_required").getAsInt() : 0;

                    items.add(new ShopItem(itemId, itemCount, cost, name, enchants, potion, repRequired));
                    itemIndex++;
                }

                // A pool is registered even if every row was skipped, which gives that type an
                // empty stock. If two files name the same type, whichever registers last replaces
                // the other.
                ShopManager.registerItemPool(npcType, items);
                // Only pools from namespaces other than questborne are logged one by one.
                if (!entry.getKey().getNamespace().equals("questborne")) {
                    Questborne.LOGGER.info("Shop pool for '{}' loaded from addon '{}'", npcTypeId, entry.getKey().getNamespace());
                }
                // The count covers only files that reached registration.
                count++;
            } catch (Exception e) {
                Questborne.LOGGER.error("Failed to load shop pool '{}': {}", entry.getKey(), e.getMessage());
                AddonLoadReport.fail("Shop pools", entry.getKey(), e.getMessage());
            }
        }
        Questborne.LOGGER.info("Loaded {} shop pools", count);
    }

    /**
     * Read the optional "enchantments" array off one item object:
     * [{"id": "minecraft:sharpness", "lvl": 5}, ...]. Each becomes an
     * EnchantmentEntry.
     */
    public static List<ShopItem.EnchantmentEntry> parseEnchantments(JsonObject itemObj) {
        // If "enchantments" is absent or not an array, the list comes back empty. A missing lvl
        // defaults to 1. Any exception thrown here reaches the catch in apply and rejects the
        // whole file.
        List<ShopItem.EnchantmentEntry> enchants = new ArrayList<>();
        if (itemObj.has("enchantments") && itemObj.get("enchantments").isJsonArray()) {
            for (JsonElement e : itemObj.getAsJsonArray("enchantments")) {
                JsonObject enchantObj = e.getAsJsonObject();
                String id = enchantObj.get("id").getAsString();
                int lvl = enchantObj.has("lvl") ? enchantObj.get("lvl").getAsInt() : 1;
                enchants.add(new ShopItem.EnchantmentEntry(id, lvl));
            }
        }
        return enchants;
    }
}
