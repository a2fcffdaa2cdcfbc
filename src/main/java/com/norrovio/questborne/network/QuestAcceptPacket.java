package com.norrovio.questborne.network;

import com.norrovio.questborne.advancement.QuestborneAdvancements;
import com.norrovio.questborne.capability.PlayerQuestData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.quest.Quest;
import com.norrovio.questborne.quest.QuestLoader;
import com.norrovio.questborne.quest.QuestRotation;
import com.norrovio.questborne.util.QuestborneUtil;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-bound message telling the server a player has accepted a quest. The server validates
 * that the quest exists, that the named NPC is the one this quest belongs to, that neither
 * side is disabled, and that the quest is actually offered today for the player's reputation
 * with that NPC type, then mutates the player's {@link PlayerQuestData} accordingly.
 */
public class QuestAcceptPacket implements CustomPacketPayload {

    /**
     * Registry id of this payload; it must match on client and server and be distinct from every
     * other Questborne payload.
     */
    public static final Type<QuestAcceptPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questborne", "quest_accept"));

    /**
     * Adapts the static encode/decode pair to a codec; the field order written by encode must
     * match the read order in decode.
     */
    public static final StreamCodec<FriendlyByteBuf, QuestAcceptPacket> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> QuestAcceptPacket.encode(msg, buf),
        QuestAcceptPacket::decode
    );

    private final int npcEntityId;
    private final String questId;

    public QuestAcceptPacket(int npcEntityId, String questId) {
        this.npcEntityId = npcEntityId;
        this.questId = questId;
    }

    public static void encode(QuestAcceptPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcEntityId);
        buf.writeUtf(msg.questId);
    }

    public static QuestAcceptPacket decode(FriendlyByteBuf buf) {
        return new QuestAcceptPacket(buf.readInt(), buf.readUtf());
    }

    public static void handle(QuestAcceptPacket msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // The id arrives as a raw client string, so tryParse is used and a malformed id drops the
        // packet silently instead of throwing.
        ResourceLocation questId = ResourceLocation.tryParse(msg.questId);
        if (questId == null) return;

        // Null when no NPC the player can interact with has this entity id; the packet is then
        // ignored with no reply.
        QuestNPC npc = QuestborneUtil.findInteractableNPC(player, msg.npcEntityId);
        if (npc == null) return;

        Quest quest = QuestLoader.getQuest(questId);
        // An NPC may only hand out quests of its own type, so a valid quest id sent to the wrong
        // NPC is ignored.
        if (quest == null || quest.getNpcType() != npc.getNPCType()) return;
        if (npc.getNPCType().isDisabled()) return;
        if (QuestLoader.isDisabled(questId)) return;

        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            // make sure the quest is actually in today's pool for this reputation, so a player can't
            // accept something the NPC hasn't offered
            int reputation = data.getReputation(quest.getNpcType());
            // The pool depends on the player's current reputation, so a quest offered before a
            // reputation change can be declined here.
            if (!QuestRotation.getDailyQuests(quest.getNpcType(), reputation).contains(quest)) {
                // tell the client the accept was declined
                QuestborneNetwork.sendToPlayer(player, new QuestActionResultPacket(QuestActionResultPacket.ACTION_ACCEPT, msg.questId, false));
                return;
            }
            long gameTime = player.level().getGameTime();
            // 24000 ticks per in-game day, so ticks 0 to 23999 give day 0 and tick 48000 gives day
            // 2.
            long dayNumber = gameTime / 24000L;
            // The UUID's int hash is widened to long and passed to acceptQuest with the day
            // number.
            long playerHash = player.getUUID().hashCode();
            String dimension = player.level().dimension().location().toString();
            // A false result still produces a declined result packet below, but no sync or
            // advancement.
            boolean accepted = data.acceptQuest(questId, player.blockPosition(), dimension, gameTime, dayNumber, playerHash);
            if (accepted) {
                QuestborneAdvancements.onQuestAccepted(player);
                // Sync runs before the result packet, so the client has fresh data when the
                // outcome arrives.
                SyncQuestDataPacket.syncToPlayer(player);
            }
            QuestborneNetwork.sendToPlayer(player, new QuestActionResultPacket(QuestActionResultPacket.ACTION_ACCEPT, msg.questId, accepted));
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
