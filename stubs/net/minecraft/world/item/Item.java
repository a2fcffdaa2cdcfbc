// Stand-in for Minecraft's Item: properties, use in the air / on a block, item-entity hooks, names and tooltips.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Item {
    private final int maxStackSize;
    private final boolean fireResistant;
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.fireResistant = properties.fireResistant;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Always passes here; Minecraft's Item.use starts eating when the stack has food
        // properties the player can eat.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** NeoForge hook run each tick of an ItemEntity holding this item; true skips the normal tick. */
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        return false;
    }

    public void onDestroyed(ItemEntity itemEntity) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            descriptionId = "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getName(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        // The vanilla lang file is not present in the host: vanilla items get their English name from the id.
        if (id != null && id.getNamespace().equals("minecraft")) {
            StringBuilder name = new StringBuilder();
            for (String word : id.getPath().split("_")) {
                if (word.isEmpty()) continue;
                if (name.length() > 0) name.append(' ');
                name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return Component.literal(name.toString());
        }
        return Component.translatable(getDescriptionId());
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public boolean isFireResistant() {
        return fireResistant;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id != null ? id.toString() : super.toString();
    }

    public interface TooltipContext {
    }

    public static class Properties {
        int maxStackSize = 64;
        boolean fireResistant;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties fireResistant() {
            this.fireResistant = true;
            return this;
        }
    }
}
