// Stand-in for Minecraft's block state Property: a named property over a fixed list of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    @SafeVarargs
    public Property(String name, T... values) {
        this.name = name;
        this.values = List.of(values);
    }

    public String getName() { return name; }

    public List<T> getPossibleValues() { return values; }

    public String getName(T value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : String.valueOf(value);
    }

    /** The value with the given serialized name, or null. */
    public T getValue(String valueName) {
        for (T v : values) if (getName(v).equals(valueName)) return v;
        // The game returns an empty Optional instead.
        return null;
    }
}
