/*
 * Registers the three crate tiers and the hired NPC item, plus a creative tab that shows the
 * crates. Items and the tab live in two separate deferred registers, and register must attach both
 * to the mod event bus before any holder's get() is called.
 */
package com.norrovio.questborne.registry;

import com.norrovio.questborne.shop.CrateItem;
import com.norrovio.questborne.shop.HiredNPCItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class QBItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("questborne");

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "questborne");

    /**
     * Each crate is the same CrateItem class told apart only by its Tier, which CrateLootLoader
     * later maps to a loot pool by name.
     */
    public static final DeferredHolder<Item, Item> BRONZE_CRATE =
            ITEMS.register("bronze_crate", () -> new CrateItem(CrateItem.Tier.BRONZE));

    public static final DeferredHolder<Item, Item> SILVER_CRATE =
            ITEMS.register("silver_crate", () -> new CrateItem(CrateItem.Tier.SILVER));

    public static final DeferredHolder<Item, Item> GOLD_CRATE =
            ITEMS.register("gold_crate", () -> new CrateItem(CrateItem.Tier.GOLD));

    public static final DeferredHolder<Item, Item> HIRED_NPC =
            ITEMS.register("hired_npc", HiredNPCItem::new);

    /**
     * The icon and display list call get() lazily, after registration has run; only the three
     * crates are listed, so hired_npc stacks do not appear in the tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> QUESTBORNE_TAB =
            CREATIVE_TABS.register("questborne_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.questborne"))
                    .icon(() -> new ItemStack(BRONZE_CRATE.get()))
                    .displayItems((params, output) -> {
                        output.accept(BRONZE_CRATE.get());
                        output.accept(SILVER_CRATE.get());
                        output.accept(GOLD_CRATE.get());
                    })
                    .build());

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
        CREATIVE_TABS.register(eventBus);
    }
}
