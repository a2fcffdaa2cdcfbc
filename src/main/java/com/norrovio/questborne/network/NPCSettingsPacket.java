/*
 * Carries a client's edits to a hired quest NPC's settings to the server and applies them there:
 * wander radius, name display, the allow-other-players flag and skin variant. The codec pairs
 * encode and decode so the five fields cross the wire in one fixed order. handle runs for the
 * sending server player and drops the packet unless the entity is a hired QuestNPC owned by the
 * sender and close by. It then clamps the radius and skin index to values the NPC supports.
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

public class NPCSettingsPacket implements CustomPacketPayload {

    public static final Type<NPCSettingsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("questborne", "npc_settings"));

    public static final StreamCodec<FriendlyByteBuf, NPCSettingsPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> encode(msg, buf),
                    buf -> decode(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private final int entityId;
    private final int wanderRadius;
    private final boolean showName;
    private final boolean allowOthers;
    private final int skinVariant;

    public NPCSettingsPacket(int entityId, int wanderRadius, boolean showName, boolean allowOthers, int skinVariant) {
        this.entityId = entityId;
        this.wanderRadius = wanderRadius;
        this.showName = showName;
        this.allowOthers = allowOthers;
        this.skinVariant = skinVariant;
    }

    /**
     * Write order must match the read order in decode: int entity id, int radius, two booleans,
     * int skin.
     */
    public static void encode(NPCSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeInt(msg.wanderRadius);
        buf.writeBoolean(msg.showName);
        buf.writeBoolean(msg.allowOthers);
        buf.writeInt(msg.skinVariant);
    }

    public static NPCSettingsPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads consume the buffer in
        // the order encode wrote it.
        return new NPCSettingsPacket(buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readInt());
    }

    public static void handle(NPCSettingsPacket msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        Entity entity = player.level().getEntity(msg.entityId);
        if (!(entity instanceof QuestNPC npc)) return;
        // Re-validate server-side — prevents range/ownership bypass via crafted packet
        if (!npc.isHired() || npc.distanceTo(player) > 6) return;
        if (!npc.isOwnedBy(player)) return; // only the owner can change NPC settings

        // Snap wanderRadius to the nearest discrete preset
        int snapped = QuestNPC.WANDER_PRESETS[0];
        int bestDiff = Integer.MAX_VALUE;
        for (int p : QuestNPC.WANDER_PRESETS) {
            int diff = Math.abs(p - msg.wanderRadius);
            if (diff < bestDiff) { bestDiff = diff; snapped = p; }
        }
        npc.setWanderRadius(snapped);
        npc.setShowName(msg.showName);
        npc.setAllowOtherPlayers(msg.allowOthers);
        // Math.max keeps floorMod from dividing by zero when a type reports no variants, and
        // floorMod keeps the result in 0..n-1 even for negatives, e.g. with 4 variants -1 becomes
        // 3 and 9 becomes 1.
        int safeVariants = Math.max(1, npc.getNPCType().getSkinVariants());
        npc.setSkinVariant(Math.floorMod(msg.skinVariant, safeVariants));
    }
}
