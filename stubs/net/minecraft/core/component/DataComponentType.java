// Stand-in for Minecraft's DataComponentType: a component kind with its save codec and network codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
    private final Codec<T> codec;
    /**
     * This stub stores the network codec but has no streamCodec() accessor to read it back, unlike
     * Minecraft's DataComponentType.
     */
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private DataComponentType(Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public static <T> Builder<T> builder() { return new Builder<>(); }

    /** The save codec, or null for a component that is not saved. */
    public Codec<T> codec() { return codec; }

    @Override public String toString() {
        var id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
        return id == null ? "<unregistered component>" : id.toString();
    }

    public static class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) { this.codec = codec; return this; }
        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }
        public DataComponentType<T> build() { return new DataComponentType<>(codec, streamCodec); }
    }
}
