// Stand-in for Minecraft's UUIDUtil: the UUID codec (as its string form) and stream codec (two longs).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    private UUIDUtil() {}

    /**
     * Saved as a string in this stub; Minecraft's UUIDUtil.CODEC saves four ints.
     */
    public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = new StreamCodec<>() {
        @Override public UUID decode(ByteBuf buf) { return new UUID(buf.readLong(), buf.readLong()); }
        @Override public void encode(ByteBuf buf, UUID uuid) {
            buf.writeLong(uuid.getMostSignificantBits());
            buf.writeLong(uuid.getLeastSignificantBits());
        }
    };
}
