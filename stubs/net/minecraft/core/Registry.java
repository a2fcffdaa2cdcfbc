// Stand-in for Minecraft's Registry: entries keyed by ResourceLocation in insertion order, with holders and tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();

    // Host-internal: a new empty registry (BuiltInRegistries and RegistryAccess make them).
    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * No freeze check: Minecraft refuses registration once a registry is frozen, but this stub
     * always accepts it.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerHolder(id, value);
        return value;
    }

    // Host-internal: adds the entry; the same id again replaces the value and keeps its holder.
    public Holder.Reference<T> registerHolder(ResourceLocation id, T value) {
        // Registering an id twice swaps the value into the existing holder here; Minecraft's
        // registry rejects a duplicate key.
        Holder.Reference<T> ref = byLocation.get(id);
        if (ref != null) {
            byValue.remove(ref.value());
            ref.bindValue(value);
        } else {
            ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
            byLocation.put(id, ref);
            byId.add(ref);
        }
        byValue.put(value, ref);
        return ref;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = byLocation.get(id);
        return ref == null ? null : ref.value();
    }
    public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }

    public ResourceLocation getKey(T value) {
        // Unknown values give null; Minecraft's defaulted registries, such as the item registry,
        // give their default key instead.
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byId) out.add(Map.entry(ref.key(), ref.value()));
        return out;
    }
    @Override public Iterator<T> iterator() { return byId.stream().map(Holder.Reference::value).iterator(); }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byLocation.get(id)); }
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return getHolder(key.location()); }
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    // Host-internal (tag loading): every entry gets exactly the tags naming it here.
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> tags) {
        Map<Holder<T>, List<TagKey<T>>> perHolder = new HashMap<>();
        tags.forEach((tag, holders) -> holders.forEach(h -> perHolder.computeIfAbsent(h, k -> new ArrayList<>()).add(tag)));
        for (Holder.Reference<T> ref : byId) ref.bindTags(perHolder.getOrDefault(ref, List.of()));
    }

    public HolderLookup.RegistryLookup<T> asLookup() {
        Registry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return self.getHolder(k); }
        };
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
