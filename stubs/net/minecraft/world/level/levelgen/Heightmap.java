// Stand-in for Minecraft's Heightmap: the height types the mod asks the chunk generator about.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    /**
     * Only two of the game's height types.
     */
    public enum Types {
        /** Any non-air block counts. */
        WORLD_SURFACE_WG(s -> !s.isAir()),
        /** Solid blocks only: fluids do not count. */
        OCEAN_FLOOR_WG(s -> !s.isAir() && s.getFluidState().isEmpty());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
