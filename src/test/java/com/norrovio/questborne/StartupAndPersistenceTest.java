/*
 * Boots a Host with the mod, any data-pack folders and a player named "Dev", then checks start-up,
 * config and NPC-type sync to the client, content-pack error reporting, and that quest data and
 * hired NPCs last through relog, death and restart. Each test calls start (for packs, with a
 * folder built by pack) before it touches host, and stop runs after each test to undo a swapped
 * payload handler and shut the host down. Tests that change QuestborneConfig values save them
 * first and restore them in finally, often followed by a reload, because these values are static
 * and outlive the test. recordTypesSyncedToClient swaps the NPCTypeSyncPacket registration in the
 * static PayloadRegistrar.PAYLOADS map, so it can read the type ids the client gets before the
 * mod's own handler runs.
 */
package com.norrovio.questborne;

import static org.junit.jupiter.api.Assertions.*;

import com.norrovio.questborne.capability.PlayerQuestData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.config.SyncedConfig;
import com.norrovio.questborne.network.HireNPCPacket;
import com.norrovio.questborne.network.NPCSettingsPacket;
import com.norrovio.questborne.network.NPCTypeSyncPacket;
import com.norrovio.questborne.network.QuestAcceptPacket;
import com.norrovio.questborne.network.QuestTurnInPacket;
import com.norrovio.questborne.network.QuestborneNetwork;
import com.norrovio.questborne.registry.HiredNpcData;
import com.norrovio.questborne.registry.QBDataComponents;
import io.netty.buffer.Unpooled;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mod start, config, content packs, sync to the client, and persistence (JOBS.md 1-3, 29). */
class StartupAndPersistenceTest {
    /** The same addon type as CommandsTest's: NPC types stay registered for the whole JVM. */
    private static final String SMITH =
        "{\"id\":\"smith\",\"display_name\":\"Smith\",\"texture_namespace\":\"testpack\",\"name_pool\":[\"Bran\"]}";

    /**
     * JUnit gives each test a new temp folder; the world and the pack folder are both created
     * under it.
     */
    @TempDir Path dir;
    /**
     * Stays null until start runs, so stop must check for null when a test fails before starting
     * the host.
     */
    private Host host;
    /**
     * A no-op until recordTypesSyncedToClient replaces it with a lambda that puts the original
     * registration back; without this, the recording handler would stay in the static map for
     * later tests.
     */
    private Runnable restorePayload = () -> {};

    @AfterEach
    void stop() {
        // The payload is restored before the host stops, so even a test that throws partway leaves
        // the map as it found it.
        restorePayload.run();
        if (host != null) host.stop();
    }

    private void start(Path... packs) {
        // With no arguments, List.of() passes no packs, so only the mod's built-in content loads.
        host = Host.start(dir.resolve("world"), List.of(packs), "Dev", 4);
    }

    private PlayerQuestData data() {
        // orElseThrow makes the test fail at once if the player has no quest data attached,
        // instead of failing later on a null.
        return PlayerQuestDataProvider.get(host.player()).orElseThrow();
    }

    /** Writes files under data/testpack/questborne/ of a pack folder in the temp dir. */
    private Path pack(String... pathsAndContents) throws Exception {
        // Every call writes into the same "pack" folder, so each test calls this at most once and
        // gets one pack.
        Path pack = dir.resolve("pack");
        // Arguments come in pairs of relative path and file content; an odd count throws at i + 1.
        // For example pack("npc_types/smith.json", SMITH) writes
        // pack/data/testpack/questborne/npc_types/smith.json, and the testpack namespace yields
        // ids such as testpack:smith.
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            Path f = pack.resolve("data/testpack/questborne/" + pathsAndContents[i]);
            // Parent folders are created for each file, so nested paths such as
            // quests/smith/catch.json work.
            Files.createDirectories(f.getParent());
            Files.writeString(f, pathsAndContents[i + 1]);
        }
        return pack;
    }

    /** Fires the mod's common setup again, as the loader does, and returns what it logged. */
    private static String commonSetupLog() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The PrintStream flushes automatically and uses UTF-8, matching the toString call below,
        // so no captured text is lost or garbled.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            Host.modBus().post(new FMLCommonSetupEvent());
        } finally {
            // The stream is restored in finally; if setup throws, later test output still reaches
            // the real console.
            System.setOut(old);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** Records the NPC type ids of every NPCTypeSyncPacket the client receives, then lets the mod handle it. */
    @SuppressWarnings("unchecked")
    private List<String> recordTypesSyncedToClient() {
        ResourceLocation id = NPCTypeSyncPacket.TYPE.id();
        // The map holds registrations of many payload types, so the cast to this packet's type is
        // unchecked.
        var orig = (PayloadRegistrar.Registration<NPCTypeSyncPacket>) PayloadRegistrar.PAYLOADS.get(id);
        // The restore action is set before the map is changed, so stop can undo the swap even if a
        // later step fails.
        restorePayload = () -> PayloadRegistrar.PAYLOADS.put(id, orig);
        List<String> ids = new ArrayList<>();
        PayloadRegistrar.PAYLOADS.put(id, new PayloadRegistrar.Registration<>(orig.type(), orig.codec(), (p, ctx) -> {
            // Only packets handled on the client side are recorded; other contexts go straight to
            // the original handler.
            if (ctx.player() instanceof LocalPlayer) {
                // The packet is encoded again into a fresh buffer so its wire layout can be read
                // back: a varint count, then for each type an id string followed by three strings,
                // two varints and a string that are skipped. These reads must match
                // NPCTypeSyncPacket.encode, or later ids are read from the wrong offset.
                FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.buffer());
                NPCTypeSyncPacket.encode(p, b);
                for (int n = b.readVarInt(); n > 0; n--) {
                    ids.add(b.readUtf());
                    b.readUtf(); b.readUtf(); b.readUtf(); b.readVarInt(); b.readVarInt(); b.readUtf();
                }
            }
            // The original handler still runs, so the client's type list and SyncedConfig update
            // as normal; the later asserts depend on that.
            orig.handler().handle(p, ctx);
        }, true));
        // The list fills as packets arrive after this call, so callers read it after driving the
        // host and clear it between phases.
        return ids;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    void modStartsWithSetupTabAndEntity() {
        start();
        assertTrue(Host.bootLog().contains("Questborne initialized"), Host.bootLog());
        assertTrue(Files.exists(ModConfig.configDir.resolve("questborne-common.toml")));
        List<String> tab = BuiltInRegistries.CREATIVE_MODE_TAB
            .get(ResourceLocation.fromNamespaceAndPath("questborne", "questborne_tab")).getDisplayItems().stream()
            .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList();
        assertEquals(List.of("questborne:bronze_crate", "questborne:silver_crate", "questborne:gold_crate"), tab);
        String out = host.run("summon questborne:quest_npc", "entities");
        // The summoned entity must appear in the entity dump with 40 health.
        assertTrue(out.contains("questborne:quest_npc") && out.contains("hp=40.0"), out);
    }

    @Test
    void addonTypesAndConfigReachTheClientOnJoinAndReload() throws Exception {
        Path pack = pack("npc_types/smith.json", SMITH);
        // Current values are saved so finally can put them back; the config is shared by every
        // test in the JVM.
        int hireTier = QuestborneConfig.HIRE_TIER.get();
        int maxActive = QuestborneConfig.MAX_ACTIVE_QUESTS.get();
        int legend = QuestborneConfig.REP_LEGEND.get();
        List<? extends String> disabled = QuestborneConfig.DISABLED_NPC_TYPES.get();
        try {
            start(pack);
            // Recording starts after start, so the sync at the first join is missed; the logout
            // and login pair triggers a fresh join sync that includes the built-in hunter and the
            // addon smith.
            List<String> synced = recordTypesSyncedToClient();
            host.run("logout", "login");
            assertTrue(synced.contains("smith") && synced.contains("hunter"), synced.toString());

            // hireTier % 4 + 1 always gives a value different from hireTier: 2 becomes 3 and 4
            // becomes 1, and any value above 4 maps into 1 to 4.
            QuestborneConfig.HIRE_TIER.set(hireTier % 4 + 1);
            QuestborneConfig.MAX_ACTIVE_QUESTS.set(maxActive + 2);
            QuestborneConfig.REP_LEGEND.set(legend + 7);
            QuestborneConfig.DISABLED_NPC_TYPES.set(List.of("crafter"));
            // Changing the server config does not push anything, so the client copy still holds
            // the join-time value here.
            assertEquals(hireTier, SyncedConfig.hireTier(), "the client keeps the joined values until the next sync");
            synced.clear();
            // The reload resends types and config; the H key and the screen dump then capture the
            // journal text checked below.
            String out = host.run("reload", "key h", "screen");
            assertTrue(synced.contains("smith"), synced.toString());
            assertEquals(QuestborneConfig.HIRE_TIER.get(), SyncedConfig.hireTier());
            assertEquals(QuestborneConfig.MAX_ACTIVE_QUESTS.get(), SyncedConfig.maxActiveQuests());
            assertEquals(List.of(QuestborneConfig.REP_ADVENTURER.get(), QuestborneConfig.REP_VETERAN.get(),
                QuestborneConfig.REP_CHAMPION.get(), QuestborneConfig.REP_LEGEND.get()), SyncedConfig.repThresholds());
            assertTrue(SyncedConfig.isDisabled("crafter") && !SyncedConfig.isDisabled("hunter"));
            // The journal lists addon NPC types by namespace from the client's NPCType list.
            assertTrue(out.contains("Installed Addons:") && out.contains("  testpack"), out);
        } finally {
            QuestborneConfig.HIRE_TIER.set(hireTier);
            QuestborneConfig.MAX_ACTIVE_QUESTS.set(maxActive);
            QuestborneConfig.REP_LEGEND.set(legend);
            QuestborneConfig.DISABLED_NPC_TYPES.set(disabled);
            // A final reload sends the restored values to the client; host is null if start itself
            // failed.
            if (host != null) host.run("reload");
        }
    }

    @Test
    void questDataSurvivesRelogAndDeath() throws Exception {
        // %s takes extra quest fields or nothing, and %d takes the zombie count: catch needs 1
        // kill and is repeatable with a cooldown, while cull needs 3.
        String kill = "{\"npc_type\":\"smith\",%s\"objectives\":[{\"type\":\"kill\",\"entity\":\"minecraft:zombie\",\"count\":%d}],"
            + "\"rewards\":{\"quest_points\":6,\"reputation\":4}}";
        Path pack = pack("npc_types/smith.json", SMITH,
            "quests/smith/catch.json", kill.formatted("\"repeatable\":true,\"cooldown\":\"1d\",", 1),
            "quests/smith/cull.json", kill.formatted("", 3));
        start(pack);
        host.run("/qb spawn smith");
        int npc = host.lastEntityId();
        QuestborneNetwork.sendToServer(new QuestAcceptPacket(npc, "testpack:smith/catch"));
        QuestborneNetwork.sendToServer(new QuestAcceptPacket(npc, "testpack:smith/cull"));
        // One zombie is killed while both quests are active, so catch is complete and cull has
        // progress 1 of 3.
        host.run("summon minecraft:zombie", "attack last 100", "tick 1");
        // Only catch is turned in, so cull stays active with its partial progress.
        QuestborneNetwork.sendToServer(new QuestTurnInPacket(npc, "testpack:smith/catch"));

        ResourceLocation catchId = ResourceLocation.parse("testpack:smith/catch");
        assertTrue(data().getQuestPoints() > 0 && data().hasCompletedOnce(catchId));
        assertTrue(data().isOnCooldown(catchId, host.level().getGameTime()));
        assertEquals(1, data().getActiveQuest(ResourceLocation.parse("testpack:smith/cull")).getProgress(0));
        // The whole saved tag is compared after relog and after death, so any field that is lost
        // or changed fails the equality.
        CompoundTag saved = data().save();

        host.run("logout", "login");
        assertEquals(saved, data().save(), "after relog");
        host.run("die");
        assertEquals(saved, data().save(), "after death");
    }

    @Test
    void restartKeepsNpcsRespawnsHireReleasesAndItems() {
        int respawnTicks = QuestborneConfig.NPC_RESPAWN_TICKS.get();
        try {
            // A 1200-tick respawn delay ends before the final "tick 1300" step, so scheduled
            // respawns have fired by then.
            QuestborneConfig.NPC_RESPAWN_TICKS.set(1200);
            start();
            // Reputation with each type is set before it is hired.
            host.run("/qb rep set hunter 600", "/qb rep set gatherer 600", "/qb rep set merchant 600");
            hire("hunter");
            host.run("useon 1 63 2 up slot 0");
            // The settings packet targets the hunter, whose wander radius of 16 shows up as
            // WanderRadius=16 in the NPC dump.
            QuestborneNetwork.sendToServer(new NPCSettingsPacket(host.lastEntityId(), 16, false, false, 1));
            hire("gatherer");
            hire("merchant");
            host.run("useon 0 63 2 up slot 1");
            int merchant = host.lastEntityId();
            // An unhired explorer is also spawned, so the restart comparison covers hired and
            // unhired NPCs.
            host.run("/qb spawn explorer");
            HiredNpcData item = host.player().getInventory().getItem(0).get(QBDataComponents.HIRED_NPC.get());
            assertTrue(item.owner().isPresent() && item.settings().isPresent(), String.valueOf(item));

            // The owner is offline when the hired merchant dies, so its release waits for the next login.
            host.run("logout", "kill " + merchant, "tick 25");
            // The NPC list is taken before the restart and must match exactly after it; npcs
            // removes the per-session ids that would otherwise differ.
            String before = npcs();
            assertTrue(before.contains("Hired=1b") && before.contains("WanderRadius=16") && before.contains("OwnerUUID=Dev"), before);
            host.run("restart");
            assertEquals(before, npcs());

            String login = host.run("login");
            // The merchant's lock is released only when its owner logs back in.
            assertTrue(login.contains("Released 1 pending hire locks for Dev"), login);
            assertFalse(data().hasHiredType("merchant"));
            assertTrue(data().hasHiredType("hunter") && data().hasHiredType("gatherer"));
            assertEquals(item, host.player().getInventory().getItem(0).get(QBDataComponents.HIRED_NPC.get()));

            // One camp replacement per hire, scheduled before the restart.
            String later = host.run("tick 1300");
            // split with limit -1 keeps trailing empty parts, so parts minus one counts the
            // occurrences: "a Respawned b Respawned c" gives 3 parts, which means 2 respawns.
            assertEquals(3, later.split("Respawned ", -1).length - 1, later);
        } finally {
            QuestborneConfig.NPC_RESPAWN_TICKS.set(respawnTicks);
        }
    }

    private void hire(String type) {
        host.run("/qb spawn " + type);
        // The hire packet targets lastEntityId, so it must follow the spawn of the NPC it hires.
        QuestborneNetwork.sendToServer(new HireNPCPacket(host.lastEntityId()));
    }

    /** The quest NPCs as `entities` lists them, without the session's entity ids. */
    private String npcs() {
        // The "#<digits> " prefix is removed and the lines are sorted, so two dumps compare equal
        // whatever ids and order each session gives.
        return host.run("entities").lines().filter(l -> l.contains("questborne:quest_npc"))
            .map(l -> l.replaceFirst("#\\d+ ", "")).sorted().collect(Collectors.joining("\n"));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    void configWarnsOnBadOrderWritesMissingFileAndDrivesJobs() throws Exception {
        // The host starts first so that ModConfig.configDir and the real config file exist.
        start();
        Path original = ModConfig.configDir.resolve("questborne-common.toml");
        Path fresh = dir.resolve("cfg/fresh.toml");
        Path cfg = dir.resolve("cfg/questborne-common.toml");
        try {
            // Loading a path that does not exist yet writes a default file with comments and
            // default values, which is checked next.
            QuestborneConfig.SPEC.load(fresh);
            String written = Files.readString(fresh);
            assertTrue(written.contains("#Maximum number of quests a player can have active at once")
                && written.contains("maxActiveQuests = " + QuestborneConfig.MAX_ACTIVE_QUESTS.getDefault()), written);
            // With the defaults, setup must log no WARN, so the warnings checked below come from
            // the bad file alone.
            String clean = commonSetupLog();
            assertTrue(clean.contains("Questborne initialized") && !clean.contains("WARN"), clean);

            // Adventurer and veteran thresholds both set to 300 break strict ascending order (300
            // < 300 < 600 < 1000 with the other thresholds left alone), and a separation equal to
            // the spacing, 32 and 32, triggers the campsite warning.
            Files.writeString(cfg, "[general]\nmaxActiveQuests = 1\n[packs]\ndisabledNpcTypes = [\"explorer\"]\n"
                + "[reputation]\nadventurerThreshold = 300\nveteranThreshold = 300\n"
                + "[worldgen]\ncampsiteSpacing = 32\ncampsiteSeparation = 32\n");
            QuestborneConfig.SPEC.load(cfg);
            String warned = commonSetupLog();
            assertTrue(warned.contains("not in ascending order! (300 < 300 < 600 < 1000)"), warned);
            assertTrue(warned.contains("Campsite separation (32) must be less than spacing (32)"), warned);

            // The reload sends the new values, so info shows a limit of 1 and validate marks only
            // explorer as disabled.
            String out = host.run("reload", "/qb info", "/qb validate");
            assertTrue(out.contains("Active Quests: 0/1"), out);
            assertTrue(out.contains("explorer (questborne) [disabled]") && !out.contains("hunter (questborne) [disabled]"), out);
        } finally {
            // The original file is loaded back and reloaded in finally, so later tests see the
            // normal config.
            QuestborneConfig.SPEC.load(original);
            host.run("reload");
        }
    }

    @Test
    void contentErrorsAreToldToOperatorsUntilFixed() throws Exception {
        // Four files give five errors: smith's appended fields add two (a missing block and a
        // missing shop item), and noid, bad and nameless add one each. SMITH holds a single "}",
        // so the replace appends the two fields just before the closing brace.
        Path pack = pack(
            "npc_types/smith.json", SMITH.replace("}", ",\"workstation\":\"minecraft:no_such_block\","
                + "\"shop_items\":[{\"item\":\"testpack:nothing\",\"cost\":1}]}"),
            "npc_types/noid.json", "{\"display_name\":\"No Id\",\"name_pool\":[\"A\"]}",
            "npc_types/bad.json", "{ broken",
            "npc_types/nameless.json", "{\"id\":\"nameless\",\"display_name\":\"Nameless\",\"male_names\":[],\"female_names\":[\"Ada\"]}");
        start(pack);
        assertTrue(host.startLog().contains("[system] [Questborne] 5 content files failed to load."), host.startLog());
        String v = host.run("/qb validate");
        assertTrue(v.contains("testpack:nameless — Name arrays must not be empty"), v);
        assertTrue(v.contains("testpack:bad — could not be read"), v);
        assertTrue(v.contains("testpack:noid — Missing required field 'id'"), v);
        assertTrue(v.contains("testpack:smith — workstation block 'minecraft:no_such_block' does not exist"), v);
        assertTrue(v.contains("testpack:smith — shop item #1 'testpack:nothing' does not exist"), v);

        // The same reload message is shown to a level-2 operator but not to a level-1 one.
        assertFalse(host.run("op 1", "reload").contains("failed to load"), "only operators are told");
        assertTrue(host.run("op 2", "reload").contains("5 content files failed to load"));

        Files.delete(pack.resolve("data/testpack/questborne/npc_types/nameless.json"));
        Files.delete(pack.resolve("data/testpack/questborne/npc_types/noid.json"));
        Files.delete(pack.resolve("data/testpack/questborne/npc_types/bad.json"));
        Files.writeString(pack.resolve("data/testpack/questborne/npc_types/smith.json"), SMITH);
        // After the three broken files are deleted and smith is rewritten without its bad fields,
        // a reload must clear every error.
        String fixed = host.run("reload", "/qb validate");
        assertFalse(fixed.contains("failed to load"), fixed);
        assertTrue(fixed.contains("No load errors."), fixed);
    }
}
