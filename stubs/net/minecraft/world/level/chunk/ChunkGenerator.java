// Stand-in for Minecraft's ChunkGenerator: no terrain, it answers height, column and biome queries from the host-built level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final Level level;
    private final BiomeSource biomeSource;

    public ChunkGenerator(Level level) {
        this.level = level;
        this.biomeSource = new BiomeSource(level);
    }

    public BiomeSource getBiomeSource() { return biomeSource; }

    /** The y of the first free block above the highest block the type counts. */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        // The height accessor and random state are ignored here.
        return level.getHeight(type, x, z);
    }

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        return getBaseHeight(x, z, type, height, random) - 1;
    }

    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random) {
        int min = height.getMinBuildHeight();
        BlockState[] column = new BlockState[height.getHeight()];
        for (int i = 0; i < column.length; i++) column[i] = level.getBlockState(new BlockPos(x, min + i, z));
        return new NoiseColumn(min, column);
    }
}
