// Stand-in for Minecraft's ByteTag: one byte value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private ByteTag(byte v) { super(v); }

    /**
     * Each call makes a new tag, whereas Minecraft hands out a cached instance for every byte.
     */
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }

    public static ByteTag valueOf(boolean v) { return new ByteTag((byte) (v ? 1 : 0)); }

    @Override
    public byte getId() { return TAG_BYTE; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeByte(value.byteValue()); }
}
