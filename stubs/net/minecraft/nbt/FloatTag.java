// Stand-in for Minecraft's FloatTag: one float value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private FloatTag(float v) { super(v); }

    /**
     * Each call makes a new tag, whereas Minecraft reuses one instance for zero.
     */
    public static FloatTag valueOf(float v) { return new FloatTag(v); }

    @Override
    public byte getId() { return TAG_FLOAT; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeFloat(value.floatValue()); }
}
