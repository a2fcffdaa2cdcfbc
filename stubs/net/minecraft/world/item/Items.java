// Stand-in for Minecraft's Items: the vanilla items the mod names, plus every vanilla item id, in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.VanillaIds;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item NAME_TAG = new Item(new Item.Properties());
    public static final Item IRON_SWORD = new Item(new Item.Properties().stacksTo(1));
    public static final Item IRON_PICKAXE = new Item(new Item.Properties().stacksTo(1));
    public static final Item CRAFTING_TABLE = new Item(new Item.Properties());
    public static final Item COMPASS = new Item(new Item.Properties());
    public static final Item EMERALD = new Item(new Item.Properties());
    public static final Item PAPER = new Item(new Item.Properties());

    static {
        Map<String, Item> named = Map.of("air", AIR, "name_tag", NAME_TAG, "iron_sword", IRON_SWORD,
                "iron_pickaxe", IRON_PICKAXE, "crafting_table", CRAFTING_TABLE, "compass", COMPASS,
                "emerald", EMERALD, "paper", PAPER);
        named.forEach((id, item) -> Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item));
        for (String id : VanillaIds.items()) {
            if (!named.containsKey(id)) {
                Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id),
                        new Item(new Item.Properties().stacksTo(vanillaStackSize(id))));
            }
        }
    }

    // The usual vanilla stack sizes: tools, armor and the like stack to 1, pearls and signs to 16.
    private static int vanillaStackSize(String id) {
        if (id.matches(".*_(sword|shovel|pickaxe|axe|hoe|helmet|chestplate|leggings|boots|bucket|boat|raft|horse_armor)"
                + "|.*potion|bow|crossbow|trident|shield|elytra|fishing_rod|shears|flint_and_steel|saddle"
                + "|totem_of_undying|enchanted_book|writable_book|written_book|.*_bed|mace|brush")) return 1;
        if (id.matches("ender_pearl|snowball|egg|bucket|honey_bottle|armor_stand|.*_sign|.*_banner")) return 16;
        return 64;
    }
}
