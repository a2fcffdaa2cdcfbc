// Stand-in for Minecraft's WorldGenLevel: what structure pieces place blocks into.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
