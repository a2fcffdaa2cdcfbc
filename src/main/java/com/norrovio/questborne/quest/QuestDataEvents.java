/*
 * Hooks questborne into NeoForge game events. On reload it registers the data loaders for NPC
 * types, shop pools, crate loot and quests. On datapack sync it sends NPC type and config packets
 * to every relevant player, and warns players with operator permission when content files failed
 * to load. On login it releases hire locks freed while the player was offline, then pushes that
 * player's quest data to the client.
 */
package com.norrovio.questborne.quest;

import com.norrovio.questborne.capability.HireLockReleaseData;
import com.norrovio.questborne.entity.NPCTypeLoader;
import com.norrovio.questborne.network.ConfigSyncPacket;
import com.norrovio.questborne.network.NPCTypeSyncPacket;
import com.norrovio.questborne.network.QuestborneNetwork;
import com.norrovio.questborne.network.SyncQuestDataPacket;
import com.norrovio.questborne.shop.CrateLootLoader;
import com.norrovio.questborne.shop.ShopPoolLoader;
import com.norrovio.questborne.util.AddonLoadReport;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "questborne")
public class QuestDataEvents {

    /**
     * A fresh loader instance is registered on each reload event.
     */
    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // NPC type loader
        event.addListener(new NPCTypeLoader());
        // Shop pool loader
        event.addListener(new ShopPoolLoader());
        // Crate loot pool loader
        event.addListener(new CrateLootLoader());
        // Quest loader
        event.addListener(new QuestLoader());
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // Sync NPC type definitions and config to clients
        NPCTypeSyncPacket npcPacket = NPCTypeSyncPacket.create();
        // Both packets are built once and the same instances are sent to every player.
        ConfigSyncPacket configPacket = ConfigSyncPacket.create();
        // The failure count is read once, before the loop, so every player sees the same number.
        int failures = AddonLoadReport.failureCount();
        event.getRelevantPlayers().forEach(player -> {
            QuestborneNetwork.sendToPlayer(player, npcPacket);
            QuestborneNetwork.sendToPlayer(player, configPacket);
            // The warning reaches only players with permission level 2 or higher; the plural
            // suffix gives "1 content file" but "3 content files".
            if (failures > 0 && player.hasPermissions(2)) {
                player.sendSystemMessage(Component.literal(
                    "§6[Questborne] §f" + failures + " content file" + (failures == 1 ? "" : "s")
                    + " failed to load. Run §e/qb validate§f for details."));
            }
        });
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Hire locks released while the player was offline are freed now, then the client copy is
        // refreshed so it shows the freed types from login on.
        if (event.getEntity() instanceof ServerPlayer player) {
            HireLockReleaseData.get(player.serverLevel()).processLogin(player);
            SyncQuestDataPacket.syncToPlayer(player);
        }
    }
}
