/*
 * Lets a player release a hired NPC they own. The client sends only the entity id. On the server,
 * handle resolves that id in the player's level and checks ownership and distance. It then drops
 * the NPC's type from the player's hired set, re-syncs their quest data and removes the entity.
 */
package com.norrovio.questborne.network;

import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.entity.QuestNPC;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: dismiss a hired NPC servant.
 */
public class DismissNPCPacket implements CustomPacketPayload {

    public static final Type<DismissNPCPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("questborne", "dismiss_npc"));

    public static final StreamCodec<FriendlyByteBuf, DismissNPCPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(msg, buf), DismissNPCPacket::decode);

    private final int entityId;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public DismissNPCPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(DismissNPCPacket msg, FriendlyByteBuf buf) {
        // A fixed four-byte int, which decode reads back at the same width.
        buf.writeInt(msg.entityId);
    }

    public static DismissNPCPacket decode(FriendlyByteBuf buf) {
        return new DismissNPCPacket(buf.readInt());
    }

    public static void handle(DismissNPCPacket msg, IPayloadContext ctx) {
        // Only a server-side player can act on the request.
        if (!(ctx.player() instanceof ServerPlayer player)) return;

        Entity entity = player.level().getEntity(msg.entityId);
        if (!(entity instanceof QuestNPC npc)) return;
        if (!npc.isHired() || !npc.isOwnedBy(player)) return;
        // The NPC must be within 6 blocks of the player.
        if (npc.distanceTo(player) > 6.0) return;

        String typeId = npc.getNPCType().getId();

        // If the player has no quest data, nothing is updated or synced, but the NPC below is
        // still discarded.
        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            data.removeHiredType(typeId);
            SyncQuestDataPacket.syncToPlayer(player);
        });

        npc.discard();
    }
}
