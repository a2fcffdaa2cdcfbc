// Stand-in for Minecraft's Holder: a registry entry (key, value, tags) or a bare value.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    Optional<ResourceKey<T>> unwrapKey();
    boolean is(TagKey<T> tag);

    /** A holder of a value that is in no registry (no key, no tags). */
    static <T> Holder<T> direct(T value) { return new Reference<>(null, value); }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        private Set<TagKey<T>> tags = Set.of();

        // Host-internal: registries create these.
        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        // Host-internal: replaces the value (re-registration) and the tag set (tag loading).
        public void bindValue(T value) { this.value = value; }
        public void bindTags(Collection<TagKey<T>> tags) { this.tags = new HashSet<>(tags); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
