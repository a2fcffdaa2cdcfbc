/*
 * Drives the companion hire lifecycle from a console host, one fresh world per test, with the
 * player Dev at hunter reputation 600. The helpers work by reading the text dump of the open
 * screen and clicking labels in it. hire spawns an NPC, talks, and clicks through the hire
 * dialogue. hireAndPlace then uses the resulting item on a block. Tests check entity state,
 * inventory text, the item's data component, and the hire lock in the player's quest data. Tests
 * that change config values put them back in a finally block so later tests see the defaults.
 */
package com.norrovio.questborne;

import static org.junit.jupiter.api.Assertions.*;

import com.norrovio.questborne.capability.PlayerQuestData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.network.DismissNPCPacket;
import com.norrovio.questborne.network.HireNPCPacket;
import com.norrovio.questborne.network.NPCSettingsPacket;
import com.norrovio.questborne.network.QuestborneNetwork;
import com.norrovio.questborne.registry.HiredNpcData;
import com.norrovio.questborne.registry.QBDataComponents;
import com.norrovio.questborne.shop.HiredNPCItem;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hiring, placing, settings, dismissal and hire-lock release (JOBS.md 19-22), played at the host console. */
class HiredCompanionTest {
    @TempDir Path dir;
    private Host host;

    @BeforeEach
    void start() {
        // Each test gets its own world folder under the temp dir, with no extra data packs and a
        // player named Dev.
        host = Host.start(dir.resolve("world"), List.of(), "Dev", 4);
        // hireRefusals later lowers this to 599 to fall one point below the tier.
        host.run("/qb rep set hunter 600"); // Champion, the default hire tier
    }

    @AfterEach
    void stop() {
        // The null guard keeps a failed Host.start from turning into a second error here.
        if (host != null) host.stop();
    }

    private PlayerQuestData data() {
        // orElseThrow fails the test outright if the player has no quest data attached.
        return PlayerQuestDataProvider.get(host.player()).orElseThrow();
    }

    private QuestNPC npc(int id) {
        return (QuestNPC) host.entity(id);
    }

    /** Clicks the last drawn string of the open screen that reads {@code label}. */
    private String choose(String label) {
        // Each screen line reads "(x,y) ", then an optional "▸ " or two-space marker, then the
        // text. Pattern.quote matches the label literally. \R requires the label to end the line,
        // so "Dismiss" does not match "Dismiss this companion?".
        Matcher m = Pattern.compile("\\((\\d+),(\\d+)\\) (?:▸ |  )?" + Pattern.quote(label) + "\\R").matcher(host.run("screen"));
        int x = -1, y = -1;
        // The loop keeps the last match, so when a label is drawn twice the later one is clicked,
        // as with a modal's confirm button.
        while (m.find()) { x = Integer.parseInt(m.group(1)); y = Integer.parseInt(m.group(2)); }
        assertTrue(x >= 0, "no '" + label + "' on screen");
        // Clicks two pixels inside the text's origin; a label at (40,100) is clicked at 42 102.
        return host.run("click " + (x + 2) + " " + (y + 2));
    }

    /** Right-clicks the NPC and reads past its greeting; returns the main options screen. */
    private String talk(int id) {
        host.run("interact " + id);
        // The greeting has to be passed first, because the options only appear on the next screen.
        choose("Click to continue");
        return host.run("screen");
    }

    /** Spawns an NPC of the type beside Dev and hires it through the dialogue; returns its id. */
    private int hire() {
        return hire("hunter");
    }

    private int hire(String type) {
        host.run("/qb spawn " + type);
        // Read straight after the spawn, so the id is the new NPC's before any other entity
        // appears.
        int id = host.lastEntityId();
        talk(id);
        choose("Hire");
        choose("Click to continue");
        choose("Yes, join me");
        return id;
    }

    /** Hires a hunter and places it on top of 3 63 2; returns the placed NPC's id. */
    private int hireAndPlace() {
        hire();
        // Using the item on the top face of 3 63 2 puts the NPC on 3 64 2. The placed NPC is a new
        // entity, so its id is read afresh.
        assertTrue(host.run("useon 3 63 2 up").contains("CONSUME"));
        return host.lastEntityId();
    }

    @Test
    void hireGivesItemLocksTypeAndSchedulesReplacement() {
        int before = QuestborneConfig.NPC_RESPAWN_TICKS.get();
        try {
            // With 1200 ticks, the tick checks below fall on either side of the respawn: 1100 is
            // too early, and 1300 is past it.
            QuestborneConfig.NPC_RESPAWN_TICKS.set(1200);
            host.run("/qb spawn hunter");
            QuestNPC npc = npc(host.lastEntityId());
            assertTrue(talk(npc.getId()).contains("Hire"));
            choose("Hire");
            choose("Click to continue");
            String out = choose("Yes, join me");
            assertTrue(out.contains("hired, camp replacement"), out);
            // A hired NPC leaves the world and lives on as the inventory item checked next.
            assertTrue(npc.isRemoved());
            assertTrue(host.run("inv").contains("questborne:hired_npc x1 \"" + npc.getNPCName() + " the Hunter\""));
            assertTrue(data().hasHiredType("hunter"));

            // A second hunter is spawned away from the first. The hunter type is now locked, so
            // its dialogue must not offer Hire.
            host.run("tp 20 64 0", "/qb spawn hunter");
            assertFalse(talk(host.lastEntityId()).contains("Hire"), "second hire offered");
            host.run("esc");

            long npcs = host.level().entities().stream().filter(e -> e instanceof QuestNPC).count();
            host.run("tick 1100");
            // After 1100 ticks the replacement is not yet due, so the NPC count is unchanged.
            assertEquals(npcs, host.level().entities().stream().filter(e -> e instanceof QuestNPC).count());
            assertTrue(host.run("tick 200").contains("Respawned Hunter NPC"));
            // Exactly one unhired NPC stands at the removed hunter's home, and that is the camp's
            // replacement.
            assertEquals(1, host.level().entities().stream().filter(e -> e instanceof QuestNPC q && !q.isHired()
                    && q.getHomePos().equals(npc.getHomePos())).count());
        } finally {
            QuestborneConfig.NPC_RESPAWN_TICKS.set(before);
        }
    }

    @Test
    void placeSpawnsOwnedNpcAndShiftClickPacksItWithSettings() {
        int id = hireAndPlace();
        QuestNPC npc = npc(id);
        // Centred on the block, 3 + 0.5, and standing on its top face at y 64.
        assertEquals(3.5, npc.getX());
        assertEquals(64.0, npc.getY());
        assertTrue(npc.isHired() && npc.isOwnedBy(host.player()));
        // Placing used up the only hired item.
        assertFalse(host.run("inv").contains("hired_npc"));

        talk(id);
        choose("Settings");
        choose("Wander"); // Normal -> Far
        host.run("esc");
        // Sneak-interacting as the owner packs the NPC back into an item.
        assertTrue(host.run("interact " + id + " sneak").contains("SUCCESS"));
        assertTrue(npc.isRemoved());
        // The packed item is expected in the selected hotbar slot.
        ItemStack item = host.player().getInventory().getSelected();
        HiredNpcData data = item.get(QBDataComponents.HIRED_NPC.get());
        assertEquals(host.player().getUUID(), data.owner().orElseThrow());
        // Far, the setting chosen above, is stored as a radius of 16.
        assertEquals(16, data.settings().orElseThrow().wanderRadius());

        // The same item is placed again, so its stored settings and name must carry over.
        host.run("useon 3 63 2 up");
        QuestNPC again = npc(host.lastEntityId());
        assertEquals(16, again.getWanderRadius());
        assertEquals(npc.getNPCName(), again.getNPCName());
        assertTrue(again.isOwnedBy(host.player()));
    }

    @Test
    void settingsScreenCyclesValuesAndDismissFreesType() {
        int id = hireAndPlace();
        QuestNPC npc = npc(id);
        int skin = npc.getSkinVariant();
        int variants = npc.getNPCType().getSkinVariants();
        talk(id);
        assertTrue(choose("Settings").contains("NPCSettingsScreen"));
        // Each click moves one setting a single step: wander to Far, name tag to hidden,
        // others-may-talk to No, and look to the next skin.
        choose("Wander");
        choose("Name tag");
        choose("Others may talk");
        choose("Look");
        String screen = host.run("screen");
        assertTrue(screen.contains(") Far") && screen.contains(") Hidden") && screen.contains(") No"), screen);
        // The screen counts skins from 1, so skin 2 of 3 steps to (2+1)%3 = 0 and reads "1 / 3".
        assertTrue(screen.contains(((skin + 1) % variants + 1) + " / " + variants), screen);
        // The values are applied to the NPC when Done closes the screen.
        assertTrue(choose("Done").contains("screen closed"));
        assertEquals(16, npc.getWanderRadius());
        assertFalse(npc.isShowName());
        assertFalse(npc.allowsOtherPlayers());
        assertEquals((skin + 1) % variants, npc.getSkinVariant());

        talk(id);
        choose("Settings");
        choose("Dismiss");
        // The first Dismiss only opens a confirmation modal.
        assertTrue(host.run("screen").contains("Dismiss this companion?"));
        choose("Cancel");
        assertFalse(host.run("screen").contains("Dismiss this companion?"));
        choose("Dismiss");
        choose("Dismiss"); // the modal's confirm, drawn last
        assertTrue(npc.isRemoved());
        // Dismissing frees the hunter type for hiring again.
        assertFalse(data().hasHiredType("hunter"));
    }

    @Test
    void deathAndDestroyedItemReleaseTheLockButFireDoesNot() {
        int id = hireAndPlace();
        // A placed companion takes no damage from attacks, but kill bypasses that and frees the
        // lock.
        assertTrue(host.run("attack " + id + " 100").contains("no damage"));
        assertTrue(host.run("kill " + id).contains("releasing hire lock"));
        assertFalse(data().hasHiredType("hunter"));

        hire();
        // The hired item is dropped near a fire block to show that burning does not destroy it.
        host.run("setblock 0 64 1 minecraft:fire", "drop");
        var item = host.entity(host.lastEntityId());
        assertFalse(host.run("tick 100").contains("is lost."));
        assertFalse(item.isRemoved(), "a fire-resistant item stays whole in fire");
        assertTrue(data().hasHiredType("hunter"));

        // Fire left the lock held, so it is cleared by command before a third hire can happen.
        host.run("/qb unlock hunter");
        hire();
        // The name is read from the item's component so the loss message can be matched exactly.
        String name = host.player().getInventory().getSelected().get(QBDataComponents.HIRED_NPC.get()).npcName();
        // Unlike fire, a cactus destroys the item and frees the lock.
        host.run("setblock 0 64 1 minecraft:cactus", "drop");
        String out = host.run("tick 40");
        assertTrue(out.contains("[system] Your companion " + name + " is lost."), out);
        assertFalse(data().hasHiredType("hunter"));
    }

    @Test
    void voidItemAndOfflineOwnerReleases() {
        hire();
        // The item is dropped far from spawn. After 100 ticks it still exists; within the next 60
        // it is reported lost.
        host.run("tp 300 64 300", "drop");
        var item = host.entity(host.lastEntityId());
        host.run("tick 100");
        assertFalse(item.isRemoved());
        assertTrue(host.run("tick 60").contains("is lost."));
        // A y at or above -128 shows the mod removed the item before it fell that far.
        assertTrue(item.isRemoved() && item.getY() >= -128, "released by the mod's void check");
        assertFalse(data().hasHiredType("hunter"));

        // Issue 6: locks released while the owner is offline are freed at the next login.
        host.run("tp 0.5 64 0.5");
        int id = hireAndPlace();
        host.run("/qb rep set crafter 600");
        hire("crafter"); // its item is destroyed by a cactus while Dev is away
        // The crafter item is destroyed and the hunter killed after Dev logs out, so both releases
        // wait until the next login.
        host.run("setblock 0 64 1 minecraft:cactus", "drop", "logout", "kill " + id, "tick 40");
        String out = host.run("login");
        // Both pending releases are applied in one go at login.
        assertTrue(out.contains("Released 2 pending hire locks for Dev"), out);
        assertFalse(data().hasHiredType("hunter") || data().hasHiredType("crafter"));
        host.run("/qb spawn hunter");
        assertTrue(talk(host.lastEntityId()).contains("Hire"), "client copy shows the type free");
    }

    @Test
    void hireRefusals() {
        host.run("/qb rep set hunter 599", "/qb spawn hunter");
        int id = host.lastEntityId();
        QuestNPC npc = npc(id);
        assertFalse(talk(id).contains("Hire"));
        host.run("esc");
        // The packet skips the dialogue, so the server must refuse the hire by itself.
        QuestborneNetwork.sendToServer(new HireNPCPacket(id));
        assertFalse(npc.isRemoved() || data().hasHiredType("hunter"), "hired below the tier");

        // 36 slots of 64 stone, 2304 in all, fill the main inventory and leave no room for the
        // hired item.
        host.run("/qb rep set hunter 600", "give minecraft:stone 2304");
        talk(id);
        choose("Hire");
        choose("Click to continue");
        choose("Yes, join me");
        assertFalse(npc.isRemoved() || data().hasHiredType("hunter"), "hired with a full inventory");

        host.player().getInventory().clearContent();
        host.run("tp 10 64 0");
        // The inventory is empty again, so distance is the only reason left to refuse.
        QuestborneNetwork.sendToServer(new HireNPCPacket(id));
        assertFalse(npc.isRemoved(), "hired from 7.5 blocks away");
        host.run("tp 0.5 64 0.5");
        hire();
        // Hiring another hunter locks the type, so a hire packet for the first NPC must fail.
        QuestborneNetwork.sendToServer(new HireNPCPacket(id));
        assertFalse(npc.isRemoved(), "second hire of a locked type");
    }

    @Test
    void ownerOnlyRulesAndSettingsSnapping() {
        int id = hireAndPlace();
        QuestNPC npc = npc(id);
        int variants = npc.getNPCType().getSkinVariants();
        // The fields are wander radius, show name, others may talk, and skin. A radius of 6 sits
        // between the presets 4 and 8, and a skin of -1 wraps to the last variant.
        QuestborneNetwork.sendToServer(new NPCSettingsPacket(id, 6, true, true, -1));
        assertEquals(4, npc.getWanderRadius()); // a tie keeps the smaller preset
        assertEquals(variants - 1, npc.getSkinVariant());
        QuestborneNetwork.sendToServer(new NPCSettingsPacket(id, 100, true, true, 0));
        // A radius above the largest preset snaps down to 32.
        assertEquals(32, npc.getWanderRadius());

        // From here on, host.player() is Bob until the "as Dev" line switches back.
        host.run("join Bob");
        assertTrue(host.run("interact " + id + " sneak").contains("FAIL"));
        assertFalse(npc.isRemoved());
        // An item owned by Dev cannot be placed by Bob.
        host.player().getInventory().add(HiredNPCItem.createForNPC(npc, host.player("Dev").getUUID()));
        assertTrue(host.run("useon 1 63 3 up").contains("FAIL"), "placed someone else's item");

        host.player().getInventory().clearContent();
        // A /qb icons item has no owner, so whoever places it becomes the owner.
        host.run("/qb icons hunter", "useon 1 63 3 up");
        QuestNPC bobs = npc(host.lastEntityId());
        assertTrue(bobs.isOwnedBy(host.player()), "unowned item becomes the placer's");
        host.run("as Dev");
        QuestborneNetwork.sendToServer(new NPCSettingsPacket(bobs.getId(), 0, false, false, 1));
        QuestborneNetwork.sendToServer(new DismissNPCPacket(bobs.getId()));
        // Dev's settings and dismiss packets for Bob's NPC are both ignored. The radius stays at 8
        // and the name stays shown.
        assertTrue(!bobs.isRemoved() && bobs.isShowName() && bobs.getWanderRadius() == 8, "non-owner changed it");
    }
}
