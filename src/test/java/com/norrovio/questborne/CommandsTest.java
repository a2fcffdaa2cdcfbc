/*
 * Each test starts its own Host world at a chosen operator level, with optional data packs. It
 * types /qb commands as console lines and checks both the printed output and the player's quest
 * data read through the attachment provider. Any config value a test changes is restored in
 * finally, and the host is stopped after every test.
 */
package com.norrovio.questborne;

import static org.junit.jupiter.api.Assertions.*;

import com.norrovio.questborne.capability.PlayerQuestData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.entity.QuestNPC;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /qb commands (JOBS.md 4-10), typed at the host console. */
class CommandsTest {
    @TempDir Path dir;
    private Host host;

    /**
     * op is the operator level of the player Dev; packs are the data packs loaded with the world.
     */
    private Host start(int op, Path... packs) {
        host = Host.start(dir.resolve("world"), List.of(packs), "Dev", op);
        return host;
    }

    @AfterEach
    void stop() {
        if (host != null) host.stop();
    }

    private PlayerQuestData data() {
        return PlayerQuestDataProvider.get(host.player()).orElseThrow();
    }

    /** Runs console lines one after another and returns all their output. */
    @Test
    void validateReportsTypesQuestsAndErrors() throws Exception {
        Path pack = dir.resolve("pack");
        // Layout data/<namespace>/questborne with npc_types and quests folders; testpack becomes
        // the prefix of the ids.
        Path qb = pack.resolve("data/testpack/questborne");
        Files.createDirectories(qb.resolve("npc_types"));
        Files.createDirectories(qb.resolve("quests"));
        Files.writeString(qb.resolve("npc_types/smith.json"),
            "{\"id\":\"smith\",\"display_name\":\"Smith\",\"texture_namespace\":\"testpack\",\"name_pool\":[\"Bran\"]}");
        // Quest template with a single obtain objective; formatted fills in the item.
        String quest = "{\"npc_type\":\"smith\",\"objectives\":[{\"type\":\"obtain\",\"item\":\"%s\"}],\"rewards\":{\"quest_points\":5}}";
        Files.writeString(qb.resolve("quests/off.json"), quest.formatted("minecraft:iron_ingot"));
        // ghost names an item that is not registered, so it loads but is not offered.
        Files.writeString(qb.resolve("quests/ghost.json"), quest.formatted("testpack:ghost_ingot"));
        // Cut-off JSON that cannot be read, reported as a load error.
        Files.writeString(qb.resolve("quests/broken.json"), "{\"npc_type\": \"smith\", \"objectives\": [");
        // A file loaded first with a missing item, replaced through its id by a valid one.
        Files.writeString(qb.resolve("quests/aghost.json"), "{\"id\":\"testpack:twin\"," + quest.formatted("testpack:ghost_ingot").substring(1));
        Files.writeString(qb.resolve("quests/twin.json"), quest.formatted("minecraft:iron_ingot"));
        // The old disabled list is saved here and put back in finally.
        List<? extends String> before = QuestborneConfig.DISABLED_QUESTS.get();
        try {
            QuestborneConfig.DISABLED_QUESTS.set(List.of("testpack:off"));
            start(4, pack);
            String out = host.run("/qb validate");
            // Six NPC types in all, the pack's smith included.
            assertTrue(out.contains("NPC types: 6"), out);
            assertTrue(out.contains("smith (testpack)"), out);
            // off counts as disabled and ghost as missing a target. twin is not counted, since its
            // valid file replaced the broken one.
            assertTrue(out.contains("(not offered: 1 targets missing, 1 disabled in config)"), out);
            // testpack holds 3 quests: off, ghost and twin; broken did not load.
            assertTrue(out.contains("questborne: 16") && out.contains("testpack: 3"), out);
            // Three errors. broken and ghost are checked below; the third is not asserted.
            assertTrue(out.contains("Load errors (3):"), out);
            assertTrue(out.contains("testpack:broken — could not be read"), out);
            assertTrue(out.contains("testpack:ghost — objective #1 targets item 'testpack:ghost_ingot'"), out);
        } finally {
            QuestborneConfig.DISABLED_QUESTS.set(before);
        }
    }

    @Test
    void infoShowsPointsAndTiersAfterAdds() {
        start(4);
        String before = host.run("/qb info");
        assertTrue(before.contains("Quest Points: 0"), before);
        // The cap printed is the configured MAX_ACTIVE_QUESTS.
        assertTrue(before.contains("Active Quests: 0/" + QuestborneConfig.MAX_ACTIVE_QUESTS.get()), before);
        assertTrue(before.contains("Hunter: Wanderer (0)"), before);
        // 120 reputation reaches Adventurer, while none gives Wanderer.
        host.run("/qb qp add 15", "/qb rep add hunter 120");
        String after = host.run("/qb info");
        assertTrue(after.contains("Quest Points: 15"), after);
        assertTrue(after.contains("Hunter: Adventurer (120)"), after);
    }

    @Test
    void setQpAndRepCappedAtLegend() {
        start(4);
        // 5000 is above the Legend threshold, so set clamps it to REP_LEGEND.
        String out = host.run("/qb qp set 3", "/qb rep set hunter 5000", "/qb info");
        assertTrue(out.contains("Quest Points: 3"), out);
        assertTrue(out.contains("Hunter: Legend (" + QuestborneConfig.REP_LEGEND.get() + ")"), out);
    }

    @Test
    void spawnPutsNamedNpcTwoBlocksEast() {
        start(4);
        ServerPlayer p = host.player();
        assertTrue(host.run("/qb spawn gatherer").contains("Spawned Gatherer NPC"));
        QuestNPC npc = (QuestNPC) host.entity(host.lastEntityId());
        assertEquals(NPCType.GATHERER, npc.getNPCType());
        Set<String> pool = new HashSet<>();
        // Forty names, from indices 0-39, for the NPC's gender form a sample pool that must
        // contain the spawned name.
        for (int i = 0; i < 40; i++) pool.add(NPCType.GATHERER.getRandomName(i, npc.isMale()));
        assertTrue(pool.contains(npc.getNPCName()), npc.getNPCName());
        assertEquals(npc.getNPCName() + " the Gatherer", npc.getCustomName().getString());
        // Spawned two blocks along x from the player, at the same y and z.
        assertEquals(p.getX() + 2, npc.getX(), 1e-6);
        assertEquals(p.getY(), npc.getY(), 1e-6);
        assertEquals(p.getZ(), npc.getZ(), 1e-6);
    }

    @Test
    void abandonSuggestsAndRemovesActiveQuest() {
        start(4);
        // accept the first quest a gatherer offers, through the dialogue
        host.run("/qb spawn gatherer", "interact last", "key enter", "key enter", "key enter", "key enter",
            "key enter", "key enter", "key enter", "esc");
        assertEquals(1, data().getActiveQuests().size());
        String id = data().getActiveQuests().get(0).getQuestId().toString();
        // Tab completion for the argument lists the active quest's id.
        assertTrue(host.run("suggest /qb abandon ").contains("[suggest] " + id));
        assertTrue(host.run("/qb abandon " + id).contains("Abandoned quest: " + id));
        assertTrue(data().getActiveQuests().isEmpty());
        // A second abandon fails because the quest is already gone.
        assertTrue(host.run("/qb abandon " + id).contains("[failure] No active quest with that ID"));
    }

    @Test
    void unlockFreesHiredTypeAndResetClearsAll() {
        start(4);
        // hire a gatherer through the dialogue (Quests, Shop, Hire)
        host.run("/qb rep set gatherer " + QuestborneConfig.REP_LEGEND.get(), "/qb qp add 7", "/qb spawn gatherer",
            "interact last", "key enter", "key down", "key down", "key enter", "key enter", "key enter");
        assertTrue(data().hasHiredType("gatherer"));
        // unlock clears the hire lock for gatherer.
        assertTrue(host.run("/qb unlock gatherer").contains("Cleared hire lock for 'gatherer'"));
        assertFalse(data().hasHiredType("gatherer"));
        // reset zeroes points and reputation and clears the active quests.
        host.run("/qb reset");
        assertEquals(0, data().getQuestPoints());
        assertEquals(0, data().getReputation(NPCType.GATHERER));
        assertTrue(data().getActiveQuests().isEmpty());
    }

    @Test
    void iconsGiveMaleThenFemaleVariants() {
        start(4);
        String out = host.run("/qb icons crafter");
        int n = NPCType.CRAFTER.getSkinVariants();
        // Two items per skin variant, one male and one female.
        assertTrue(out.contains("Gave " + 2 * n + " hire items across 1 type"), out);
        List<ItemStack> items = host.player().getInventory().items;
        for (int i = 0; i < 2 * n; i++) {
            // The first n slots hold male variants 0 to n-1 and the next n the female ones, each
            // named by gender, variant and type.
            String name = (i < n ? "male " : "female ") + i % n + " the Crafter";
            assertEquals(name, items.get(i).getHoverName().getString());
        }
    }

    @Test
    void iconsDropOverflowAndErrorsAndPermissions() {
        start(4);
        // 34 full stacks of dirt leave two of the 36 main inventory slots free, so only two hire
        // items fit.
        host.run("give minecraft:dirt " + 64 * 34);
        String out = host.run("/qb icons crafter");
        // All 2n items except the two that fit are dropped.
        int dropped = 2 * NPCType.CRAFTER.getSkinVariants() - 2;
        assertTrue(out.contains("(" + dropped + " dropped, inventory full)"), out);
        ServerPlayer p = host.player();
        // The dropped items lie within two blocks of the player.
        List<ItemEntity> floor = host.level().getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(2));
        assertEquals(dropped, floor.size());
        assertTrue(host.run("/qb icons nosuchtype").contains("[failure] No NPC type 'nosuchtype'"));

        // At operator level 1, qp is refused and left out of the suggestions, while info still
        // runs.
        host.run("op 1");
        String denied = host.run("/qb qp add 5");
        assertTrue(denied.contains("[failure]"), denied);
        assertEquals(0, data().getQuestPoints());
        assertTrue(host.run("/qb info").contains("Quest Points: 0"));
        String suggestions = host.run("suggest /qb ");
        assertTrue(suggestions.contains("[suggest] info") && !suggestions.contains("[suggest] qp"), suggestions);
    }
}
