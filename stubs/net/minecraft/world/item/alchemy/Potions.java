// Stand-in for Minecraft's Potions: registers every vanilla potion id into BuiltInRegistries.POTION.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.VanillaIds;
import net.minecraft.resources.ResourceLocation;

public class Potions {
    static {
        for (String id : VanillaIds.potions()) {
            Registry.register(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(id), new Potion(id));
        }
    }
}
