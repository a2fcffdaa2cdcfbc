// Stand-in for Minecraft's DoubleTag: one double value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private DoubleTag(double v) { super(v); }

    /**
     * Each call makes a new tag, whereas Minecraft reuses one instance for zero.
     */
    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }

    @Override
    public byte getId() { return TAG_DOUBLE; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeDouble(value.doubleValue()); }
}
