/*
 * Drives the client journal screen, the QuestNPC renderer and the routing of hired_npc item models
 * through a started Host. Each test checks what the screen drew and what the console printed.
 * Every test gets a fresh world from start(). Its pack holds two hunter quests, a partial set of
 * skin textures and item models, and QUESTS_PER_NPC is raised to 8 there and restored in stop().
 * Helpers accept quests with a real QuestAcceptPacket, search the recorded draw list for text,
 * fills and blits, and click at drawn positions. The renderer tests place hired NPCs from the
 * items that /qb icons puts into known slots.
 */
package com.norrovio.questborne;

import static org.junit.jupiter.api.Assertions.*;

import com.norrovio.questborne.capability.PlayerQuestData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.client.ClientQuestData;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.config.SyncedConfig;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.network.NPCSettingsPacket;
import com.norrovio.questborne.network.QuestAcceptPacket;
import com.norrovio.questborne.network.SyncQuestDataPacket;
import com.norrovio.questborne.quest.QuestInstance;
import com.norrovio.questborne.util.QuestborneUtil;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JOBS.md 27-28: the journal, the NPC renderer and the hired_npc item icons, driven from the console. */
class ClientViewsTest {
    /**
     * A new temporary directory per test, holding both the pack and the world.
     */
    @TempDir Path dir;
    private Host host;
    private int perNpc;
    /**
     * Colours matched against drawn elements: the progress bar fill, the abandon X button and the
     * red ink of a short timer.
     */
    private static final int BAR_FILL = 0xFF5A9A28, X_RED = 0xFF882222, INK_RED = 0xFF8A1A08;
    private static final String ICON = "{'parent':'minecraft:item/generated','textures':{'layer0':'questborne:item/hired_npc'}}";

    @BeforeEach
    void start() throws Exception {
        Path pack = dir.resolve("pack");
        // cull has a two-day limit and one objective of four zombie kills. duo has a five-minute
        // limit and two kill objectives, the second without a count.
        write(pack, "data/qbview/questborne/quests/cull.json", "{'npc_type':'hunter','time_limit':'2d','objectives':"
            + "[{'type':'kill','entity':'minecraft:zombie','count':4}],'rewards':{'quest_points':5,'reputation':5}}");
        write(pack, "data/qbview/questborne/quests/duo.json", "{'npc_type':'hunter','time_limit':'5m','objectives':[{'type':'kill',"
            + "'entity':'minecraft:zombie','count':2},{'type':'kill','entity':'minecraft:skeleton'}],'rewards':{'quest_points':5,'reputation':5}}");
        // Textures: a sleep skin for hunter female 0 only, an open-eyed hunter male 2 only.
        write(pack, "assets/questborne/textures/entity/npc_hunter_female_0_sleep.png", "png");
        write(pack, "assets/questborne/textures/entity/npc_hunter_male_2.png", "png");
        // Icons: hunter male 1 exists, male 2 only in another namespace, female 1 is broken.
        write(pack, "assets/questborne/models/item/hired_npc_hunter_male_1.json", ICON);
        write(pack, "assets/other/models/item/hired_npc_hunter_male_2.json", ICON);
        write(pack, "assets/questborne/models/item/hired_npc_hunter_female_1.json", "{");
        // Booting first makes the config readable. Its old value is kept so stop() can put it
        // back.
        Host.boot();
        perNpc = QuestborneConfig.QUESTS_PER_NPC.get();
        QuestborneConfig.QUESTS_PER_NPC.set(8);
        // The last argument is the operator level, as in CommandsTest; 4 lets the /qb commands
        // run.
        host = Host.start(dir.resolve("world"), List.of(pack), "Dev", 4);
    }

    @AfterEach
    void stop() {
        // The config is restored in finally, so it comes back even if stopping the host throws and
        // later tests see the original value.
        try {
            if (host != null) host.stop();
        } finally {
            QuestborneConfig.QUESTS_PER_NPC.set(perNpc);
        }
    }

    private static void write(Path root, String file, String text) throws Exception {
        Files.createDirectories(root.resolve(file).getParent());
        // Single quotes in the fixture strings become double quotes, so the JSON can be written
        // inside Java strings without escapes.
        Files.writeString(root.resolve(file), text.replace('\'', '"'));
    }

    private PlayerQuestData data() {
        // The provider returns a value for any non-null player, so orElseThrow fails only when
        // there is no player.
        return PlayerQuestDataProvider.get(host.player()).orElseThrow();
    }

    /** Talks to a hunter and sends the accept its dialogue sends. */
    private QuestInstance accept(String name) {
        // The spawned hunter becomes lastEntityId, which the packet names. The quest id takes the
        // pack's qbview namespace.
        host.run("/qb spawn hunter");
        PacketDistributor.sendToServer(new QuestAcceptPacket(host.lastEntityId(), "qbview:" + name));
        QuestInstance q = data().getActiveQuest(ResourceLocation.fromNamespaceAndPath("qbview", name));
        // Fails the test, naming the quest, if the server did not add it to the active quests.
        assertNotNull(q, "not accepted: " + name);
        return q;
    }

    private static List<GuiGraphics.Drawn> drawn() {
        // The draw list of the current screen's last render, checked instead of pixels.
        return Minecraft.getInstance().renderScreen().drawn;
    }

    private static GuiGraphics.Drawn find(String kind, String text) {
        // Matches text exactly, or a blit whose texture path ends in /<text>.png, so "tab_red"
        // finds a path ending in /tab_red.png. It throws an AssertionError naming the kind and the
        // text when nothing matches.
        return drawn().stream().filter(d -> d.kind().equals(kind) && (d.text().equals(text) || d.text().endsWith("/" + text + ".png"))).findFirst().orElseThrow(() -> new AssertionError(kind + " " + text));
    }

    private String clickOn(GuiGraphics.Drawn d) {
        // Clicks 2 pixels right of and below the element's top-left corner, so the click lands
        // inside it.
        return host.run("click " + (d.x() + 2) + " " + (d.y() + 2));
    }

    /** The width of the reputation bar fill under a type's row, as a share of the bar's inner width. */
    private static double repBar(String type) {
        GuiGraphics.Drawn name = find("text", type);
        // Under the name line: the bar's background, then its fill.
        List<GuiGraphics.Drawn> bar = drawn().stream().filter(d -> d.kind().equals("fill") && d.y() == name.y() + 8 && d.x() == name.x() + 1).toList();
        // Fill width over background width, each taken as x2 - x. A fill 30 wide on a bar 60 wide
        // gives 0.5.
        return (double) (bar.get(1).x2() - bar.get(1).x()) / (bar.get(0).x2() - bar.get(0).x());
    }

    private String render(int id) {
        return host.run("render " + id);
    }

    /** A hired hunter placed from the /qb icons item in a slot: 0-2 male 0-2, 3-5 female 0-2. */
    private QuestNPC hire(int slot, int z) {
        // Uses the item in that slot on the top face of the block at x = slot - 3, y 63 and the
        // given z. Slot 4 places at x 1, slot 1 at x -2, so NPCs on one row never share a block.
        host.run("useon " + (slot - 3) + " 63 " + z + " up slot " + slot);
        return (QuestNPC) host.entity(host.lastEntityId());
    }

    private void bedAndNight(int x) {
        // Places a two-block bed at x, z 2-3, sets night time, then runs 160 ticks before the
        // renderer is checked.
        host.run("setblock " + x + " 64 3 minecraft:red_bed[facing=north,part=foot]", "setblock " + x + " 64 2 minecraft:red_bed[facing=north,part=head]",
            "time set 13000", "tick 160");
    }

    @Test
    void journalShowsQuestsTurnsPagesAbandonsAndClearsOnLogout() {
        QuestInstance q = accept("cull");
        // One kill makes the progress 1/4. A reputation of 150 lands in Adventurer, as the
        // reputation page checks later.
        host.run("summon minecraft:zombie", "attack last 100", "/qb rep add hunter 150");
        assertTrue(host.run("key h").contains("screen JournalScreen"));
        String page = host.run("screen");
        // The expected timer text comes from formatDuration on the ticks left. For example, 48000
        // ticks less 10 is 1 day and 23990 ticks, which reads "1d 19m".
        String left = QuestborneUtil.formatDuration((int) q.getTicksRemaining(host.level().getGameTime()));
        assertTrue(page.contains(QuestborneUtil.formatQuestName("qbview:cull")) && page.contains(" 1/4") && page.contains(" " + left), page);
        // At least one fill in the progress colour has a positive width, so the 1/4 bar is drawn.
        assertTrue(drawn().stream().anyMatch(d -> d.color() == BAR_FILL && d.x2() > d.x()), "no progress fill");

        // D and the right arrow both move one page forward. A from Statistics goes back to the
        // Tier Benefits page, the one listing tiers.
        assertTrue(host.run("key d", "screen").contains("Getting Started"));
        String rep = host.run("key right", "screen");
        assertTrue(rep.contains("Hunter") && rep.contains("Adventurer (150)") && rep.contains("Wanderer (0)"), rep);
        // The expected fill is the share of the current tier already covered. If Adventurer began
        // at 100 and Veteran at 300, 150 would give 50/200 = 0.25. The real thresholds come from
        // SyncedConfig, within a tolerance of 0.03.
        double share = (150.0 - SyncedConfig.repAdventurer()) / (SyncedConfig.repVeteran() - SyncedConfig.repAdventurer());
        assertEquals(share, repBar("Hunter"), 0.03);
        assertTrue(host.run("key d", "screen").contains("Statistics"));
        assertTrue(host.run("key a", "screen").contains("Tier Benefits"));
        // The red tab brings the journal back to its first page.
        clickOn(find("blit", "tab_red"));
        assertTrue(host.run("screen").contains("Active Quests"));

        // The X button is found by its colour. Clicking it opens the confirmation dialog.
        clickOn(drawn().stream().filter(d -> d.color() == X_RED).findFirst().orElseThrow());
        assertTrue(host.run("screen").contains("Abandon Quest?"));
        String out = clickOn(find("text", "Abandon"));
        assertTrue(out.contains("Abandoned"), out);
        assertTrue(data().getActiveQuests().isEmpty());
        assertTrue(host.run("screen").contains("No active quests."));

        // E closes the journal, and H toggles it open and shut.
        assertTrue(host.run("key e").contains("screen closed"));
        assertTrue(host.run("key h").contains("screen JournalScreen"));
        assertTrue(host.run("key h").contains("screen closed"));
        // The client's copy of the reputation must match the server's.
        int clientRep = ClientQuestData.get().getReputation(NPCType.HUNTER);
        assertEquals(data().getReputation(NPCType.HUNTER), clientRep);
        host.run("logout");
        // Logout clears the client cache to zero. Login syncs the stored value back.
        assertEquals(0, ClientQuestData.get().getReputation(NPCType.HUNTER));
        host.run("login");
        assertEquals(clientRep, ClientQuestData.get().getReputation(NPCType.HUNTER));
    }

    @Test
    void journalKeepsTheQuestUnlessConfirmedAndShowsObjectivesTimersAndTiers() {
        QuestInstance duo = accept("duo");
        int legend = SyncedConfig.repLegend();
        // One tick runs before the reputation is set to the Legend threshold, which fills the bar
        // later.
        host.run("tick 1", "/qb rep set hunter " + legend, "key h");
        // Keep, or a click beside the dialog, cancels: nothing is sent.
        clickOn(drawn().stream().filter(d -> d.color() == X_RED).findFirst().orElseThrow());
        clickOn(find("text", "Keep"));
        clickOn(drawn().stream().filter(d -> d.color() == X_RED).findFirst().orElseThrow());
        // A click at 2,2 falls outside the dialog and also cancels it.
        host.run("click 2 2");
        assertFalse(host.run("screen").contains("Abandon Quest?"));
        // The quest survived both cancellations.
        assertNotNull(data().getActiveQuest(duo.getQuestId()));

        // Two objectives: one line each; the timer under 5 minutes is red.
        host.run("summon minecraft:zombie", "attack last 100", "summon minecraft:zombie", "attack last 100");
        String page = host.run("screen");
        // A finished objective is drawn with a check mark and its count at target, an unfinished
        // one with a dash. The second objective reads 0/1 because its fixture gives no count.
        assertTrue(page.contains("\u2713 " + duo.getObjectiveLabel(0) + " (2/2)") && page.contains("- " + duo.getObjectiveLabel(1) + " (0/1)"), page);
        String left = QuestborneUtil.formatDuration((int) duo.getTicksRemaining(host.level().getGameTime()));
        // duo's five-minute limit leaves under five minutes, so its timer is drawn in INK_RED.
        assertEquals(INK_RED, find("text", left).color());
        host.run("summon minecraft:skeleton", "attack last 100");
        // Killing the skeleton finishes both objectives.
        assertTrue(host.run("screen").contains("Ready to turn in"));

        // A/left on the first page and D past the last page stay put; the current tab's click changes nothing.
        assertTrue(host.run("key a", "key left", "screen").contains("Active Quests"));
        clickOn(find("blit", "tab_red"));
        assertTrue(host.run("screen").contains("Active Quests"));
        // Four presses of D stop on the last page, Quest History.
        assertTrue(host.run("key d", "key d", "key d", "key d", "screen").contains("Quest History"));
        // Legend fills the bar; no rep leaves it empty.
        host.run("key a");
        assertTrue(host.run("screen").contains("Legend (" + legend + ")"));
        // Legend fills the whole bar. Gatherer, with no reputation, gets an empty fill.
        assertEquals(1.0, repBar("Hunter"), 0.001);
        assertEquals(0.0, repBar("Gatherer"), 0.001);

        // Fifteen quests in the history: scrolled to the bottom, the last one is shown.
        CompoundTag saved = data().save();
        for (char c = 'a'; c <= 'o'; c++) {
            CompoundTag done = new CompoundTag();
            done.putString("Id", "qbview:done_" + c);
            saved.getList("CompletedOnce", Tag.TAG_COMPOUND).add(done);
        }
        data().load(saved);
        // Pushes the reloaded data to the client, which draws the journal from it.
        SyncQuestDataPacket.syncToPlayer(host.player());
        host.run("key d");
        // Fifteen scroll-down steps reach the end. done_o is visible and no "more below" hint
        // remains.
        for (int i = 0; i < 15; i++) host.run("scroll -1");
        page = host.run("screen");
        assertTrue(page.contains(QuestborneUtil.formatQuestName("qbview:done_o")) && !page.contains("more below"), page);
    }

    @Test
    void rendererPicksSkinSleepsFlatAndHidesTheName() {
        // Gives the hunter hire items: males 0-2 in slots 0-2, females 0-2 in slots 3-5.
        host.run("/qb icons hunter");
        // Slot 3 is female 0, the only variant with a sleep texture in the pack.
        QuestNPC npc = hire(3, 4);
        String awake = render(npc.getId());
        assertTrue(awake.contains("npc_hunter_female_0.png, name shown") && awake.contains("upright"), awake);
        bedAndNight(4);
        String asleep = render(npc.getId());
        assertTrue(asleep.contains("npc_hunter_female_0_sleep.png") && asleep.contains("lying flat"), asleep);
        // Resends the NPC's current wander radius and skin with the two flags false and true.
        // After that the renderer reports the name as hidden.
        PacketDistributor.sendToServer(new NPCSettingsPacket(npc.getId(), npc.getWanderRadius(), false, true, npc.getSkinVariant()));
        assertTrue(render(npc.getId()).contains("name hidden"));
    }

    @Test
    void rendererFallsBackAndBlinks() {
        host.run("/qb icons hunter");
        // Slots 4, 2, 1 and 3 are female 1, male 2, male 1 and female 0. The first three stand on
        // separate x at z 4, near the bed built later. Female 0 stands at z 10.
        QuestNPC female1 = hire(4, 4), male2 = hire(2, 4), male1 = hire(1, 4), female0 = hire(3, 10);
        // Awake: the variant's own skin, else variant 0.
        assertTrue(render(male2.getId()).contains("npc_hunter_male_2.png"));
        // Male 1 falls back to the male 0 skin.
        assertTrue(render(male1.getId()).contains("npc_hunter_male_0.png"));
        // Blinking: the sleep skin for 3 of every 60 ticks.
        int closed = 0;
        // Counts the renders over 60 single ticks that show a _sleep texture.
        for (int i = 0; i < 60; i++) {
            host.run("tick");
            if (render(female0.getId()).contains("_sleep")) closed++;
        }
        assertEquals(3, closed);
        // Asleep without a sleep skin: the open-eyed skin of the variant, else variant 0 open-eyed.
        bedAndNight(4);
        // Male 2 has no sleep skin but has its own open-eyed one, which stays in use while it lies
        // flat.
        assertTrue(render(male2.getId()).contains("npc_hunter_male_2.png, name shown") && render(male2.getId()).contains("lying flat"), render(male2.getId()));
        // Female 1 has neither skin, so female 0's open-eyed skin is drawn.
        assertTrue(render(female1.getId()).contains("npc_hunter_female_0.png"), render(female1.getId()));
    }

    @Test
    void hiredNpcIconsRouteByTypeGenderAndVariant() {
        // Three types give 18 items, six per type in male-then-female order. Slot n is type n/6,
        // gender (n%6)/3 and variant n%3.
        host.run("/qb icons hunter", "/qb icons explorer", "/qb icons merchant");
        // Only hunter male 1 has its own model in the questborne namespace. Male 2's model sits in
        // another namespace and female 1's cannot be parsed, so these and the other slots expect
        // the variant 0 model of their gender.
        String[] expect = {"hunter_male_0", "hunter_male_1", "hunter_male_0", "hunter_female_0", "hunter_female_0", "hunter_female_0",
            "explorer_male_0", "explorer_male_0", "explorer_male_0", "explorer_female_0", "explorer_female_0", "explorer_female_0",
            "merchant_male_0", "merchant_male_0", "merchant_male_0", "merchant_female_0", "merchant_female_0", "merchant_female_0"};
        for (int slot = 0; slot < expect.length; slot++) {
            String out = host.run("model " + slot);
            // The trailing space stops a longer model name from matching.
            assertTrue(out.contains("questborne:item/hired_npc_" + expect[slot] + " "), out);
        }
    }
}
