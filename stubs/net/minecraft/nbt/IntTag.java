// Stand-in for Minecraft's IntTag: one int value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private IntTag(int v) { super(v); }

    /**
     * Each call makes a new tag, whereas Minecraft caches small values.
     */
    public static IntTag valueOf(int v) { return new IntTag(v); }

    @Override
    public byte getId() { return TAG_INT; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeInt(value.intValue()); }
}
