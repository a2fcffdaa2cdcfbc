// Stand-in for Minecraft's StructureProcessor: changes or drops a template block as it is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.state.BlockState;

public abstract class StructureProcessor {
    /** Host: the state to place instead, or null to skip the block. */
    public abstract BlockState process(BlockState state);
}
