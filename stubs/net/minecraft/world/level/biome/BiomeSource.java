// Stand-in for Minecraft's BiomeSource: answers from the biomes the host set on the level.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;

public class BiomeSource {
    private final Level level;

    public BiomeSource(Level level) { this.level = level; }

    /** Quart coordinates (block coordinates >> 2). */
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        return level.getBiome(new BlockPos(x << 2, y << 2, z << 2));
    }
}
