// Stand-in for Minecraft's BlockState: a block with its property values; immutable, compared by value.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() { return block; }

    /**
     * Only the air block counts as air here, unlike Minecraft, where cave_air and void_air are air
     * too.
     */
    public boolean isAir() { return block == Blocks.AIR; }

    /**
     * Water and lava always give a source and every other block, waterlogged or not, gives empty,
     * unlike Minecraft, which reads the level and waterlogged properties.
     */
    public FluidState getFluidState() {
        return block == Blocks.WATER || block == Blocks.LAVA ? FluidState.SOURCE : FluidState.EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + this);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.getName() + " on " + this);
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    /** Host: parses "minecraft:red_bed[facing=east,part=head]" (namespace and properties optional). */
    public static BlockState parse(String text) {
        String s = text.trim();
        int bracket = s.indexOf('[');
        ResourceLocation id = ResourceLocation.parse(bracket < 0 ? s : s.substring(0, bracket));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalArgumentException("Unknown block '" + id + "'");
        BlockState state = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
        if (bracket >= 0) {
            for (String pair : s.substring(bracket + 1, s.lastIndexOf(']')).split(",")) {
                if (pair.isBlank()) continue;
                String[] kv = pair.split("=", 2);
                state = state.with(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
            }
        }
        return state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private BlockState with(String name, String valueName) {
        for (Property p : values.keySet()) {
            if (!p.getName().equals(name)) continue;
            Comparable v = p.getValue(valueName);
            if (v == null) throw new IllegalArgumentException("Bad value '" + valueName + "' for " + name);
            return setValue(p, v);
        }
        throw new IllegalArgumentException("Block " + BuiltInRegistries.BLOCK.getKey(block) + " has no property '" + name + "'");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        if (values.isEmpty()) return id;
        StringJoiner j = new StringJoiner(",", "[", "]");
        values.forEach((p, v) -> j.add(p.getName() + "=" + ((Property) p).getName(v)));
        return id + j;
    }

    @Override
    public boolean equals(Object o) {
        // States are equal here by block and values, whereas Minecraft keeps one shared instance
        // per state and compares by identity.
        return o instanceof BlockState other && other.block == block && other.values.equals(values);
    }

    @Override
    public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }
}
