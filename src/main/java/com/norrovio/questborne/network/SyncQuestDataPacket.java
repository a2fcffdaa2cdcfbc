/*
 * Server-to-client packet carrying a player's whole quest data as one NBT compound. syncToPlayer
 * serialises the server-side capability and sends it, and handle passes the received tag to
 * ClientQuestData on the client. In this document it is sent after a shop purchase and at login.
 */
package com.norrovio.questborne.network;

import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.client.ClientQuestData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncQuestDataPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncQuestDataPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("questborne", "sync_quest_data"));
    public static final StreamCodec<FriendlyByteBuf, SyncQuestDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(msg, buf),
            buf -> decode(buf)
    );

    private final CompoundTag data;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public SyncQuestDataPacket(CompoundTag data) {
        this.data = data;
    }

    public static void encode(SyncQuestDataPacket msg, FriendlyByteBuf buf) {
        // The tag is written whole each time, so every sync replaces the client copy rather than
        // patching it.
        buf.writeNbt(msg.data);
    }

    public static SyncQuestDataPacket decode(FriendlyByteBuf buf) {
        return new SyncQuestDataPacket(buf.readNbt());
    }

    public static void handle(SyncQuestDataPacket msg, IPayloadContext ctx) {
        // All client-side handling is left to ClientQuestData.receive.
        ClientQuestData.receive(msg.data);
    }

    public static void syncToPlayer(ServerPlayer player) {
        // A player with no quest data gets no packet.
        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            CompoundTag tag = data.save();
            QuestborneNetwork.sendToPlayer(player, new SyncQuestDataPacket(tag));
        });
    }
}
