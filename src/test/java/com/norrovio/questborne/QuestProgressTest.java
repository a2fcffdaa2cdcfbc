/*
 * Drives a booted game host through console commands and checks how accepted quests advance, with
 * one test quest per objective type. Before each test, start writes a temporary data pack of quest
 * JSON files plus an item tag, raises the per-NPC offer count and the active-quest cap, then
 * starts the host with that pack. After each test, stop restores both config values even if
 * stopping the host throws. Each test accepts quests through accept, which spawns an NPC of the
 * quest's type and sends the accept packet. It then runs console commands and reads progress back
 * from the player's quest data.
 */
package com.norrovio.questborne;

import static org.junit.jupiter.api.Assertions.*;

import com.norrovio.questborne.capability.PlayerQuestData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.network.QuestAcceptPacket;
import com.norrovio.questborne.quest.QuestInstance;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Quest progress from every objective type (JOBS.md 13), driven from the host console. */
class QuestProgressTest {
    /**
     * JUnit gives each test a fresh temporary directory, which holds both the pack and the world.
     */
    @TempDir Path dir;
    private Host host;
    /**
     * Config values as they were before this test overrode them; stop puts them back.
     */
    private int perNpc, maxActive;

    /** One quest per objective type: id -> npc type, extra fields, objectives. */
    private static final Map<String, String[]> QUESTS = Map.ofEntries(
        Map.entry("kill", new String[]{"hunter", "", "{'type':'kill','entity':'minecraft:zombie','count':2},{'type':'kill','entity':'minecraft:zombie'}"}),
        Map.entry("tame", new String[]{"hunter", "", "{'type':'tame','entity':'minecraft:wolf','count':2}"}),
        Map.entry("craft", new String[]{"crafter", "", "{'type':'craft','item':'minecraft:stick','count':5}"}),
        Map.entry("obtain", new String[]{"crafter", "", "{'type':'obtain','item':'minecraft:diamond','count':3},{'type':'deliver','item':'minecraft:emerald','count':2}"}),
        Map.entry("obtain_tag", new String[]{"gatherer", "", "{'type':'obtain_tag','tag':'qbtest:gems','count':4}"}),
        Map.entry("breed", new String[]{"gatherer", "", "{'type':'breed','entity':'minecraft:cow','count':2}"}),
        Map.entry("survive", new String[]{"gatherer", "'time_limit':'10d',", "{'type':'survive_days','count':2}"}),
        Map.entry("dim", new String[]{"explorer", "", "{'type':'visit_dimension','target':'minecraft:the_nether'}"}),
        Map.entry("biome", new String[]{"explorer", "", "{'type':'visit_biome','biome':'minecraft:desert'}"}),
        Map.entry("structure", new String[]{"explorer", "", "{'type':'visit_structure','structure':'questborne:camp_hunter'}"}),
        Map.entry("travel", new String[]{"explorer", "", "{'type':'travel_distance','count':{'min':40,'max':60}}"}),
        Map.entry("height", new String[]{"explorer", "", "{'type':'reach_height','count':100}"}),
        Map.entry("expire", new String[]{"merchant", "'time_limit':'5m',", "{'type':'obtain','item':'minecraft:nether_star'}"}));

    @BeforeEach
    void start() throws Exception {
        // Quests live under the qbtest namespace, so each file's id is qbtest:<map key>. The tag
        // file defines qbtest:gems as diamond and emerald, which is what the obtain_tag quest
        // counts.
        Path pack = dir.resolve("pack/data/qbtest");
        Files.createDirectories(pack.resolve("questborne/quests"));
        Files.createDirectories(pack.resolve("tags/item"));
        Files.writeString(pack.resolve("tags/item/gems.json"), "{\"values\":[\"minecraft:diamond\",\"minecraft:emerald\"]}");
        for (var e : QUESTS.entrySet()) {
            String[] q = e.getValue();
            // Each quest JSON is built with single quotes, which are swapped for double quotes at
            // the end. q[1] carries optional extra fields and must end with a comma when it is not
            // empty. For example, survive becomes
            // {"npc_type":"gatherer","time_limit":"10d","objectives":[{"type":"survive_days","count":2}],"rewards":{...}}.
            Files.writeString(pack.resolve("questborne/quests/" + e.getKey() + ".json"), ("{'npc_type':'" + q[0] + "'," + q[1]
                + "'objectives':[" + q[2] + "],'rewards':{'quest_points':5,'reputation':5}}").replace('\'', '"'));
        }
        // The host is booted before the config is read and overridden, and the world is started
        // only after the overrides are set.
        Host.boot();
        perNpc = QuestborneConfig.QUESTS_PER_NPC.get();
        maxActive = QuestborneConfig.MAX_ACTIVE_QUESTS.get();
        // Each NPC type offers its whole pool (the mod's quests and these), and all fit in the log.
        QuestborneConfig.QUESTS_PER_NPC.set(8);
        QuestborneConfig.MAX_ACTIVE_QUESTS.set(20);
        host = Host.start(dir.resolve("world"), List.of(dir.resolve("pack")), "Dev", 4);
    }

    @AfterEach
    void stop() {
        // The finally block restores the config even if host.stop throws, because these static
        // values outlive the test.
        try {
            if (host != null) host.stop();
        } finally {
            QuestborneConfig.QUESTS_PER_NPC.set(perNpc);
            QuestborneConfig.MAX_ACTIVE_QUESTS.set(maxActive);
        }
    }

    private PlayerQuestData data() {
        // orElseThrow fails the test if the player has no quest data attached.
        return PlayerQuestDataProvider.get(host.player()).orElseThrow();
    }

    private QuestInstance quest(String name) {
        // The tests treat a null result as "not active", as the expiry check below relies on.
        return data().getActiveQuest(ResourceLocation.fromNamespaceAndPath("qbtest", name));
    }

    /** Talks to a fresh NPC of the quest's type and sends the accept packet its dialogue sends. */
    private QuestInstance accept(String name) {
        // The freshly spawned NPC is the last entity, and the accept packet carries its id.
        host.run("/qb spawn " + QUESTS.get(name)[0]);
        PacketDistributor.sendToServer(new QuestAcceptPacket(host.lastEntityId(), "qbtest:" + name));
        // Failing here gives a clear message, rather than a later failure on a null quest.
        assertNotNull(quest(name), "not accepted: " + name);
        return quest(name);
    }

    private static int count(String text, String part) {
        // Counts occurrences of part: split with limit -1 keeps trailing empty pieces, so there is
        // always one more piece than there are matches. For example, "a--b--" split on "--" gives
        // ["a","b",""], a length of 3 and a count of 2. Pattern.quote makes characters such as the
        // brackets in "[Questborne]" literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void eachObjectiveTypeCompletesFromItsConsoleAction() {
        // These are ten of the quests; travel, survive and expire are exercised by the other
        // tests.
        List<String> names = List.of("kill", "tame", "craft", "obtain", "obtain_tag", "breed", "dim", "biome", "structure", "height");
        names.forEach(this::accept);
        // Generates the hunter camp and captures the x y z printed after "from", which the tp
        // below uses to stand inside it.
        Matcher camp = Pattern.compile("from (-?\\d+) (-?\\d+) (-?\\d+) to").matcher(host.run("camp questborne:camp_hunter 4 4"));
        assertTrue(camp.find(), "no camp generated");
        // One run holds every action, and its combined output is kept for the message and sound
        // counts. Three zombie kills cover the kill quest's two objectives: the first needs 2 and
        // the second gives no count. The diamonds (3) and emeralds (2) serve both the obtain quest
        // and the gems tag quest, which needs 4.
        String out = host.run("summon minecraft:zombie", "attack last 100", "summon minecraft:zombie", "attack last 100",
            "summon minecraft:zombie", "attack last 100", "summon minecraft:wolf", "tame last", "summon minecraft:wolf", "tame last",
            "craft minecraft:stick 5", "give minecraft:diamond 3", "give minecraft:emerald 2",
            "summon minecraft:cow", "breed last last", "breed last last", "biome -8 -8 8 8 minecraft:desert", "tick 60",
            // On the camp's floor (its layer 3), in the middle.
            "tp " + (Integer.parseInt(camp.group(1)) + 2.5) + " " + (Integer.parseInt(camp.group(2)) + 4) + " " + (Integer.parseInt(camp.group(3)) + 2.5),
            "tick 60", "tp 0 101 0", "tick 40", "dim minecraft:the_nether");
        for (String name : names) assertTrue(quest(name).isCompleted(), name + " not completed\n" + out);
        // The ready message and the completion sound must each appear exactly once per quest.
        assertEquals(names.size(), count(out, "[Questborne] Quest ready to turn in!"), out);
        assertEquals(names.size(), count(out, "[sound] questborne:quest_complete"), out);
    }

    @Test
    void eventObjectivesCountAsTheRulesSay() {
        QuestInstance kill = accept("kill"), craft = accept("craft"), breed = accept("breed");
        // One kill advances only the first matching objective of a quest.
        host.run("summon minecraft:zombie", "attack last 100");
        // The kill quest has two zombie objectives; after one kill, the first reads 1 and the
        // second 0.
        assertArrayEquals(new int[]{1, 0}, new int[]{kill.getProgress(0), kill.getProgress(1)});
        // Neither a skeleton killed by the player nor a zombie removed by the kill command moves
        // the count past 1.
        host.run("summon minecraft:skeleton", "attack last 100", "summon minecraft:zombie", "kill last");
        assertEquals(1, kill.getProgress(0), "only player kills of the target type count");
        // A crafted stack counts whole, capped at the target; other items don't count.
        host.run("craft minecraft:stick 3", "craft minecraft:bread 4");
        // Three sticks count as 3, and the four bread count for nothing.
        assertEquals(3, craft.getProgress(0));
        host.run("craft minecraft:stick 4");
        // Four more sticks would make 7, but progress stops at the target of 5.
        assertEquals(craft.getTargetCount(0), craft.getProgress(0));
        assertTrue(craft.isCompleted());
        // Breeding is matched on parent A's type only.
        host.run("summon minecraft:cow");
        // Each id is read right after its summon, because lastEntityId moves on with the next
        // summon.
        int cow = host.lastEntityId();
        host.run("summon minecraft:pig");
        int pig = host.lastEntityId();
        host.run("breed " + pig + " " + cow);
        // With the pig as the first parent, nothing counts even though a cow took part.
        assertEquals(0, breed.getProgress(0));
        host.run("breed " + cow + " " + pig);
        // With the cow first, the breeding counts 1 toward the target of 2.
        assertEquals(1, breed.getProgress(0));
    }

    @Test
    void inventoryObjectivesFollowTheInventory() {
        QuestInstance obtain = accept("obtain"), tag = accept("obtain_tag");
        // A tick follows the gives before any progress is read.
        host.run("give minecraft:diamond 3", "give minecraft:emerald 1", "give minecraft:stone 9", "tick 20");
        assertEquals(3, obtain.getProgress(0));
        // The single emerald counts toward the deliver objective, whose target is 2.
        assertEquals(1, obtain.getProgress(1));
        // 3 diamonds + 1 emerald = 4, which meets the tag target of 4.
        assertEquals(4, tag.getProgress(0), "both tagged items count, stone does not");
        assertTrue(tag.isCompleted());
        String out = host.run("give minecraft:emerald 5", "tick 20");
        // Six emeralds against a target of 2 still read 2.
        assertEquals(obtain.getTargetCount(1), obtain.getProgress(1), "capped at the target");
        assertTrue(obtain.isCompleted() && out.contains("Quest ready to turn in"), out);
        // Items leaving the inventory bring the count (and the completion) back down.
        host.run("drop slot 0", "tick 20");
        assertEquals(0, obtain.getProgress(0));
        assertFalse(obtain.isCompleted());
    }

    @Test
    void positionObjectivesUseTheAcceptPoint() {
        // The player accepts the height quest from Y 150, above the objective's 100.
        host.run("tp 0 150 0");
        QuestInstance height = accept("height");
        // Accepted above Y 100: the objective is to go down to it.
        host.run("tp 0 120 0", "tick 40");
        assertEquals(0, height.getProgress(0));
        host.run("tp 0 99 0", "tick 40");
        assertTrue(height.isCompleted());
        host.run("tp 0 64 0");
        QuestInstance travel = accept("travel");
        // travel's count is a min/max range, so the rolled target is read back rather than
        // assumed.
        int target = travel.getTargetCount(0);
        assertTrue(target >= 40 && target <= 60, "rolled within the range: " + target);
        // Distance only counts in the accept dimension, as the straight line from the accept point.
        host.run("dim minecraft:the_nether", "tp 0 64 100", "tick 40");
        assertEquals(0, travel.getProgress(0));
        host.run("dim minecraft:overworld", "tp 0.5 64 " + (target - 0.5), "tick 40"); // block centres: a push off the edge counts a block less
        // Progress reads target − 1, one block short, so the quest stays incomplete.
        assertEquals(target - 1, travel.getProgress(0));
        assertFalse(travel.isCompleted());
        host.run("tp 0 64 0", "tick 40");
        // Returning to the accept point leaves progress at the furthest distance reached so far.
        assertEquals(target - 1, travel.getProgress(0), "coming back takes nothing off");
        // target + 0.5 along x reaches the full target and completes the quest.
        String out = host.run("tp " + (target + 0.5) + " 64 0.5", "tick 40");
        assertTrue(travel.isCompleted() && out.contains("Quest ready to turn in"), out);
    }

    @Test
    void surviveDaysResetsOnDeathAndOverdueQuestsExpire() {
        // Merchant reputation starts at 10 so the expiry penalty shows: 10 − 3 = 7.
        host.run("/qb rep set merchant 10");
        accept("survive");
        accept("expire");
        // 6000 ticks outlast the expire quest's 5m limit, so the quest is removed.
        String out = host.run("tick 6000");
        assertNull(quest("expire"));
        assertTrue(out.contains("Quest expired: Expire (-3 reputation)"), out);
        assertEquals(7, data().getReputation(NPCType.fromId("merchant")));
        // Together with the first 6000, this makes 24000 ticks, one Minecraft day, so survive
        // reads 1.
        host.run("tick 18000");
        assertEquals(1, quest("survive").getProgress(0));
        host.run("die", "tick 40");
        assertEquals(0, quest("survive").getProgress(0), "death resets the days and their start");
    }
}
