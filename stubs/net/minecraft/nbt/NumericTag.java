// Stand-in for Minecraft's NumericTag: the common base of the number tags.
package net.minecraft.nbt;

import java.util.Objects;

public abstract class NumericTag implements Tag {
    protected final Number value;

    protected NumericTag(Number value) {
        this.value = value;
    }

    public byte getAsByte() { return value.byteValue(); }
    public int getAsInt() { return value.intValue(); }
    public long getAsLong() { return value.longValue(); }
    public float getAsFloat() { return value.floatValue(); }
    public double getAsDouble() { return value.doubleValue(); }

    @Override
    public boolean equals(Object o) {
        // NaN equals NaN and 0.0 differs from -0.0, unlike Minecraft's tags.
        return o instanceof NumericTag n && n.getId() == getId() && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), value);
    }

    @Override
    public String toString() {
        return value + switch (getId()) {
            case TAG_BYTE -> "b"; case TAG_LONG -> "L";
            case TAG_FLOAT -> "f"; case TAG_DOUBLE -> "d"; default -> "";
        };
    }
}
