// Stand-in for NeoForge's DeferredHolder: a registry entry by id, resolved once its registry has filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private Registry<R> registry;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    /** Host: called by DeferredRegister once the entry is in the registry. */
    void bind(Registry<R> registry) {
        this.registry = registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        R value = registry == null ? null : registry.get(key.location());
        // NeoForge throws NullPointerException for an unbound holder; this stub throws
        // IllegalStateException.
        if (value == null) throw new IllegalStateException("Registry entry not present: " + key.location());
        return (T) value;
    }

    public ResourceLocation getId() {
        return key.location();
    }
}
