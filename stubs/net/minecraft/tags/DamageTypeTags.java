// Stand-in for Minecraft's DamageTypeTags: the damage type tags that are checked.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    // The same interned key as the game's Registries.DAMAGE_TYPE.
    ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type"));
    TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    TagKey<DamageType> IS_FIRE = create("is_fire");

    private static TagKey<DamageType> create(String name) {
        return TagKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(name));
    }
}
