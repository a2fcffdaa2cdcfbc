// Stand-in for Minecraft's RegistryAccess: the built-in registries plus per-server dynamic ones (biomes, structures, enchantments).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.registries.VanillaIds;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceLocation, Registry<?>> dynamic = new LinkedHashMap<>();

    /** Host: a new set of dynamic registries, the vanilla enchantments already in. */
    public RegistryAccess() {
        Registry<Enchantment> enchantments = registryOrThrow(Registries.ENCHANTMENT);
        // Description only; Minecraft loads full enchantments from data packs.
        for (String id : VanillaIds.enchantments())
            Registry.register(enchantments, ResourceLocation.withDefaultNamespace(id),
                    new Enchantment(Component.translatable("enchantment.minecraft." + id)));
    }

    /**
     * The registry under this key: a built-in one, else this access's own dynamic one, made empty on
     * first use; whoever owns the content (the server, data pack loading) fills it.
     */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> builtIn = BuiltInRegistries.REGISTRY.get(key.location());
        if (builtIn != null) return (Registry<E>) builtIn;
        // Unknown keys get an empty registry; Minecraft throws.
        return (Registry<E>) dynamic.computeIfAbsent(key.location(), id -> new Registry<>((ResourceKey) key));
    }

    @Override
    public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.of(this.<T>registryOrThrow(key).asLookup());
    }
}
