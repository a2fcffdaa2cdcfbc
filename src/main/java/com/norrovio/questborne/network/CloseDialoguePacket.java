/*
 * Carries one entity id from client to server and, on the server, ends that NPC's talk.
 * STREAM_CODEC joins the static encode and decode, so the id travels as a single int. handle looks
 * the id up in the sender's own level. It does nothing when the sender is not a server player, the
 * entity is not a QuestNPC, or the NPC is talking to someone else.
 */
package com.norrovio.questborne.network;

import com.norrovio.questborne.entity.QuestNPC;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: the dialogue screen was closed, so the NPC stops attending the player.
 */
public class CloseDialoguePacket implements CustomPacketPayload {

    /**
     * Registered payload id. type() returns it so incoming packets reach this codec.
     */
    public static final Type<CloseDialoguePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("questborne", "close_dialogue"));

    public static final StreamCodec<FriendlyByteBuf, CloseDialoguePacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(msg, buf), CloseDialoguePacket::decode);

    private final int entityId;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public CloseDialoguePacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(CloseDialoguePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
    }

    public static CloseDialoguePacket decode(FriendlyByteBuf buf) {
        return new CloseDialoguePacket(buf.readInt());
    }

    public static void handle(CloseDialoguePacket msg, IPayloadContext ctx) {
        // Only a server-side player can end a talk. In any other context the packet is dropped.
        if (!(ctx.player() instanceof ServerPlayer player)) return;

        // The id is resolved in the sender's current level. An id from another level, or an entity
        // that is gone, gives something other than a QuestNPC and falls through.
        Entity entity = player.level().getEntity(msg.entityId);
        // Only the player the NPC is talking to can end that talk.
        if (entity instanceof QuestNPC npc && npc.isTalkingTo(player)) {
            npc.stopTalking();
        }
    }
}
