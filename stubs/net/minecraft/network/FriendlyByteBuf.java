// Stand-in for Minecraft's FriendlyByteBuf: a ByteBuf view over a source buffer plus varints, UTF strings, NBT.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * Netty's SwappedByteBuf delegates every ByteBuf method; wrapping the source's swapped view swaps twice,
 * so reads and writes land unchanged in the source buffer (shared indices, like the real wrapper).
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends io.netty.buffer.SwappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source.order(source.order() == ByteOrder.BIG_ENDIAN ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN));
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        // Only the character count is checked, with IllegalStateException; the game also rejects
        // more than maxLength * 3 encoded bytes, and throws Netty's EncoderException.
        if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + ", max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int len = readVarInt(buf);
        if (len < 0 || len > maxLength * 3 || len > buf.readableBytes()) throw new IllegalStateException("Bad string length " + len);
        String s = buf.readCharSequence(len, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() { return readVarInt(this); }

    public FriendlyByteBuf writeUtf(String s) {
        writeUtf(this, s, 32767);
        return this;
    }

    public String readUtf() { return readUtf(this, 32767); }

    public static void writeNbt(ByteBuf buf, @Nullable CompoundTag tag) {
        // A boolean flag marks null here and reads have no size limit; the game writes the tag's
        // type byte, an end tag for null, and caps how much a read may take.
        buf.writeBoolean(tag != null);
        if (tag != null) {
            try {
                NbtIo.write(tag, new ByteBufOutputStream(buf));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Nullable
    public static CompoundTag readNbt(ByteBuf buf) {
        if (!buf.readBoolean()) return null;
        try {
            return NbtIo.read(new ByteBufInputStream(buf));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public FriendlyByteBuf writeNbt(@Nullable CompoundTag tag) {
        writeNbt(this, tag);
        return this;
    }

    @Nullable
    public CompoundTag readNbt() { return readNbt(this); }
}
