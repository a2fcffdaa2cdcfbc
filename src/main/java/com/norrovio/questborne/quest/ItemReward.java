/*
 * Describes an item reward by registry id and count, turning it into a stack or a display name; an
 * id absent from the item registry gives an empty stack and the raw id string as its name.
 */
package com.norrovio.questborne.quest;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemReward(ResourceLocation itemId, int count) {

    public ItemStack createStack() {
        // The registry check comes first, so an unknown id yields ItemStack.EMPTY rather than the
        // result of a failed lookup.
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(itemId);
        return new ItemStack(item, count);
    }

    public String getDisplayName() {
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
            return itemId.toString();
        }
        Item item = BuiltInRegistries.ITEM.get(itemId);
        // The name comes from a one-item stack, so the count never appears in it.
        return new ItemStack(item).getHoverName().getString();
    }
}
