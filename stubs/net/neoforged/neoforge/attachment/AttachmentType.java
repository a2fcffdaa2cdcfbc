// Stand-in for NeoForge's AttachmentType: default value, NBT serialization and copy-on-death flag.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final boolean serializable;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializable = builder.serializable;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <S extends INBTSerializable<?>> Builder<S> serializable(Supplier<S> defaultValueSupplier) {
        Builder<S> builder = new Builder<>(defaultValueSupplier);
        builder.serializable = true;
        return builder;
    }

    // ---- host side: used by the attachment holders (players, entities) ----

    public T createDefault() {
        return defaultValue.get();
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    /** The value's NBT form, or null when this type is not serializable. */
    public Tag write(T value, HolderLookup.Provider provider) {
        return serializable ? ((INBTSerializable<?>) value).serializeNBT(provider) : null;
    }

    /** A fresh default value loaded from the tag. */
    @SuppressWarnings("unchecked")
    public T read(Tag tag, HolderLookup.Provider provider) {
        T value = createDefault();
        ((INBTSerializable<Tag>) value).deserializeNBT(provider, tag);
        return value;
    }

    /** The copy a respawned player receives: written and read back, as the game copies it. */
    public T copy(T value, HolderLookup.Provider provider) {
        return serializable ? read(write(value, provider), provider) : value;
    }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private boolean serializable;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
