/*
 * Lets a player hire a camp NPC in exchange for a hired-NPC item. The client sends the entity id.
 * On the server, handle checks distance, hire state, type availability and the player's
 * reputation, then gives the item and records the hire. It also schedules a new NPC of the same
 * type at the hired NPC's home, so the camp fills again.
 */
package com.norrovio.questborne.network;

import com.norrovio.questborne.Questborne;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.NPCRespawnData;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.shop.HiredNPCItem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: hire the given NPC.
 */
public class HireNPCPacket implements CustomPacketPayload {

    public static final Type<HireNPCPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("questborne", "hire_npc"));

    public static final StreamCodec<FriendlyByteBuf, HireNPCPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(msg, buf), HireNPCPacket::decode);

    private final int entityId;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public HireNPCPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(HireNPCPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
    }

    public static HireNPCPacket decode(FriendlyByteBuf buf) {
        return new HireNPCPacket(buf.readInt());
    }

    public static void handle(HireNPCPacket msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;

        Entity entity = player.level().getEntity(msg.entityId);
        if (!(entity instanceof QuestNPC npc)) return;
        // Every check runs before anything changes, so a failed check leaves both the NPC and the
        // player data untouched.
        if (npc.distanceTo(player) > 6.0) return;
        if (npc.isHired()) return;
        if (npc.getNPCType().isDisabled()) return;

        String typeId = npc.getNPCType().getId();

        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            // A player can hire only one NPC of each type.
            if (data.hasHiredType(typeId)) return;

            // Player must have this NPC type at hire-level reputation
            int tier = data.getReputationTierLevel(npc.getNPCType());
            if (tier < QuestborneConfig.HIRE_TIER.get()) return;

            // Give hired NPC item
            ItemStack hiredItem = HiredNPCItem.createForNPC(npc, player.getUUID());
            // If the inventory is full, add fails and nothing else happens: no hire is recorded
            // and the NPC stays.
            if (player.getInventory().add(hiredItem)) {
                data.addHiredType(typeId);

                npc.setHired(true);
                npc.setOwnerUUID(player.getUUID());

                // Schedule a replacement NPC at the camp home position
                if (npc.getHomePos() != null) {
                    if (player.level() instanceof ServerLevel serverLevel) {
                        NPCType type = npc.getNPCType();
                        long newSeed = serverLevel.getRandom().nextLong();
                        // One random long feeds gender, variant and name from different parts;
                        // seed 10 with 3 variants gives male because 10 is even, variant 10/2 = 5
                        // mod 3 = 2, and name seed 10 >>> 2 = 2.
                        boolean male = Math.abs(newSeed) % 2 == 0;
                        int variant = (int) (Math.abs(newSeed / 2) % Math.max(1, type.getSkinVariants()));
                        String newName = type.getRandomName(newSeed >>> 2, male);
                        // The replacement is due NPC_RESPAWN_TICKS game ticks after the hire.
                        long respawnTime = serverLevel.getGameTime() + QuestborneConfig.NPC_RESPAWN_TICKS.get();
                        NPCRespawnData.get(serverLevel).scheduleRespawn(
                                type, newName, male ? "male" : "female", variant,
                                npc.getHomePos(), respawnTime);
                        Questborne.LOGGER.info("NPC '{}' hired, camp replacement '{}' scheduled at tick {}",
                                npc.getNPCName(), newName, respawnTime);
                    }
                }

                // The original entity is removed only after the item was created from it and
                // placed in the inventory.
                npc.discard();
                // The sync runs after the hired type was added, so the client sees the new hire.
                SyncQuestDataPacket.syncToPlayer(player);
            }
        });
    }
}
