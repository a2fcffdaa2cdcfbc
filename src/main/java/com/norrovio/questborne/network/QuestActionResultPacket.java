/*
 * Reports the outcome of a server-side quest accept or turn-in back to the client.
 * QuestAcceptPacket and QuestTurnInPacket build it from one of the two action codes, the quest id
 * string the client sent, and a success flag. The codec writes and reads these three fields in a
 * fixed order, and handle passes them unchanged to ClientPacketHandler.
 */
package com.norrovio.questborne.network;

import com.norrovio.questborne.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client response to {@link QuestAcceptPacket} or {@link QuestTurnInPacket}, carrying
 * the action, the quest id and whether the action succeeded. The client handler receives all
 * three values.
 */
public class QuestActionResultPacket implements CustomPacketPayload {

    public static final Type<QuestActionResultPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questborne", "quest_action_result"));

    public static final StreamCodec<FriendlyByteBuf, QuestActionResultPacket> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> QuestActionResultPacket.encode(msg, buf),
        QuestActionResultPacket::decode
    );

    /**
     * Action codes travel as a VarInt. The senders pass 0 when answering an accept and 1 when
     * answering a turn-in.
     */
    public static final int ACTION_ACCEPT = 0;
    public static final int ACTION_TURN_IN = 1;

    private final int action;
    /**
     * Holds the client's own quest id string rather than a parsed ResourceLocation, so the client
     * gets back exactly what it sent.
     */
    private final String questId;
    private final boolean success;

    public QuestActionResultPacket(int action, String questId, boolean success) {
        this.action = action;
        this.questId = questId;
        this.success = success;
    }

    /**
     * Field order here is the wire format: VarInt, UTF string, boolean. decode must read them in
     * the same sequence.
     */
    public static void encode(QuestActionResultPacket msg, FriendlyByteBuf buf) {
        buf.writeVarInt(msg.action);
        buf.writeUtf(msg.questId);
        buf.writeBoolean(msg.success);
    }

    /**
     * Java evaluates constructor arguments left to right, so the three reads happen in the order
     * encode wrote them.
     */
    public static QuestActionResultPacket decode(FriendlyByteBuf buf) {
        return new QuestActionResultPacket(buf.readVarInt(), buf.readUtf(), buf.readBoolean());
    }

    public static void handle(QuestActionResultPacket msg, IPayloadContext ctx) {
        ClientPacketHandler.handleQuestActionResult(msg.action, msg.questId, msg.success);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
