/*
 * Stores a hired NPC in item form and turns it back into a live NPC. The HIRED_NPC data component
 * carries the type id, name, gender, skin variant, an optional owner and optional settings. The
 * createForNPC overloads build such a stack, either from raw fields or from a live QuestNPC whose
 * settings are copied in. useOn unpacks the component into a new QuestNPC next to the clicked
 * block and uses up the stack. While the stack lies on the ground it never ages out; if it drops
 * far below the world or is destroyed, releaseHireLock frees the owner's hire lock for that NPC
 * type.
 */
package com.norrovio.questborne.shop;

import com.norrovio.questborne.Questborne;
import com.norrovio.questborne.capability.HireLockReleaseData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.network.SyncQuestDataPacket;
import com.norrovio.questborne.registry.HiredNpcData;
import com.norrovio.questborne.registry.QBDataComponents;
import com.norrovio.questborne.registry.QBEntities;
import com.norrovio.questborne.registry.QBItems;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class HiredNPCItem extends Item {

    /**
     * stacksTo(1) keeps one NPC's data per stack, which matches useOn shrinking by exactly one.
     */
    public HiredNPCItem() {
        super(new Properties()
                .stacksTo(1)
                .fireResistant());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // The client only reports success; the NPC is created on the server side.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // A player is needed both for the owner check and as the fallback owner further down.
        if (context.getPlayer() == null) return InteractionResult.FAIL;
        ItemStack stack = context.getItemInHand();
        HiredNpcData data = stack.get(QBDataComponents.HIRED_NPC.get());
        if (data == null) return InteractionResult.FAIL;
        // Only the recorded owner may place the NPC. A stack with no owner can be placed by
        // anyone, and that player becomes the owner at setOwnerUUID.
        if (data.owner().isPresent() && !data.owner().get().equals(context.getPlayer().getUUID())) {
            return InteractionResult.FAIL;
        }
        // The NPC goes into the block next to the clicked face. For example, clicking the top of a
        // block at y=64 places it at y=65.
        BlockPos placePos = context.getClickedPos().relative(context.getClickedFace());

        QuestNPC npc = QBEntities.QUEST_NPC.get().create(level);
        if (npc == null) return InteractionResult.FAIL;

        // Adding 0.5 on X and Z centres the NPC in the block; Y stays at the block's floor.
        npc.setPos(placePos.getX() + 0.5, placePos.getY(), placePos.getZ() + 0.5);
        npc.setNPCType(NPCType.fromId(data.npcType()));
        npc.setNPCName(data.npcName());
        npc.setGender(data.normalisedGender());
        npc.setSkinVariant(Math.max(0, data.skinVariant())); // negative → 0
        npc.setHired(true);
        // The placement block becomes the NPC's home position.
        npc.setHomePos(placePos);
        npc.setOwnerUUID(data.owner().orElse(context.getPlayer().getUUID()));
        // Carry over the settings the NPC had when it was picked up.
        data.settings().ifPresent(settings -> {
            npc.setWanderRadius(settings.wanderRadius());
            npc.setShowName(settings.showName());
            npc.setAllowOtherPlayers(settings.allowOthers());
        });

        // The entity is added before the stack shrinks. Every earlier FAIL return leaves the stack
        // untouched.
        level.addFreshEntity(npc);
        stack.shrink(1);
        return InteractionResult.CONSUME;
    }

    public static ItemStack createForNPC(NPCType npcType, String name, String gender, int skinVariant) {
        // With no owner the component stores Optional.empty, so any player may place the result.
        return createForNPC(npcType, name, gender, skinVariant, null);
    }

    public static ItemStack createForNPC(NPCType npcType, String name, String gender, int skinVariant, UUID ownerUUID) {
        ItemStack stack = new ItemStack(QBItems.HIRED_NPC.get());
        // Settings are left absent, so useOn skips the wander-radius, name-visibility and access
        // setters for stacks built this way.
        stack.set(QBDataComponents.HIRED_NPC.get(), new HiredNpcData(
                npcType.getId(), name, gender, skinVariant, Optional.ofNullable(ownerUUID)));
        return stack;
    }

    /**
     * Package an NPC for pickup, snapshotting its current settings (wander radius,
     * name visibility, other-player access) onto the item so they survive storage.
     */
    public static ItemStack createForNPC(QuestNPC npc, @Nullable UUID ownerUUID) {
        ItemStack stack = createForNPC(npc.getNPCType(), npc.getNPCName(),
                npc.getGender(), npc.getSkinVariant(), ownerUUID);
        // The component was set just above, so it is present here. withSettings gives back a value
        // that must be stored with set for the stack to change.
        var data = stack.get(QBDataComponents.HIRED_NPC.get());
        stack.set(QBDataComponents.HIRED_NPC.get(), data.withSettings(
                npc.getWanderRadius(), npc.isShowName(), npc.allowsOtherPlayers()));
        return stack;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // This runs on each tick of the dropped item; unlimited lifetime stops the usual age-based
        // despawn.
        entity.setUnlimitedLifetime();

        if (!entity.level().isClientSide) {
            // The threshold is 60 blocks below the minimum build height, so a minimum of -64 gives
            // -124. The check runs every tick.
            int killThreshold = entity.level().getMinBuildHeight() - 60;
            if (entity.getY() < killThreshold) {
                if (entity.level() instanceof ServerLevel serverLevel) {
                    releaseHireLock(stack, serverLevel);
                    entity.discard();
                }
            }
        }

        // Returning false lets the normal item-entity update carry on.
        return false;
    }

    /**
     * Releases the hire lock when the item entity is destroyed (fire, lava, cactus and the like).
     */
    @Override
    public void onDestroyed(ItemEntity itemEntity) {
        // The lock is released only on the server, because releaseHireLock needs the server's
        // player list.
        if (itemEntity.level() instanceof ServerLevel serverLevel) {
            releaseHireLock(itemEntity.getItem(), serverLevel);
        }
        super.onDestroyed(itemEntity);
    }

    // Releases the owner's hire lock for this NPC type; if the owner is offline,
    // the release is scheduled for when they return.
    private static void releaseHireLock(ItemStack stack, ServerLevel level) {
        HiredNpcData data = stack.get(QBDataComponents.HIRED_NPC.get());
        // A stack with no owner holds no lock, so there is nothing to release.
        if (data == null || data.owner().isEmpty()) return;

        UUID owner = data.owner().get();
        String typeId = data.npcType();
        ServerPlayer player =
                level.getServer().getPlayerList().getPlayer(owner);

        // If the owner is online, their capability drops the type and is synced to their client at
        // once, then they get a message.
        if (player != null) {
            PlayerQuestDataProvider.get(player).ifPresent(cap -> {
                cap.removeHiredType(typeId);
                SyncQuestDataPacket.syncToPlayer(player);
            });
            player.sendSystemMessage(Component.translatable(
                    "questborne.ui.companion_lost", data.npcName()));
        } else {
            // If the owner is offline, the release is stored per owner and type in
            // HireLockReleaseData.
            HireLockReleaseData.get(level).schedulePendingRelease(owner, typeId);
        }

        Questborne.LOGGER.info("Hired NPC item destroyed, released '{}' hire lock for {}",
                typeId, owner);
    }

    @Override
    public Component getName(ItemStack stack) {
        // If the component is present, the name is the literal text "<name> the <type display
        // name>", for example "Ada the Smith". Without it, the translated item name is used.
        HiredNpcData data = stack.get(QBDataComponents.HIRED_NPC.get());
        if (data != null) {
            NPCType npcType = NPCType.fromId(data.npcType());
            return Component.literal(data.npcName() + " the " + npcType.getDisplayName());
        }
        return Component.translatable("item.questborne.hired_npc");
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        HiredNpcData data = stack.get(QBDataComponents.HIRED_NPC.get());
        if (data != null) {
            // The tooltip names the workstation of the stored NPC type.
            NPCType npcType = NPCType.fromId(data.npcType());

            // Show workstation
            tooltip.add(Component.translatable("questborne.item.hired_npc.tooltip.place",
                    npcType.getWorkstation().getName().getString()));
        }
        // The usage hint is added whether or not the component is present.
        tooltip.add(Component.translatable("questborne.item.hired_npc.tooltip.use"));
    }
}
