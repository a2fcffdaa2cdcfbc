/*
 * Client-to-server request to buy one entry from an NPC's shop, carrying the NPC entity id, an
 * item index (negative values pick a crate tier) and the display name the client showed for that
 * entry. On the server, handle resolves the NPC, reads the player's quest data, and derives a cost
 * and item stack from either the crate branch or the NPC's stock. It then spends quest points,
 * gives the stack or drops it at the player's feet, plays a sound and resyncs the quest data.
 * Points are spent only after every check has passed and the stack is known to be non-empty.
 */
package com.norrovio.questborne.network;

import com.norrovio.questborne.capability.PlayerQuestData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.registry.QBItems;
import com.norrovio.questborne.registry.QBSounds;
import com.norrovio.questborne.shop.ShopItem;
import com.norrovio.questborne.shop.ShopManager;
import com.norrovio.questborne.util.QuestborneUtil;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ShopPurchasePacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ShopPurchasePacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("questborne", "shop_purchase"));
    /**
     * The encoder and decoder must handle the same fields in the same order: int NPC id, int
     * index, UTF string.
     */
    public static final StreamCodec<FriendlyByteBuf, ShopPurchasePacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(msg, buf),
            buf -> decode(buf)
    );

    private final int npcEntityId;
    private final int itemIndex; // -1 for bronze crate, -2 for silver, -3 for gold
    /**
     * Only checked on the stock branch, where a mismatch with the entry's current display name
     * cancels the purchase.
     */
    private final String expectedName;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ShopPurchasePacket(int npcEntityId, int itemIndex, String expectedName) {
        this.npcEntityId = npcEntityId;
        this.itemIndex = itemIndex;
        this.expectedName = expectedName;
    }

    public static void encode(ShopPurchasePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcEntityId);
        buf.writeInt(msg.itemIndex);
        buf.writeUtf(msg.expectedName);
    }

    public static ShopPurchasePacket decode(FriendlyByteBuf buf) {
        return new ShopPurchasePacket(buf.readInt(), buf.readInt(), buf.readUtf());
    }

    public static void handle(ShopPurchasePacket msg, IPayloadContext ctx) {
        // The handler acts only when the context player is a ServerPlayer and returns silently
        // otherwise.
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }

        // A null result ends the request with no cost and no message.
        QuestNPC npc = QuestborneUtil.findInteractableNPC(player, msg.npcEntityId);
        if (npc == null) {
            return;
        }
        NPCType type = npc.getNPCType();

        // Disabled NPCs have no shop to purchase from
        if (type.isDisabled()) return;

        // If the player has no quest data, nothing happens; every branch below either returns or
        // assigns both cost and stack.
        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            int cost;
            ItemStack stack;
            // The same tier level gates the silver and gold crates and feeds the discount on every
            // branch.
            int tierLevel = data.getReputationTierLevel(type);

            if (msg.itemIndex == -1) {
                // Bronze crate — no tier requirement
                cost = PlayerQuestData.applyShopDiscount(ShopManager.getBronzeCrateCost(), tierLevel);
                stack = new ItemStack(QBItems.BRONZE_CRATE.get());
            } else if (msg.itemIndex == -2) {
                // Silver crate — requires tier 2
                if (tierLevel < PlayerQuestData.TIER_VETERAN) return;
                cost = PlayerQuestData.applyShopDiscount(ShopManager.getSilverCrateCost(), tierLevel);
                stack = new ItemStack(QBItems.SILVER_CRATE.get());
            } else if (msg.itemIndex == -3) {
                // Gold crate — requires tier 4
                if (tierLevel < PlayerQuestData.TIER_LEGEND) return;
                cost = PlayerQuestData.applyShopDiscount(ShopManager.getGoldCrateCost(), tierLevel);
                stack = new ItemStack(QBItems.GOLD_CRATE.get());
            } else {
                // Check stock tier access
                int rep = data.getReputation(type);
                // Stock lookup uses raw reputation and the requested index; a null entry ends the
                // purchase silently.
                ShopItem item = ShopManager.getStockItem(type, rep, msg.itemIndex);
                if (item == null) return;
                // Guards against buying the wrong item when the entry at this index differs from
                // the name the client displayed, for example after a stock refresh.
                if (!item.getDisplayName().equals(msg.expectedName)) {
                    player.sendSystemMessage(Component.translatable("questborne.shop.stock_changed"));
                    return;
                }

                cost = PlayerQuestData.applyShopDiscount(item.getCost(), tierLevel);
                stack = item.createStack(player.level().registryAccess());
            }

            // Checked before spending so an unresolvable item never costs points.
            if (stack.isEmpty()) return;
            // A false result from spending leaves the player without the item and ends the
            // purchase.
            if (!data.spendQuestPoints(cost)) return;

            if (!player.getInventory().add(stack)) {
                // When the inventory cannot take the stack it is dropped, and the pickup delay is
                // cleared so the player can collect it at once.
                ItemEntity dropped = player.drop(stack, false);
                if (dropped != null) dropped.setNoPickUpDelay();
            }

            // Passing null as the player makes the sound play for every nearby player, the buyer
            // included.
            player.level().playSound(null, player.blockPosition(), QBSounds.SHOP_PURCHASE.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
            // Resyncing lets the client show the reduced point balance.
            SyncQuestDataPacket.syncToPlayer(player);
        });
    }
}
