/*
 * Plays the quest loop through a started Host's dialogue screen: greeting, quest list, accepting,
 * refusals, turning in with rewards and cooldowns, abandoning, and the daily rotation of quests
 * and shop stock. DRAWN parses screen lines into position and text, so click can press an option
 * by its text. questList and accept chain the key presses and clicks that reach a view. keepConfig
 * saves five config values before each test and stop restores them after the host shuts down, so
 * changes to offers per NPC, the active cap, multipliers or item use do not carry into other
 * tests.
 */
package com.norrovio.questborne;

import static org.junit.jupiter.api.Assertions.*;

import com.norrovio.questborne.capability.PlayerQuestData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.network.QuestAcceptPacket;
import com.norrovio.questborne.network.QuestTurnInPacket;
import com.norrovio.questborne.network.QuestborneNetwork;
import com.norrovio.questborne.quest.Quest;
import com.norrovio.questborne.quest.QuestLoader;
import com.norrovio.questborne.quest.QuestRotation;
import com.norrovio.questborne.shop.ShopManager;
import com.norrovio.questborne.util.QuestborneUtil;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Talk, accept, turn in, abandon and the daily rotation (JOBS.md 11, 12, 14, 15, 18), through the dialogue screen. */
class DialogueLoopTest {
    /**
     * Matches a console line such as [screen] (12,40) followed by the text. The groups are x, y
     * and the text after any arrows or spaces.
     */
    private static final Pattern DRAWN = Pattern.compile("\\[screen\\] \\((\\d+),(\\d+)\\) [▸ ]*(.*)");
    /**
     * A built-in hunter quest shared by the refusal, turn-in and abandon tests.
     */
    private static final ResourceLocation CULL = ResourceLocation.parse("questborne:hunter/zombie_cull");
    @TempDir Path dir;
    private Host host;
    private int perNpc, maxActive;
    private double qpMult, cdMult;
    private boolean consume;

    @BeforeEach
    void keepConfig() {
        // Boots first so the config can be read before any host starts.
        Host.boot();
        perNpc = QuestborneConfig.QUESTS_PER_NPC.get();
        maxActive = QuestborneConfig.MAX_ACTIVE_QUESTS.get();
        qpMult = QuestborneConfig.QP_MULTIPLIER.get();
        cdMult = QuestborneConfig.COOLDOWN_MULTIPLIER.get();
        consume = QuestborneConfig.CONSUME_ITEMS_ON_TURN_IN.get();
    }

    private void start(Path... packs) {
        // Player Dev at operator level 4, so /qb commands run.
        host = Host.start(dir.resolve("world"), List.of(packs), "Dev", 4);
    }

    @AfterEach
    void stop() {
        try {
            if (host != null) host.stop();
        } finally {
            QuestborneConfig.QUESTS_PER_NPC.set(perNpc);
            QuestborneConfig.MAX_ACTIVE_QUESTS.set(maxActive);
            QuestborneConfig.QP_MULTIPLIER.set(qpMult);
            QuestborneConfig.COOLDOWN_MULTIPLIER.set(cdMult);
            QuestborneConfig.CONSUME_ITEMS_ON_TURN_IN.set(consume);
        }
    }

    private PlayerQuestData data() {
        return PlayerQuestDataProvider.get(host.player()).orElseThrow();
    }

    private int spawnHunter() {
        host.run("/qb spawn hunter");
        return host.lastEntityId();
    }

    /** Clicks the drawn line that starts with this text (an option of the open screen). */
    private String click(String text) {
        String screen = host.run("screen");
        for (String line : screen.split("\n")) {
            Matcher m = DRAWN.matcher(line.strip());
            if (m.matches() && m.group(3).startsWith(text)) {
                // Clicks 4 pixels right of and 2 below where the line starts, onto its text.
                return host.run("click " + (Integer.parseInt(m.group(1)) + 4) + " " + (Integer.parseInt(m.group(2)) + 2));
            }
        }
        // fail throws, so no value is returned when no line matches. The screen dump goes into the
        // message.
        return fail("no '" + text + "' on\n" + screen);
    }

    /** Right-click, greeting, Quests, intro: the quest list of this NPC. */
    private String questList(int npc) {
        var e = host.entity(npc);
        // Teleports onto the NPC first so it is within talk range. Enter passes the greeting, and
        // the Enter after Quests passes the intro.
        host.run("tp " + e.getX() + " " + e.getY() + " " + e.getZ(), "interact " + npc, "key enter");
        click("Quests");
        return host.run("key enter", "screen");
    }

    /** From the quest list: offer, objectives and rewards, then the accept line. */
    private String accept(Quest quest) {
        // Quest entries are drawn under their formatted name; questborne:hunter/zombie_cull shows
        // as Zombie Cull.
        click(QuestborneUtil.formatQuestName(quest.getId().toString()));
        // Two Enter presses step past the offer and the objectives-and-rewards views.
        host.run("key enter", "key enter");
        // The accept option is the quest's own accept line.
        return click(quest.getAcceptLine()) + host.run("screen");
    }

    private String killZombies(int n) {
        StringBuilder out = new StringBuilder();
        // Each summon adds a new zombie, and attack last 100 kills it in one hit.
        for (int i = 0; i < n; i++) out.append(host.run("summon minecraft:zombie", "attack last 100"));
        return out.toString();
    }

    @Test
    void talkGreetsByMeetingTierTimeAndSleepAndEscapeEndsTheTalk() throws Exception {
        Path lang = Files.createDirectories(dir.resolve("pack/assets/questborne/lang"));
        // The pack overrides one greeting key, so the night greeting for the champion tier can be
        // told apart from the built-in text.
        Files.writeString(lang.resolve("en_us.json"), "{\"questborne.npc.hunter.greeting.champion.night\": \"Late again, champion.\"}");
        start(dir.resolve("pack"));
        int id = spawnHunter();
        QuestNPC npc = (QuestNPC) host.entity(id);
        String out = host.run("interact " + id, "screen");
        // The first meeting greets by the player's name and the NPC's.
        assertTrue(out.contains("Well met, Dev. I'm " + npc.getNPCName() + "."), out);
        assertTrue(npc.isTalkingTo(host.player()));
        out = host.run("key enter", "screen");
        for (String option : List.of("Quests", "Shop", "Reputation", "Goodbye")) assertTrue(out.contains(option), out);
        // At zero reputation the menu has no Hire option.
        assertFalse(out.contains("Hire"), out);
        out = host.run("esc");
        assertTrue(out.contains("screen closed") && !npc.isTalkingTo(host.player()), out);
        // The next time the greeting follows the reputation tier.
        out = host.run("/qb rep set hunter 600", "interact " + id, "screen");
        assertTrue(out.contains("Ah, Dev! Always a pleasure."), out);
        assertTrue(host.run("key enter", "screen").contains("Hire"), "tier 3 reaches hireTier");
        click("Goodbye");
        assertTrue(host.run("key enter").contains("screen closed"));
        // The period of the day follows the day time; an NPC asleep when clicked greets as a sleeper.
        out = host.run("time set 20000", "interact " + id, "screen", "esc");
        assertTrue(out.contains("Late again, champion."), out);
        // The bed beside the NPC, night time and 160 ticks come before the click, which gets the
        // sleeper's greeting.
        out = host.run("setblock 2 64 3 minecraft:red_bed[facing=north,part=foot]", "setblock 2 64 2 minecraft:red_bed[facing=north,part=head]",
            "time set 13000", "tick 160", "interact " + id, "screen", "esc");
        assertTrue(out.contains("Zzz... huh? Oh, it's you."), out);
        // A private hired NPC answers another player with a message.
        npc.setHired(true);
        npc.setOwnerUUID(host.player().getUUID());
        npc.setAllowOtherPlayers(false);
        out = host.run("join Alex", "interact " + id);
        assertTrue(out.contains("[system] " + npc.getNPCName() + " only answers to Dev."), out);
        assertFalse(npc.isTalkingTo(host.player()));
    }

    @Test
    void acceptShowsBannerAndCounts() {
        start();
        int id = spawnHunter();
        String list = questList(id);
        // Offered quests are the drawn lines that end with " QP)".
        List<String> offered = list.lines().map(l -> DRAWN.matcher(l.strip())).filter(Matcher::matches)
            .map(m -> m.group(3)).filter(t -> t.endsWith(" QP)")).toList();
        // Today's pool (at most questsPerNpc), less those whose prerequisite is not done.
        List<Quest> pool = QuestRotation.getDailyQuests(NPCType.HUNTER, 0).stream().filter(q -> !q.hasPrerequisite()).toList();
        List<String> today = pool.stream().map(q -> QuestborneUtil.formatQuestName(q.getId().toString())).toList();
        // Names are cut at " [" or " (" to drop a tag and the QP value, so "Trophy [Rare] (13 QP)"
        // gives "Trophy".
        assertEquals(today, offered.stream().map(o -> o.split(" \\[| \\(")[0]).toList(), list);
        assertTrue(offered.size() <= perNpc);
        String out = accept(pool.get(0));
        assertTrue(out.contains("Quest Accepted") && out.contains(today.get(0)) && out.contains("Thank you."), out);
        // The active count went from 0 to 1 against the configured cap.
        assertTrue(host.run("/qb info").contains("Active Quests: 1/" + maxActive));
        assertTrue(host.run("advancements").contains("questborne:quest_accepted"));
    }

    @Test
    void acceptRefusals() {
        // Cap of one active quest and eight offers per NPC.
        QuestborneConfig.MAX_ACTIVE_QUESTS.set(1);
        QuestborneConfig.QUESTS_PER_NPC.set(8);
        start();
        int id = spawnHunter();
        questList(id);
        // Prerequisite not done: the server refuses and the screen says so.
        QuestborneNetwork.sendToServer(new QuestAcceptPacket(id, "questborne:hunter/skeleton_hunt"));
        assertTrue(host.run("screen").contains("You can't take that quest right now."));
        // Another NPC type's quest: refused on the server, no answer.
        QuestborneNetwork.sendToServer(new QuestAcceptPacket(id, "questborne:gatherer/wheat_harvest"));
        assertTrue(data().getActiveQuests().isEmpty());
        // Back to the menu and into the list again, to accept the cull and fill the single slot.
        host.run("key enter");
        click("Quests");
        host.run("key enter");
        accept(QuestLoader.getQuest(CULL));
        // The log is full (maxActiveQuests synced as 1): the offer says so instead of an accept line.
        host.run("key enter");
        click("Quests");
        host.run("key enter");
        // Nether Raid is among the eight offers, and its offer view reports the full log.
        click("Nether Raid");
        String out = host.run("key enter", "key enter", "screen");
        assertTrue(out.contains("Quest log full (1/1)"), out);
        // Forcing the accept anyway is refused on the server, and the count stays at one.
        QuestborneNetwork.sendToServer(new QuestAcceptPacket(id, "questborne:hunter/nether_raid"));
        assertTrue(host.run("screen").contains("You can't take that quest right now."));
        assertEquals(1, data().getActiveQuests().size());
        // A quest still in progress can't be turned in.
        QuestborneNetwork.sendToServer(new QuestTurnInPacket(id, CULL.toString()));
        assertNotNull(data().getActiveQuest(CULL));
    }

    @Test
    void turnInPaysRewardsStartsCooldownAndGrantsAdvancements() {
        QuestborneConfig.QUESTS_PER_NPC.set(8); // the order of the pool follows the quest map, which an earlier load may have grown
        start();
        int id = spawnHunter();
        // 90 reputation plus the cull's reputation reward lifts the hunter tier, which grants
        // tier_adventurer below.
        host.run("/qb rep set hunter 90");
        questList(id);
        accept(QuestLoader.getQuest(CULL));
        // Ten kills finish the cull's objective, which shows 0/10 while in progress, and the ready
        // message appears in the output.
        String out = killZombies(10);
        assertTrue(out.contains("[system] [Questborne] Quest ready to turn in! Return to the Hunter."), out);
        int xp = host.player().totalExperience;
        host.run("esc", "interact " + id, "key enter");
        click("Turn in quests (1)");
        out = host.run("screen", "key enter", "screen");
        Quest cull = QuestLoader.getQuest(CULL);
        // The three asserts below tie the reward line's numbers to the quest's own getters.
        assertTrue(out.contains("Quest Complete") && out.contains("Reward: 10 QP, 15 reputation, 20 XP"), out);
        assertEquals(cull.getQuestPoints(), data().getQuestPoints());
        assertEquals(90 + cull.getReputation(), data().getReputation(NPCType.HUNTER));
        assertEquals(xp + cull.getBonusXp(), host.player().totalExperience);
        // The cooldown counts from the current game time, and the list tags the quest [Cooldown].
        assertTrue(data().isOnCooldown(CULL, host.level().getGameTime()));
        out = host.run("advancements");
        assertTrue(out.contains("questborne:quest_completed") && out.contains("questborne:tier_adventurer"), out);
        assertTrue(host.run("esc").contains("screen closed"));
        assertTrue(questList(id).contains("Zombie Cull [Cooldown]"));
    }

    @Test
    void turnInScalesByRarityAndConfigAndConsumesAsConfigured() throws Exception {
        Path quests = Files.createDirectories(dir.resolve("pack/data/qbtest/questborne/quests/hunter"));
        // A rare, repeatable quest with a one-day cooldown, a kill objective, a four-wheat deliver
        // objective and an arrow reward.
        Files.writeString(quests.resolve("trophy.json"), ("{'npc_type':'hunter','rarity':'rare','repeatable':true,'cooldown':'1d',"
            + "'objectives':[{'type':'kill','entity':'minecraft:zombie'},{'type':'deliver','item':'minecraft:wheat','count':4}],"
            + "'rewards':{'quest_points':10,'reputation':20,'bonus_xp':10,'items':[{'item':'minecraft:arrow','count':3}]},"
            + "'dialogue':{'accept':'Deal.','complete':'Done.'}}").replace('\'', '"'));
        QuestborneConfig.QUESTS_PER_NPC.set(8);
        QuestborneConfig.QP_MULTIPLIER.set(2.0);
        // A multiplier of 0.01 shortens 1d = 24000 ticks to 240.
        QuestborneConfig.COOLDOWN_MULTIPLIER.set(0.01);
        start(dir.resolve("pack"));
        Quest trophy = QuestLoader.getQuest(ResourceLocation.parse("qbtest:hunter/trophy"));
        int id = spawnHunter();
        questList(id);
        accept(trophy);
        // Missing items: refused with a message, nothing paid.
        killZombies(1);
        // Four wheat are given and then dropped from slot 0 before the turn-in, so the items are
        // missing when it is tried.
        host.run("give minecraft:wheat 4", "tick 20", "drop slot 0", "key enter");
        String out = click("Turn in quests (1)") + host.run("screen");
        assertTrue(out.contains("You no longer have the required items") && out.contains("You haven't finished that yet."), out);
        assertEquals(0, data().getQuestPoints());
        // Rare: 10 QP x 1.3 = 13, then x2 by qpMultiplier; rep 20 x 1.3 = 26. Consumed: 6 wheat - 4.
        host.run("give minecraft:wheat 6", "tick 20", "key enter");
        click("Turn in quests (1)");
        assertEquals(26, data().getQuestPoints());
        assertEquals(26, data().getReputation(NPCType.HUNTER));
        // Six wheat less the four consumed leaves 2.
        assertEquals(2, count("minecraft:wheat"));
        assertEquals(3, count("minecraft:arrow"));
        assertTrue(host.run("advancements").contains("questborne:complete_rare"));
        // Cooldown: 1d x 0.01 = 240 ticks, then it can be taken again; consumeItemsOnTurnIn=false leaves the items.
        host.run("esc");
        assertTrue(questList(id).contains("Trophy [Cooldown]"));
        host.run("esc", "tick 240", "give minecraft:wheat 2");
        QuestborneConfig.CONSUME_ITEMS_ON_TURN_IN.set(false);
        // The list shows 13 QP: 10 scaled by rarity, before qpMultiplier.
        assertTrue(questList(id).contains("Trophy [Rare] (13 QP)"));
        accept(trophy);
        // The 2 wheat left over plus 2 more make the 4 the deliver objective needs.
        killZombies(1);
        host.run("tick 20", "key enter");
        click("Turn in quests (1)");
        // A second payout of 26 makes 52. The four wheat stay because consumption is now off.
        assertEquals(52, data().getQuestPoints());
        assertEquals(4, count("minecraft:wheat"));
    }

    private int count(String item) {
        // Sums the counts of main inventory stacks whose registry id equals item.
        return host.player().getInventory().items.stream()
            .filter(s -> !s.isEmpty() && BuiltInRegistries.ITEM.getKey(s.getItem()).toString().equals(item)).mapToInt(s -> s.getCount()).sum();
    }

    @Test
    void abandonFromInProgressViewTakesOneRep() {
        QuestborneConfig.QUESTS_PER_NPC.set(8); // the order of the pool follows the quest map, which an earlier load may have grown
        start();
        int id = spawnHunter();
        host.run("/qb rep set hunter 10");
        questList(id);
        accept(QuestLoader.getQuest(CULL));
        host.run("key enter");
        click("Quests");
        host.run("key enter");
        // The in-progress entry shows its kill count, 0/10, instead of a QP value.
        click("Zombie Cull 0/10");
        host.run("key enter", "key enter");
        click("Abandon quest");
        host.run("key enter");
        // Confirming costs one reputation, taking it from 10 to 9.
        String out = click("Yes, abandon it") + host.run("screen");
        assertTrue(out.contains("[system] [Questborne] Abandoned: Zombie Cull (-1 reputation)") && out.contains("Quest Abandoned"), out);
        assertEquals(9, data().getReputation(NPCType.HUNTER));
        assertNull(data().getActiveQuest(CULL));
    }

    @Test
    void newDayReshufflesQuestsAndStockBySeed() {
        start();
        host.run("tick 100");
        Map<String, List<?>> day0 = offers();
        // A second read the same day must match. After invalidate, the rebuilt rotation must also
        // match, since it depends only on the day and the seed.
        assertEquals(day0, offers(), "same day, same offers");
        QuestRotation.invalidate();
        assertEquals(day0, offers(), "rebuilt for the same day and seed");
        // One full day later, at least one type's quests and one type's shop stock must differ.
        host.run("time add 24000", "tick 100");
        Map<String, List<?>> day1 = offers();
        for (String kind : List.of("quests ", "shop ")) {
            assertTrue(day1.keySet().stream().anyMatch(k -> k.startsWith(kind) && !day1.get(k).equals(day0.get(k))), kind + day0 + day1);
        }
        long seed = host.level().getSeed();
        // Day 1 under the seed plus one gives other offers. Switching back to the real seed
        // restores day 1's offers exactly.
        QuestRotation.checkRotation(1, seed + 1);
        Map<String, List<?>> otherSeed = offers();
        QuestRotation.checkRotation(1, seed);
        assertNotEquals(day1, otherSeed, "another world seed, other quests");
        assertEquals(day1, offers());
    }

    /** Each type's quests and shop stock for today (at the highest reputation). */
    private static Map<String, List<?>> offers() {
        Map<String, List<?>> out = new HashMap<>();
        for (NPCType type : NPCType.values()) {
            // Every type is read at the same high reputation, so both lists are compared on equal
            // terms.
            out.put("quests " + type.getId(), QuestRotation.getDailyQuests(type, 1000));
            out.put("shop " + type.getId(), ShopManager.getDailyStock(type, 1000));
        }
        return out;
    }
}
