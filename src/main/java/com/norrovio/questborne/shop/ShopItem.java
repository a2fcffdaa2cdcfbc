/*
 * Describes one entry of an NPC shop pool: item id, count, cost, optional display name,
 * enchantments, potion and a minimum reputation. getDisplayName picks a label for the entry, and
 * createStack turns it into a real ItemStack. createStack looks up items and potions in the
 * built-in registries and enchantments through the given registry lookup. Enchantments or potions
 * that can't be resolved are logged and left off, and the stack is still returned.
 */
package com.norrovio.questborne.shop;

import com.norrovio.questborne.Questborne;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class ShopItem {

    private final ResourceLocation itemId;
    private final int count;
    private final int cost;
    /**
     * An empty string means the label comes from the item itself in getDisplayName.
     */
    private final String displayName;
    private final List<EnchantmentEntry> enchantments;
    /**
     * A potion id as raw text; an empty string means no potion.
     */
    private final String potion;
    /**
     * Players whose reputation is below this value never see the entry in ShopManager's daily
     * stock.
     */
    private final int reputationRequired;

    public ShopItem(ResourceLocation itemId, int count, int cost, String displayName) {
        // The shortest form has no enchantments, no potion and a reputation requirement of 0.
        this(itemId, count, cost, displayName, List.of(), "", 0);
    }

    public ShopItem(ResourceLocation itemId, int count, int cost, String displayName,
                    List<EnchantmentEntry> enchantments, String potion) {
        this(itemId, count, cost, displayName, enchantments, potion, 0);
    }

    public ShopItem(ResourceLocation itemId, int count, int cost, String displayName,
                    List<EnchantmentEntry> enchantments, String potion, int reputationRequired) {
        this.itemId = itemId;
        this.count = count;
        this.cost = cost;
        this.displayName = displayName;
        this.enchantments = enchantments;
        this.potion = potion;
        this.reputationRequired = reputationRequired;
    }

    public ResourceLocation getItemId() {
        return itemId;
    }

    public int getCount() {
        return count;
    }

    public int getCost() {
        return cost;
    }

    public int getReputationRequired() {
        return reputationRequired;
    }

    /**
     * The label is chosen in order: the explicit name, then the registered item's hover name, then
     * the raw id. The suffix is added only above one, so a count of 16 gives "Arrow x16" while a
     * count of 1 gives just "Arrow".
     */
    public String getDisplayName() {
        String name;
        if (!displayName.isEmpty()) {
            name = displayName;
        } else if (BuiltInRegistries.ITEM.containsKey(itemId)) {
            name = new ItemStack(BuiltInRegistries.ITEM.get(itemId)).getHoverName().getString();
        } else {
            name = itemId.toString();
        }
        if (count > 1) {
            return name + " x" + count;
        }
        return name;
    }

    public ItemStack createStack(HolderLookup.Provider registries) {
        // An unknown item gives ItemStack.EMPTY rather than throwing, so callers should check
        // isEmpty.
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
            return ItemStack.EMPTY;
        }

        Item item = BuiltInRegistries.ITEM.get(itemId);
        // The count is passed to the stack as configured; no clamp is applied here.
        ItemStack stack = new ItemStack(item, count);

        if (!enchantments.isEmpty()) {
            // Enchantments come from a registry reached through the given provider, and it is
            // fetched only when at least one entry exists.
            var enchantReg = registries.lookupOrThrow(Registries.ENCHANTMENT);
            ItemEnchantments.Mutable builder = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
            for (EnchantmentEntry entry : enchantments) {
                // tryParse, not parse — the ids come from JSON, so a malformed one
                // is dropped with a warning instead of throwing.
                ResourceLocation enchantId = ResourceLocation.tryParse(entry.id());
                if (enchantId == null) {
                    Questborne.LOGGER.warn("Shop item '{}' names malformed enchantment '{}'", itemId, entry.id());
                    continue;
                }
                var enchHolder = enchantReg.get(ResourceKey.create(Registries.ENCHANTMENT, enchantId));
                if (enchHolder.isPresent()) {
                    builder.set(enchHolder.get(), entry.level());
                } else {
                    Questborne.LOGGER.warn("Shop item '{}' names enchantment '{}' which does not exist", itemId, enchantId);
                }
            }
            // Enchanted books store their enchantments in STORED_ENCHANTMENTS;
            // everything else uses the item's own ENCHANTMENTS.
            boolean isBook = itemId.equals(ResourceLocation.fromNamespaceAndPath("minecraft", "enchanted_book"));
            // If every entry was dropped, the builder is empty and an empty enchantment component
            // is still set.
            stack.set(isBook ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, builder.toImmutable());
        }

        if (!potion.isEmpty()) {
            // tryParse — the id comes from JSON, not code (see the enchantment loop above).
            ResourceLocation potionId = ResourceLocation.tryParse(potion);
            // A malformed id becomes an empty Optional, so it takes the same warning path as an
            // unknown potion.
            Optional<Holder.Reference<Potion>> potionHolder = potionId == null
                    ? Optional.empty()
                    : BuiltInRegistries.POTION.getHolder(ResourceKey.create(Registries.POTION, potionId));
            if (potionHolder.isPresent()) {
                stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potionHolder.get()));
            } else {
                // The raw potion text is logged, so malformed ids show up exactly as written in
                // the JSON.
                Questborne.LOGGER.warn("Shop item '{}' names potion '{}' which does not exist", itemId, potion);
            }
        }

        return stack;
    }

    /**
     * The id is kept as text from the JSON and is parsed only in createStack.
     */
    public record EnchantmentEntry(String id, int level) {}
}
