/*
 * When used on the server, the item rolls a number of picks between the tier pool's minItems and
 * maxItems, gives each pick to the player and spends one crate. Each pick goes through
 * pickWeighted, which chooses an entry with odds in proportion to its weight. The stack size is
 * then drawn evenly between the entry's min and max. On the client, use only reports success.
 */
package com.norrovio.questborne.shop;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A loot crate bought in the shop. Using it rolls the crate_loot pool of its tier.
 */
public class CrateItem extends Item {

    public enum Tier { BRONZE, SILVER, GOLD }

    /**
     * Fixed at construction; it chooses which pool CrateLootLoader.getPool returns.
     */
    private final Tier tier;

    public CrateItem(Tier tier) {
        super(new Properties());
        this.tier = tier;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack crate = player.getItemInHand(hand);
        // Loot is rolled on the server only.
        if (level.isClientSide) return InteractionResultHolder.success(crate);

        CrateLootLoader.CrateLootPool pool = CrateLootLoader.getPool(tier);
        // No pool for this tier: the crate is kept.
        if (pool == null || pool.entries().isEmpty()) {
            player.sendSystemMessage(Component.translatable("questborne.item.crate.no_loot"));
            return InteractionResultHolder.fail(crate);
        }

        RandomSource random = level.random;
        // The range is inclusive. With min 2 and max 4, nextInt(3) gives 0 to 2, so there are 2, 3
        // or 4 picks.
        int picks = pool.minItems() + random.nextInt(pool.maxItems() - pool.minItems() + 1);
        for (int i = 0; i < picks; i++) {
            CrateLootLoader.LootEntry entry = pickWeighted(pool.entries(), random);
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.item()));
            ItemStack loot = new ItemStack(item, entry.min() + random.nextInt(entry.max() - entry.min() + 1));
            // What does not fit is dropped at the player's feet.
            if (!player.getInventory().add(loot)) {
                player.drop(loot, false);
            }
        }

        // One crate is spent per use, and only after all its loot has been handed out.
        crate.shrink(1);
        return InteractionResultHolder.consume(crate);
    }

    private static CrateLootLoader.LootEntry pickWeighted(List<CrateLootLoader.LootEntry> entries, RandomSource random) {
        // A cumulative walk. With weights 5, 3 and 2 the total is 10. Rolls 0-4 pick the first
        // entry, 5-7 the second and 8-9 the third. For example, a roll of 6 becomes 1, then -2, so
        // the second entry wins.
        int total = entries.stream().mapToInt(CrateLootLoader.LootEntry::weight).sum();
        int roll = random.nextInt(total);
        for (CrateLootLoader.LootEntry entry : entries) {
            roll -= entry.weight();
            if (roll < 0) return entry;
        }
        // Fallback for a walk that ends without roll dropping below zero.
        return entries.get(entries.size() - 1);
    }
}
