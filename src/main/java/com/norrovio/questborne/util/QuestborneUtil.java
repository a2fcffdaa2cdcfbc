package com.norrovio.questborne.util;

import com.norrovio.questborne.entity.QuestNPC;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Small helpers shared by the packets, commands and screens.
 */
public class QuestborneUtil {

    /**
     * Same range at which QuestNPC.tick ends a talk.
     */
    private static final double TALK_RANGE = 8.0D;

    /**
     * The NPC with this id, if the player could talk to it right now: same level, within talk
     * range, and not another owner's private hired NPC. Otherwise null.
     */
    @Nullable
    public static QuestNPC findInteractableNPC(ServerPlayer player, int entityId) {
        Entity entity = player.level().getEntity(entityId);
        if (!(entity instanceof QuestNPC npc) || npc.isRemoved()) return null;
        // Exactly 8.0 blocks away still counts as in range.
        if (npc.distanceTo(player) > TALK_RANGE) return null;
        // The rule mobInteract applies: a private hired NPC only talks to its owner.
        if (npc.isHired() && !npc.allowsOtherPlayers() && !npc.isOwnedBy(player)) return null;
        return npc;
    }

    /**
     * "questborne:hunter/mob_slayer" becomes "Mob Slayer", "minecraft:cave_spider" becomes
     * "Cave Spider".
     */
    public static String formatQuestName(String idOrPath) {
        // With no ':' indexOf gives -1, so the whole string is kept. The '/' step below works the
        // same way.
        String path = idOrPath.substring(idOrPath.indexOf(':') + 1);
        path = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            // Skips the empty pieces left by doubled, leading or trailing underscores, so no extra
            // spaces appear.
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    /**
     * Writes ticks in the units QuestLoader.parseDuration reads, days first: 432000 gives "18d",
     * 30000 gives "1d 5m".
     */
    public static String formatDuration(int ticks) {
        int days = ticks / 24000;
        // 24000 ticks make a day and 1200 a minute. Leftover ticks are dropped, so 1199 ticks
        // gives "0m".
        int minutes = (ticks % 24000) / 1200;
        if (days > 0 && minutes > 0) return days + "d " + minutes + "m";
        if (days > 0) return days + "d";
        return minutes + "m";
    }
}
