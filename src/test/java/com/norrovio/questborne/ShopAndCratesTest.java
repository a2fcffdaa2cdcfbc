/*
 * Boots a host per test and drives NPC shop screens and crate items through console commands. Some
 * tests first write an extra data pack from path/JSON pairs. Screens are driven by text: click
 * finds the first dumped line holding some text and clicks just inside its (x,y), and openShop and
 * buy chain such clicks through the dialogue. The checks read quest points, inventory, dropped
 * item entities and crate pools back from the game. Prices are compared with
 * PlayerQuestData.applyShopDiscount. The npc field holds the entity id that is reused when a shop
 * is reopened.
 */
package com.norrovio.questborne;

import static org.junit.jupiter.api.Assertions.*;

import com.norrovio.questborne.capability.PlayerQuestData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.network.QuestborneNetwork;
import com.norrovio.questborne.network.ShopPurchasePacket;
import com.norrovio.questborne.shop.CrateItem;
import com.norrovio.questborne.shop.CrateLootLoader;
import com.norrovio.questborne.shop.ShopManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.fml.loading.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Shop purchases and crates (JOBS.md 16, 17), driven from the host console. */
class ShopAndCratesTest {
    /**
     * Captures the first "(x,y)" pair of non-negative integers in a screen dump line.
     */
    private static final Pattern AT = Pattern.compile("\\((\\d+),(\\d+)\\)");
    /**
     * Explorer pool: a bow with Power 2 for 20, a swiftness potion for 12, and an Efficiency 3
     * book for 30, all before discount.
     */
    private static final String EXPLORER = "{\"npc_type\":\"explorer\",\"items\":["
        + "{\"item\":\"minecraft:bow\",\"cost\":20,\"enchantments\":[{\"id\":\"minecraft:power\",\"lvl\":2}]},"
        + "{\"item\":\"minecraft:potion\",\"cost\":12,\"potion\":\"minecraft:swiftness\"},"
        + "{\"item\":\"minecraft:enchanted_book\",\"cost\":30,\"enchantments\":[{\"id\":\"minecraft:efficiency\",\"lvl\":3}]}]}";

    @TempDir Path dir;
    private Host host;
    /**
     * Entity id of the NPC spawned by openShop; it is reused when openShop is called with null.
     */
    private int npc;

    @AfterEach
    void stop() {
        // host stays null if a test fails before start runs.
        if (host != null) host.stop();
    }

    private void start(Path... packs) {
        host = Host.start(dir.resolve("world"), List.of(packs), "Dev", 4);
    }

    /**
     * Takes alternating relative paths and JSON texts and writes each file under pack/data. For
     * example, ("t7/questborne/crate_loot/x.json", json) lands at
     * pack/data/t7/questborne/crate_loot/x.json. Every call writes into the same pack directory,
     * and an odd argument count throws on the missing JSON.
     */
    private Path pack(String... pathAndJson) throws Exception {
        Path pack = dir.resolve("pack");
        for (int i = 0; i < pathAndJson.length; i += 2) {
            Path f = pack.resolve("data/" + pathAndJson[i]);
            Files.createDirectories(f.getParent());
            Files.writeString(f, pathAndJson[i + 1]);
        }
        return pack;
    }

    private PlayerQuestData data() {
        return PlayerQuestDataProvider.get(host.player()).orElseThrow();
    }

    /** Clicks the first drawn line of the open screen holding the text; returns the click's output. */
    private String click(String text) {
        for (String line : host.run("screen").split("\n")) {
            Matcher m = AT.matcher(line);
            // The click lands 2 right and 3 down from the line's (x,y); for example, a line at
            // (40,100) is clicked at 42 103.
            if (line.contains(text) && m.find()) return host.run("click " + (Integer.parseInt(m.group(1)) + 2) + " " + (Integer.parseInt(m.group(2)) + 3));
        }
        // fail always throws; its generic return type lets it stand as the return value.
        return fail("no '" + text + "' on screen");
    }

    /** Spawns (or re-opens) the NPC, talks to it and opens its shop; returns the shop screen. */
    private String openShop(String type) {
        // With a null type, no new NPC is spawned and npc keeps the id from the earlier spawn.
        if (type != null) {
            host.run("/qb spawn " + type);
            npc = host.lastEntityId();
        }
        // esc closes any open screen first, so interact starts the dialogue afresh.
        host.run("esc", "interact " + npc);
        // A greeting can stand before the Shop option, so it is clicked past only when it shows.
        if (host.run("screen").contains("Click to continue")) click("Click to continue");
        click("Shop");
        click("Click to continue");
        return host.run("screen");
    }

    /**
     * Selects the item, steps through the dialogue and returns the output of the Deal click. The
     * tests look in that output for the purchase sound or a refusal message.
     */
    private String buy(String name) {
        click(name);
        click("Click to continue");
        String out = click("Deal");
        click("Click to continue");
        return out;
    }

    /**
     * Matches enchantments by their registry id string and returns 0 when the id is absent; the
     * raw Holder cast fits getLevel's parameter.
     */
    private static int level(ItemEnchantments e, String id) {
        for (Holder<?> h : e.keySet())
            if (h.unwrapKey().orElseThrow().location().toString().equals(id)) return e.getLevel((Holder) h);
        return 0;
    }

    private int diamonds() {
        // Sums stack counts over the main inventory, matching only the id path "diamond".
        return host.player().getInventory().items.stream()
            .filter(s -> !s.isEmpty() && BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().equals("diamond")).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void buyingSpendsDiscountedPointsAndGivesEnchantedStack() throws Exception {
        start(pack("questborne/questborne/shop_pools/explorer.json", EXPLORER));
        // Reputation set to the REP_ADVENTURER value puts the player in a tier that must give a
        // discount.
        host.run("/qb qp add 100", "/qb rep set explorer " + QuestborneConfig.REP_ADVENTURER.get());
        int tier = data().getReputationTierLevel(NPCType.EXPLORER);
        // The expected bow price is 20 run through the same discount the shop uses for this tier.
        int cost = PlayerQuestData.applyShopDiscount(20, tier);
        assertTrue(cost < 20, "tier " + tier + " gives a discount");
        assertTrue(openShop("explorer").contains("Bow — " + cost + " QP"));
        assertTrue(buy("Bow").contains("[sound] questborne:shop_purchase"));
        // Points drop by the discounted price, both in the stored data and in /qb info.
        assertEquals(100 - cost, data().getQuestPoints());
        assertTrue(host.run("/qb info").contains("Quest Points: " + (100 - cost)));
        // The inventory starts empty, so the bow lands in slot 0.
        ItemStack bow = host.player().getInventory().items.get(0);
        assertEquals("minecraft:bow", BuiltInRegistries.ITEM.getKey(bow.getItem()).toString());
        assertEquals(2, level(bow.get(DataComponents.ENCHANTMENTS), "minecraft:power"));
    }

    @Test
    void shopListsStockByReputationAndCratesByTier() throws Exception {
        start(pack("questborne/questborne/shop_pools/gatherer.json", "{\"npc_type\":\"gatherer\",\"items\":["
            + "{\"item\":\"minecraft:bread\",\"cost\":10},{\"item\":\"minecraft:apple\",\"cost\":10},"
            + "{\"item\":\"minecraft:diamond\",\"cost\":40,\"reputation_required\":300},"
            + "{\"item\":\"minecraft:emerald\",\"cost\":40,\"reputation_required\":1000}]}"));
        // Silver must be listed only from tier 2 and gold only from tier 4.
        String[] crates = {"Silver Crate", "Gold Crate"};
        // -1 means no NPC yet, so the first pass spawns one and later passes reopen it.
        npc = -1;
        for (int rep : new int[] {0, 300, 1000}) {
            host.run("/qb rep set gatherer " + rep);
            int tier = data().getReputationTierLevel(NPCType.GATHERER);
            String shop = openShop(npc < 0 ? "gatherer" : null);
            List<String> stock = new ArrayList<>();
            for (String item : new String[] {"Bread", "Apple", "Diamond", "Emerald"}) {
                // Only lines reading "Name — " count as stock, and each must show its discounted
                // price.
                if (!shop.contains(item + " — ")) continue;
                stock.add(item);
                int cost = item.equals("Bread") || item.equals("Apple") ? 10 : 40;
                assertTrue(shop.contains(item + " — " + PlayerQuestData.applyShopDiscount(cost, tier) + " QP"), shop);
            }
            // An item whose reputation_required exceeds the current reputation must never be
            // listed.
            assertFalse(rep < 300 && stock.contains("Diamond") || rep < 1000 && stock.contains("Emerald"), shop);
            // 2, 3 or 4 items are eligible by reputation, but at most 3 are stocked: rep 0 gives
            // 2, 300 gives 3, and 1000 still gives 3.
            assertEquals(Math.min(3, rep >= 1000 ? 4 : rep >= 300 ? 3 : 2), stock.size(), shop);
            // The listed count must match ShopManager's daily stock for this reputation.
            assertEquals(ShopManager.getDailyStock(NPCType.GATHERER, rep).size(), stock.size());
            click("Crates");
            String crateMenu = host.run("screen");
            assertTrue(crateMenu.contains("Bronze Crate — "
                + PlayerQuestData.applyShopDiscount(ShopManager.getBronzeCrateCost(), tier) + " QP"), crateMenu);
            assertEquals(tier >= 2, crateMenu.contains(crates[0]), crateMenu);
            assertEquals(tier >= 4, crateMenu.contains(crates[1]), crateMenu);
        }
    }

    @Test
    void purchaseRefusedWithoutPointsTierOrWhenStockChanged() throws Exception {
        Path pack = pack("questborne/questborne/shop_pools/explorer.json", EXPLORER);
        start(pack);
        host.run("/qb qp add 11");
        String shop = openShop("explorer");
        // With 11 points the bow's 20 is out of reach; at reputation 0 it shows at the full 20.
        assertTrue(shop.contains("Bow — 20 QP [Too expensive]"), shop);
        click("Bow");
        // Clicking an unaffordable item leaves the list open.
        assertTrue(host.run("screen").contains("Bow — 20 QP"), "the screen stays on the list");
        String bow = ShopManager.getStockItem(NPCType.EXPLORER, 0, 0).getDisplayName();
        // The packet is sent directly, bypassing the screen, so the refusal has to come from the
        // server.
        QuestborneNetwork.sendToServer(new ShopPurchasePacket(npc, 0, bow));
        assertEquals(11, data().getQuestPoints());
        host.run("/qb qp add 100");
        // A silver crate request with 111 points but below tier 2 leaves the points unchanged.
        QuestborneNetwork.sendToServer(new ShopPurchasePacket(npc, -2, "Silver Crate"));
        assertEquals(111, data().getQuestPoints(), "no silver crate below tier 2");
        assertTrue(host.player().getInventory().items.stream().allMatch(ItemStack::isEmpty));

        // the pool changes after the screen opened: buying what it shows is refused
        openShop(null);
        Files.writeString(pack.resolve("data/questborne/questborne/shop_pools/explorer.json"),
            "{\"npc_type\":\"explorer\",\"items\":[{\"item\":\"minecraft:arrow\",\"cost\":1},"
                + "{\"item\":\"minecraft:stick\",\"cost\":1},{\"item\":\"minecraft:coal\",\"cost\":1}]}");
        host.run("reload");
        // Potion is still on the open screen but absent from the reloaded pool, so nothing is
        // taken or given.
        String out = buy("Potion");
        assertTrue(out.contains("[system] The stock has changed. Try again."), out);
        assertEquals(111, data().getQuestPoints());
        assertTrue(host.player().getInventory().items.stream().allMatch(ItemStack::isEmpty));
    }

    @Test
    void fullInventoryDropsPaidStacksWithoutPickupDelay() throws Exception {
        start(pack("questborne/questborne/shop_pools/explorer.json", EXPLORER));
        // 64 × 36 = 2304 stone fills all 36 main inventory slots, so nothing bought can fit.
        host.run("/qb qp add 100", "give minecraft:stone " + 64 * 36);
        openShop("explorer");
        buy("Potion");
        buy("Enchanted Book");
        // 100 − 12 − 30 = 58: both items are paid for even though neither fit.
        assertEquals(100 - 12 - 30, data().getQuestPoints());
        List<ItemEntity> floor = host.level().getEntitiesOfClass(ItemEntity.class,
            host.player().getBoundingBox().inflate(3));
        // Exactly the two purchases lie within 3 blocks of the player.
        assertEquals(2, floor.size());
        for (ItemEntity e : floor)
            assertEquals(0, e.saveWithoutId(new CompoundTag()).getInt("PickupDelay"));
        // The dropped entities are taken in the order potion, then book.
        ItemStack potion = floor.get(0).getItem(), book = floor.get(1).getItem();
        assertEquals("minecraft:swiftness",
            potion.get(DataComponents.POTION_CONTENTS).potion().orElseThrow().unwrapKey().orElseThrow().location().toString());
        assertEquals(3, level(book.get(DataComponents.STORED_ENCHANTMENTS), "minecraft:efficiency"));
        // The book carries Efficiency as a stored enchantment, not an applied one.
        assertNull(book.get(DataComponents.ENCHANTMENTS));
    }

    @Test
    void openingCrateRollsItsTierPool() {
        start();
        // With two crates, using one leaves a count of 1 in slot 0, and the loot goes into the
        // other slots.
        host.run("give questborne:bronze_crate 2");
        assertTrue(host.run("use").contains("CONSUME"));
        List<ItemStack> inv = host.player().getInventory().items;
        assertEquals(1, inv.get(0).getCount());
        CrateLootLoader.CrateLootPool pool = CrateLootLoader.getPool(CrateItem.Tier.BRONZE);
        int stacks = 0;
        for (ItemStack s : inv.subList(1, inv.size())) {
            if (s.isEmpty()) continue;
            stacks++;
            String id = BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
            CrateLootLoader.LootEntry e = pool.entries().stream().filter(x -> x.item().equals(id)).findFirst().orElseThrow();
            // A stack can merge several rolls of one item, so its count is bounded by min below
            // and by max times maxItems above.
            assertTrue(s.getCount() >= e.min() && s.getCount() <= e.max() * pool.maxItems(), id + " x" + s.getCount());
        }
        assertTrue(stacks >= 1 && stacks <= pool.maxItems(), "stacks " + stacks);
    }

    @Test
    void cratePoolsMergeAcrossFilesAndMissingTierSaysSo() throws Exception {
        // The t7 file adds to the built-in bronze pool. Its huge diamond weight makes almost every
        // roll a diamond, and t7:ghost is not a registered item. The gold file sets min_items 3
        // above max_items 1.
        start(pack("t7/questborne/crate_loot/more_bronze.json", "{\"tier\":\"bronze\",\"min_items\":2,\"max_items\":3,"
                + "\"entries\":[{\"item\":\"minecraft:diamond\",\"weight\":100000000},{\"item\":\"t7:ghost\"}]}",
            "questborne/questborne/crate_loot/gold.json", "{\"tier\":\"GOLD\",\"min_items\":3,\"max_items\":1,"
                + "\"entries\":[{\"item\":\"minecraft:diamond\"}]}"));
        CrateLootLoader.CrateLootPool pool = CrateLootLoader.getPool(CrateItem.Tier.BRONZE);
        Set<String> items = new HashSet<>();
        pool.entries().forEach(e -> items.add(e.item()));
        // Bread from the built-in pool and diamond from the t7 file are both present, so the two
        // files merged.
        assertTrue(items.contains("minecraft:bread") && items.contains("minecraft:diamond"), items.toString());
        assertFalse(items.contains("t7:ghost"));
        // The min and max item counts are taken from the t7 file.
        assertEquals(2, pool.minItems());
        assertEquals(3, pool.maxItems());

        host.run("give questborne:bronze_crate 20");
        Set<Integer> picks = new HashSet<>();
        // Each opening adds diamonds equal to its roll count, because nearly every roll picks
        // diamond.
        for (int i = 0; i < 20; i++) {
            int before = diamonds();
            host.run("use slot 0");
            picks.add(diamonds() - before);
        }
        // Across 20 openings, both ends of the 2..3 range must turn up.
        assertEquals(Set.of(pool.minItems(), pool.maxItems()), picks);
        assertTrue(host.player().getInventory().items.get(0).isEmpty(), "every crate used up");

        // The gold file, with min above max, yields no gold pool.
        assertNull(CrateLootLoader.getPool(CrateItem.Tier.GOLD));
        host.run("give questborne:gold_crate");
        String out = host.run("use slot 0");
        assertTrue(out.contains("[system] This crate has no loot configured."), out);
        // The unconfigured crate is not used up.
        assertEquals(1, host.player().getInventory().items.get(0).getCount());
    }
}
