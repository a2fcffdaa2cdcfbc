// Stand-in for Minecraft's LongTag: one long value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private LongTag(long v) { super(v); }

    /**
     * Each call makes a new tag, whereas Minecraft caches small values.
     */
    public static LongTag valueOf(long v) { return new LongTag(v); }

    @Override
    public byte getId() { return TAG_LONG; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeLong(value.longValue()); }
}
