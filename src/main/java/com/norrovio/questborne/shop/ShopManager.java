/*
 * Holds the shop state shared across the game in static fields. ShopPoolLoader registers a pool of
 * items for each NPC type, and each pool is shuffled into a daily order. checkDailyReset
 * reshuffles all pools when the day number changes. registerItemPool marks the stock dirty, so the
 * next getDailyStock reshuffles for the last day seen. Every public method that touches these maps
 * is synchronized on the class.
 */
package com.norrovio.questborne.shop;

import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.NPCType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ShopManager {

    /**
     * Each call to registerItemPool replaces a type's whole list.
     */
    private static final Map<NPCType, List<ShopItem>> ITEM_POOLS = new HashMap<>();
    private static final Map<NPCType, List<ShopItem>> DAILY_SHUFFLED = new HashMap<>();
    /**
     * The value -1 means no day has been seen yet; in that case getDailyStock shuffles as if for
     * day 0.
     */
    private static long lastResetDay = -1;
    private static boolean stockDirty = false;

    /**
     * This is the most entries any player gets from a type's stock.
     */
    private static final int DAILY_ITEM_COUNT = 3;

    /**
     * Reshuffle all stock when the given day differs from the last one seen.
     */
    public static synchronized void checkDailyReset(long currentDay) {
        if (currentDay != lastResetDay) {
            lastResetDay = currentDay;
            regenerateAllStock(currentDay);
        }
    }

    private static void regenerateAllStock(long day) {
        DAILY_SHUFFLED.clear();
        for (NPCType type : NPCType.values()) {
            List<ShopItem> pool = ITEM_POOLS.getOrDefault(type, List.of());
            // Types with an empty pool get no entry, and getDailyStock returns an empty list for
            // them.
            if (pool.isEmpty()) continue;

            // The seed mixes the day with the type, so day 10 and sort index 2 give 312. The same
            // day and pool order always give the same shuffle.
            Random rand = new Random(day * 31L + type.getSortIndex());
            List<ShopItem> shuffled = new ArrayList<>(pool);
            Collections.shuffle(shuffled, rand);
            DAILY_SHUFFLED.put(type, shuffled);
        }
    }

    /**
     * Get today's daily stock for a given NPC type, filtered by player reputation.
     */
    public static synchronized List<ShopItem> getDailyStock(NPCType type, int playerRep) {
        // The dirty flag lets a reload take effect at once instead of waiting for the next day.
        if (stockDirty) {
            stockDirty = false;
            regenerateAllStock(lastResetDay >= 0 ? lastResetDay : 0);
        }
        List<ShopItem> shuffled = DAILY_SHUFFLED.getOrDefault(type, List.of());
        List<ShopItem> result = new ArrayList<>();
        // The list is walked in shuffled order, skipping entries above the player's reputation,
        // until three are found. With [A(0), B(50), C(0), D(0)] and reputation 10, the result is
        // [A, C, D].
        for (ShopItem item : shuffled) {
            if (item.getReputationRequired() <= playerRep) {
                result.add(item);
                if (result.size() >= DAILY_ITEM_COUNT) break;
            }
        }
        return result;
    }

    /**
     * Get a specific stock item by index (0-based) for a given player.
     * Returns null if index is out of bounds.
     */
    public static synchronized ShopItem getStockItem(NPCType type, int playerRep, int index) {
        // The index refers to the filtered list for this reputation, so the same index can mean
        // different items for players with different reputation.
        List<ShopItem> stock = getDailyStock(type, playerRep);
        if (index < 0 || index >= stock.size()) return null;
        return stock.get(index);
    }

    public static synchronized void registerItemPool(NPCType type, List<ShopItem> items) {
        ITEM_POOLS.put(type, items);
        stockDirty = true;
    }

    public static int getBronzeCrateCost() {
        // Crate costs are read from the config on every call, not cached.
        return QuestborneConfig.BRONZE_CRATE_COST.get();
    }

    public static int getSilverCrateCost() {
        return QuestborneConfig.SILVER_CRATE_COST.get();
    }

    public static int getGoldCrateCost() {
        return QuestborneConfig.GOLD_CRATE_COST.get();
    }
}
