/*
 * Lets a client ask the server to abandon one of the sender's active quests by id. The id travels
 * as a single string that handle parses. Only if the quest is active does handle drop it, take one
 * reputation point from the quest's NPC type, tell the player and resync their quest data to the
 * client.
 */
package com.norrovio.questborne.network;

import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.quest.Quest;
import com.norrovio.questborne.quest.QuestLoader;
import com.norrovio.questborne.util.QuestborneUtil;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class QuestAbandonPacket implements CustomPacketPayload {

    public static final Type<QuestAbandonPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("questborne", "quest_abandon"));

    public static final StreamCodec<FriendlyByteBuf, QuestAbandonPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> encode(msg, buf),
                    buf -> decode(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private final String questId;

    public QuestAbandonPacket(String questId) {
        this.questId = questId;
    }

    public static void encode(QuestAbandonPacket msg, FriendlyByteBuf buf) {
        buf.writeUtf(msg.questId);
    }

    public static QuestAbandonPacket decode(FriendlyByteBuf buf) {
        return new QuestAbandonPacket(buf.readUtf());
    }

    public static void handle(QuestAbandonPacket msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;

        // ResourceLocation.parse throws on a malformed id, so such a packet stops here before any
        // quest data is read.
        ResourceLocation questId = ResourceLocation.parse(msg.questId);
        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            // Abandoning a quest the player does not hold does nothing: no reputation loss, no
            // message and no sync.
            if (data.getActiveQuest(questId) != null) {
                data.abandonQuest(questId);

                Quest quest = QuestLoader.getQuest(questId);
                // The penalty and message need the quest definition. If it is not loaded, the
                // quest is still abandoned and synced without them.
                if (quest != null) {
                    data.addReputation(quest.getNpcType(), -1);
                    String name = QuestborneUtil.formatQuestName(questId.getPath());
                    player.sendSystemMessage(Component.literal(
                            "§e[Questborne] §7Abandoned: §f" + name + " §7(-1 reputation)"));
                }

                // Sent after the change so the client's copy shows the removed quest and any
                // reputation loss.
                SyncQuestDataPacket.syncToPlayer(player);
            }
        });
    }
}
