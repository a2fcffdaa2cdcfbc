/*
 * Checks how camp and hired NPCs behave in the world, driven through console commands on a fresh
 * host per test. Topics are respawn across a restart, name tags, beds and stations, sleep and
 * work, leashing home and talking, damage rules, and camp placement. Each test calls start itself,
 * so one test can first write a data pack to disk and pass it in. spawn and placeHired return the
 * newest entity. npcs lists only living NPCs. bedAndStation builds a bed and one station at fixed
 * spots near the origin. Config values changed by a test are restored in finally.
 */
package com.norrovio.questborne;

import static org.junit.jupiter.api.Assertions.*;

import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.entity.goal.WorkAtStationGoal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JOBS.md 23-26: NPC respawn, rename, daily life, damage and camps, driven from the console. */
class NpcWorldTest {
    @TempDir Path dir;
    Host host;

    @AfterEach
    void stop() {
        if (host != null) host.stop();
    }

    /**
     * Started inside each test instead of before it, so caveCampFloorFoundationTagsAndMarkers can
     * supply its pack directory.
     */
    private void start(Path... packs) {
        host = Host.start(dir.resolve("world"), List.of(packs), "Dev", 4);
    }

    private QuestNPC spawn(String type) {
        host.run("/qb spawn " + type);
        return (QuestNPC) host.entity(host.lastEntityId());
    }

    /** A hired NPC placed from a /qb icons item (slot 0) on the floor at 0 64 4. */
    private QuestNPC placeHired() {
        host.run("/qb icons hunter");
        // Slot 0 holds the icon item that /qb icons just gave. Using it on the top of 0 63 4
        // places an unowned hired hunter on the floor.
        host.run("useon 0 63 4 up slot 0");
        return (QuestNPC) host.entity(host.lastEntityId());
    }

    private List<QuestNPC> npcs() {
        // Dead or dying NPCs are left out, so a killed NPC does not count until it respawns.
        return host.level().entities().stream().filter(e -> e instanceof QuestNPC n && n.isAlive()).map(e -> (QuestNPC) e).toList();
    }

    private void bedAndStation(String station) {
        // The bed faces north, so its head sits at z 2, north of the foot. getBedPos reports that
        // head block.
        host.run("setblock 5 64 3 minecraft:red_bed[facing=north,part=foot]");
        host.run("setblock 5 64 2 minecraft:red_bed[facing=north,part=head]");
        host.run("setblock 3 64 -3 " + station);
    }

    private String block(int x, int y, int z) {
        // BlockState's text form, such as "minecraft:oak_planks" or a name with properties in
        // brackets, is what the tests compare against.
        return host.level().getBlockState(new BlockPos(x, y, z)).toString();
    }

    // ---- jobs

    @Test
    void killedNpcRespawnsAtHomeAfterRespawnTicksAcrossARestart() {
        int old = QuestborneConfig.NPC_RESPAWN_TICKS.get();
        QuestborneConfig.NPC_RESPAWN_TICKS.set(1200);
        try {
            start();
            QuestNPC npc = spawn("hunter");
            String name = npc.getNPCName(), gender = npc.getGender();
            int skin = npc.getSkinVariant();
            BlockPos home = npc.getHomePos();
            // A 100-point attack kills the NPC and schedules its respawn 1200 ticks on.
            assertTrue(host.run("attack " + npc.getId() + " 100").contains("scheduled respawn at tick 1200"));
            host.run("tick 600");
            host.run("restart");
            // 600 ticks before the restart plus 500 after make 1100, still short of 1200. That
            // shows the schedule survived the restart and was not reset.
            host.run("tick 500");
            assertTrue(npcs().isEmpty(), "not back before respawnTicks");
            assertTrue(host.run("tick 100").contains("Respawned Hunter NPC '" + name + "'"));
            QuestNPC back = npcs().get(0);
            // The respawned NPC must keep its name, gender and skin, and stand on its home block.
            assertEquals(List.of(name, gender, skin, home, home),
                    List.of(back.getNPCName(), back.getGender(), back.getSkinVariant(), back.getHomePos(), back.blockPosition()));
        } finally {
            QuestborneConfig.NPC_RESPAWN_TICKS.set(old);
        }
    }

    @Test
    void namedNameTagRenamesAndIsUsedUpExceptInCreative() {
        start();
        QuestNPC npc = spawn("hunter");
        host.run("give minecraft:name_tag 1 Bob Stone");
        // In survival, a named tag renames the NPC and is used up, leaving slot 0 empty.
        assertTrue(host.run("interact " + npc.getId()).contains("\"Bob Stone the Hunter\": CONSUME"));
        assertEquals("Bob Stone", npc.getNPCName());
        assertTrue(host.player().getInventory().getItem(0).isEmpty());
        host.run("gamemode creative");
        host.run("give minecraft:name_tag 1 Kept");
        host.run("interact " + npc.getId());
        assertEquals("Kept", npc.getNPCName());
        // In creative, the tag renames the NPC but stays in the inventory.
        assertEquals(1, host.player().getInventory().getItem(0).getCount());
    }

    @Test
    void npcWithBedAndStationIsHappySleepsInItsBedAtNightAndWakesAtDay() {
        start();
        QuestNPC npc = spawn("hunter");
        bedAndStation("minecraft:smithing_table");
        // Gives the NPC time to find the bed and station before happiness is checked.
        host.run("tick 100");
        assertTrue(npc.isHappy());
        assertEquals(new BlockPos(5, 64, 2), npc.getBedPos());
        // 13000 is night, when the NPC should go to bed.
        host.run("time set 13000");
        host.run("tick 40");
        assertTrue(host.run("entities").contains("\"" + npc.getName().getString() + "\" at 5.5 64.7 4.0 overworld hp=40.0 pose=sleeping"));
        host.run("time set 0");
        host.run("tick 2");
        // At day it wakes within two ticks.
        assertEquals(Pose.STANDING, npc.getPose());
    }

    @Test
    void hiredNpcWorksAtItsStationByDay() {
        start();
        QuestNPC npc = placeHired();
        host.run("setblock -6 64 9 minecraft:smithing_table");
        host.run("time set 1000");
        int k = 0;
        while (!working(npc) && k++ < 100) host.run("tick 40");
        assertTrue(working(npc), "the 1-in-200 roll starts work within 4000 ticks");
        host.run("tick 40");
        // A squared distance of 4.0 means within 2 blocks of the station's centre.
        assertTrue(npc.distanceToSqr(Vec3.atCenterOf(new BlockPos(-6, 64, 9))) <= 4.0);
    }

    private static boolean working(QuestNPC npc) {
        // Counts as working only while a WorkAtStationGoal is actually running, not merely
        // registered.
        return npc.goalSelector.getAvailableGoals().stream().anyMatch(g -> g.isRunning() && g.getGoal() instanceof WorkAtStationGoal);
    }

    @Test
    void npcFarFromHomeWalksBackAndStandsStillFacingTheTalkingPlayer() {
        start();
        QuestNPC npc = spawn("hunter");
        // Moves the NPC to x 30.5, far outside its wander range, to trigger the leash.
        npc.moveTo(30.5, 64, 0.5, 0, 0);
        boolean homeward = false;
        for (int k = 0; k < 20 && !homeward; k++) {
            host.run("tick");
            homeward = npc.getHomePos().equals(npc.getNavigation().getTargetPos());
        }
        assertTrue(homeward, "the leash sends it home within a second");
        // A squared distance of 64 is 8 blocks. The loop waits up to 40 × 10 ticks for the NPC to
        // come within it.
        for (int k = 0; k < 40 && npc.blockPosition().distSqr(npc.getHomePos()) > 64; k++) host.run("tick 10");
        assertTrue(npc.blockPosition().distSqr(npc.getHomePos()) <= 64, "back within the wander radius");
        // Places the player 3 blocks west and 4 blocks south of the NPC, 5 blocks away.
        host.run("tp " + (npc.getX() - 3) + " 64 " + (npc.getZ() + 4));
        host.run("interact " + npc.getId());
        host.run("tick 20"); // what speed it had runs out
        assertTrue(npc.isTalking());
        Vec3 at = npc.position();
        host.run("tick 100");
        // While talking it must not move at all.
        assertEquals(at, npc.position());
        // Minecraft yaw 0 faces +z, hence the -90 on atan2(dz, dx). For the offset (-3, +4), that
        // gives 126.87 - 90 = 36.87 degrees.
        double yaw = Math.toDegrees(Math.atan2(host.player().getZ() - npc.getZ(), host.player().getX() - npc.getX())) - 90;
        // IEEEremainder folds the difference into the range -180..180, and one degree of error is
        // allowed.
        assertEquals(0, Math.IEEEremainder(npc.getYHeadRot() - yaw, 360), 1);
        // Moving 9 blocks away, past the 8-block limit, ends the talk on the next tick.
        host.run("tp " + (npc.getX() + 9) + " 64 " + npc.getZ());
        host.run("tick");
        assertFalse(npc.isTalking(), "the talk ends beyond 8 blocks");
    }

    @Test
    void playerCannotSleepBesideASleepingNpcWhichWakesAsDoesTalkingToIt() {
        start();
        QuestNPC npc = spawn("hunter");
        bedAndStation("minecraft:smithing_table");
        host.run("time set 13000");
        host.run("tick 140");
        assertEquals(Pose.SLEEPING, npc.getPose());
        // The player tries the very bed the NPC is sleeping in.
        String out = host.run("sleep 5 64 2");
        // Sleep is refused and the action bar shows the localised wake message.
        assertTrue(out.contains("can't sleep") && out.contains("[actionbar] " + Component.translatable("questborne.ui.npc_wake").getString()));
        assertEquals(Pose.STANDING, npc.getPose());
        host.run("tick 120");
        assertEquals(Pose.SLEEPING, npc.getPose(), "back to bed after the wake cooldown");
        host.run("interact " + npc.getId());
        assertEquals(Pose.STANDING, npc.getPose());
        host.run("setblock -20 64 -20 minecraft:red_bed[facing=north,part=head]");
        // A free bed elsewhere works, which shows the refusal came from the NPC.
        assertTrue(host.run("sleep -20 64 -20").contains("Dev sleeps in the bed"));
    }

    @Test
    void onlyAPlayersAttackHurtsACampNpc() {
        start();
        QuestNPC npc = spawn("hunter");
        assertTrue(host.run("attack " + npc.getId() + " 5").contains(": hurt"));
        // The NPC starts at 40 health, so a 5-point player hit leaves 35.
        assertEquals(35.0F, npc.getHealth());
    }

    @Test
    void campOnFlatDryLandTakesTheVariantOfItsBiome() {
        start();
        // Chunk 2,2 starts at block 32, so the camp's bounds begin at 32.
        assertTrue(host.run("camp questborne:camp_hunter 2 2").contains("[host] camp questborne:camp_hunter from 32 60 32 to 36 65 36"));
        // The floor lies at ground level (the grass at 63), the furniture stands on it.
        assertEquals(List.of("minecraft:oak_planks", "minecraft:red_bed[facing=north,part=foot]"), List.of(block(33, 63, 33), block(33, 64, 34)));
        // Setting chunk 3,3 (blocks 48 to 63) to snowy plains selects the hunter camp's b piece.
        host.run("biome 48 48 63 63 minecraft:snowy_plains");
        assertTrue(host.run("camp questborne:camp_hunter 3 3").contains("piece questborne:camps/camp_hunter_b"));
        host.run("biome 64 64 79 79 minecraft:desert");
        assertTrue(host.run("camp questborne:camp_gatherer 4 4").contains("piece questborne:camps/camp_gatherer_c"));
        // The bare npc marker lies in chunk 4,4, inside the gatherer camp, so it takes that camp's
        // type. The npc:merchant marker names its type outright.
        host.run("marker 66 64 66 npc");
        host.run("marker 10 64 10 npc:merchant");
        host.run("tick");
        // each camp template carries one "npc" marker, which becomes an NPC of that camp
        assertEquals(List.of("gatherer", "gatherer", "hunter", "hunter", "merchant"), npcs().stream().map(n -> n.getNPCType().getId()).sorted().toList());
        assertTrue(npcs().stream().allMatch(n -> n.getY() == 64), "each NPC stands on the floor");
    }

    // ---- rules and error paths

    @Test
    void nameTagRules() {
        start();
        QuestNPC hired = placeHired();
        String name = hired.getNPCName();
        host.run("join Alex");
        // Alex holds a named tag in slot 0 and a blank tag in slot 1. Both must fail on Dev's
        // companion.
        host.run("give minecraft:name_tag 1 Thief");
        host.run("give minecraft:name_tag");
        assertTrue(host.run("interact " + hired.getId() + " slot 0").contains(": FAIL"));
        assertTrue(host.run("interact " + hired.getId() + " slot 1").contains(": FAIL"));
        assertEquals(name, hired.getNPCName());
        // The failed rename leaves Alex's tag unused.
        assertEquals("Thief", host.player().getInventory().getItem(0).getHoverName().getString());
        host.run("as Dev");
        host.run("give minecraft:name_tag 1 Mine");
        host.run("interact " + hired.getId() + " slot 0");
        assertEquals("Mine", hired.getNPCName(), "the owner may rename");
        QuestNPC npc = spawn("hunter");
        host.run("give minecraft:name_tag");
        host.run("interact " + npc.getId() + " slot 0");
        // A blank tag does not rename the NPC; the interaction opens the dialogue instead.
        assertTrue(npc.isTalkingTo(host.player()), "a blank tag falls through to the dialogue");
    }

    @Test
    void furnitureScanAndWorkRules() {
        start();
        QuestNPC npc = spawn("hunter");
        // A crafting table is another type's station, and the smithing table at 11 64 0 is too far
        // away. Only the bed counts.
        bedAndStation("minecraft:crafting_table");
        host.run("setblock 11 64 0 minecraft:smithing_table");
        host.run("tick 100");
        assertTrue(npc.hasBed());
        assertFalse(npc.hasWorkstation() || npc.isHappy(), "another type's station, or one 11 blocks off, does not count");
        host.run("setblock 3 64 -3 minecraft:smithing_table");
        // The bed is removed as the station moves into range, which takes away the camp NPC's bed.
        host.run("setblock 5 64 2 minecraft:air");
        host.run("setblock 5 64 3 minecraft:air");
        QuestNPC hired = placeHired();
        host.run("time set 1000");
        host.run("tick 100");
        assertTrue(npc.hasWorkstation() && hired.hasWorkstation());
        // 2000 ticks of day with a station in range, and the camp NPC must not start working in
        // any of them.
        for (int k = 0; k < 20; k++) {
            host.run("tick 100");
            assertFalse(working(npc), "a camp NPC never works");
        }
        host.run("time set 13000");
        // At night the hired NPC must not work either.
        for (int k = 0; k < 20; k++) {
            host.run("tick 100");
            assertFalse(working(hired), "no work at night");
        }
    }

    @Test
    void damageRules() {
        start();
        QuestNPC npc = spawn("hunter");
        // Hurting the NPC directly with a non-player source returns false.
        assertFalse(npc.hurt(npc.damageSources().generic(), 5), "no damage from anything but a player");
        boolean old = QuestborneConfig.NPC_INVULNERABLE.get();
        // Turning on the invulnerability setting blocks even a player's attack.
        QuestborneConfig.NPC_INVULNERABLE.set(true);
        try {
            assertTrue(host.run("attack " + npc.getId() + " 5").contains("no damage"));
        } finally {
            QuestborneConfig.NPC_INVULNERABLE.set(old);
        }
        QuestNPC hired = placeHired();
        // A hired NPC ignores player attacks with the default config.
        assertTrue(host.run("attack " + hired.getId() + " 5").contains("no damage"));
        host.run("kill " + hired.getId());
        assertTrue(hired.isDeadOrDying(), "damage that bypasses invulnerability still applies");
    }

    @Test
    void campRefusesWaterAndSlopesOverThreeBlocks() {
        start();
        // Block 127 64 120 lies inside chunk 7,7 (blocks 112 to 127), so one water block there
        // blocks the camp.
        host.run("setblock 127 64 120 minecraft:water");
        assertTrue(host.run("camp questborne:camp_crafter 7 7").contains("no camp"));
        // A 3-block stone column in chunk 6,6 still allows a camp, but a fourth block on top at y
        // 67 stops it.
        for (int y = 64; y <= 66; y++) host.run("setblock 96 " + y + " 96 minecraft:stone");
        assertTrue(host.run("camp questborne:camp_crafter 6 6").contains("camp questborne:camp_crafter from 96 60 96"));
        host.run("setblock 96 67 96 minecraft:stone");
        assertTrue(host.run("camp questborne:camp_crafter 6 6").contains("no camp"));
    }

    /**
     * Builds an NBT list of int tags, used for the template's size and block positions.
     */
    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int v : values) list.add(IntTag.valueOf(v));
        return list;
    }

    @Test
    void caveCampFloorFoundationTagsAndMarkers() throws Exception {
        Path pack = dir.resolve("pack/data");
        Files.createDirectories(pack.resolve("t6/worldgen/structure"));
        Files.createDirectories(pack.resolve("t6/structure/camps"));
        Files.createDirectories(pack.resolve("questborne/tags/worldgen/biome"));
        // Defines a camp structure in namespace t6 for explorers. It sets a y range of 20 to 50,
        // at least 2 blocks of air above, and one variant, a.
        Files.writeString(pack.resolve("t6/worldgen/structure/camp_explorer.json"), "{\"type\":\"questborne:camp\",\"biomes\":"
                + "\"#questborne:has_camp\",\"step\":\"surface_structures\",\"spawn_overrides\":{},\"npc_type\":\"explorer\","
                + "\"template_namespace\":\"t6\",\"min_y\":20,\"max_y\":50,\"min_air_above\":2,\"variants\":[\"a\"]}");
        CompoundTag template = new CompoundTag(), cobblestone = new CompoundTag();
        cobblestone.putString("Name", "minecraft:cobblestone");
        ListTag palette = new ListTag(), blocks = new ListTag();
        palette.add(cobblestone);
        // The template has two cobblestone blocks, at (0,0,0) and (1,0,1), inside a 3×2×3 box; the
        // rest of the box is empty.
        for (ListTag pos : List.of(ints(0, 0, 0), ints(1, 0, 1))) {
            CompoundTag b = new CompoundTag();
            b.put("pos", pos);
            b.putInt("state", 0);
            blocks.add(b);
        }
        template.put("size", ints(3, 2, 3));
        template.put("palette", palette);
        template.put("blocks", blocks);
        template.put("entities", new ListTag());
        NbtIo.writeCompressed(template, Files.newOutputStream(pack.resolve("t6/structure/camps/camp_explorer_a.nbt")));
        // Adds forest and desert to the cold-variant biome tag, which the hunter camp checks
        // below.
        Files.writeString(pack.resolve("questborne/tags/worldgen/biome/camp_variant_cold.json"),
                "{\"values\":[\"minecraft:forest\",\"minecraft:desert\"]}");
        start(dir.resolve("pack"));

        host.run("biome -48 -48 -33 -33 minecraft:snowy_plains");
        // At this point there is no solid floor in chunk -3,-3 within the structure's y range.
        assertTrue(host.run("camp t6:camp_explorer -3 -3").contains("no camp"), "no cave floor yet");
        // Lays five stone blocks at y 30 in a plus shape centred on -40,-40, five blocks apart, to
        // form a cave floor.
        for (int[] c : new int[][] {{-40, -40}, {-40, -45}, {-40, -35}, {-45, -40}, {-35, -40}})
            host.run("setblock " + c[0] + " 30 " + c[1] + " minecraft:stone");
        String out = host.run("camp t6:camp_explorer -3 -3");
        // The 3×2×3 template is placed at the chunk corner, from -48 28 -48 to -46 29 -46.
        assertTrue(out.contains("from -48 28 -48 to -46 29 -46") && out.contains("piece t6:camps/camp_explorer_a"), out);
        // Dirt fills under each template block: two deep at the edge column, three deep one column
        // in. Nothing is added under positions the template leaves empty.
        assertEquals(List.of("minecraft:dirt", "minecraft:dirt", "minecraft:air"),
                List.of(block(-48, 27, -48), block(-48, 26, -48), block(-48, 25, -48)), "edge column: 2 deep");
        assertEquals(List.of("minecraft:dirt", "minecraft:air"), List.of(block(-47, 25, -47), block(-47, 24, -47)),
                "one in from the edge: 3 deep");
        assertEquals("minecraft:air", block(-46, 27, -46), "nothing under an empty base");
        host.run("marker -47 29 -47 npc");
        // A marker with the unknown type bogus still yields an NPC, a hunter, as the expected list
        // shows.
        host.run("marker 12 64 10 npc:bogus");
        host.run("tick");
        assertEquals(List.of("explorer", "hunter"), npcs().stream().map(n -> n.getNPCType().getId()).sorted().toList());

        host.run("biome 0 0 15 15 minecraft:forest");
        // Forest is on the cold tag, so it gets the cold piece b.
        assertTrue(host.run("camp questborne:camp_hunter 0 0").contains("camp_hunter_b"), "the cold tag beats temperature");
        host.run("biome 16 16 31 31 minecraft:desert");
        // Desert is on the cold tag too, but it gets the hot piece c.
        assertTrue(host.run("camp questborne:camp_hunter 1 1").contains("camp_hunter_c"), "hot is checked before cold");
        host.run("biome -16 -16 -1 -1 minecraft:frozen_ocean");
        // Frozen ocean is not on the tag, but it still counts as cold by its temperature.
        assertTrue(host.run("camp questborne:camp_hunter -1 -1").contains("camp_hunter_b"), "cold by temperature");
    }
}
