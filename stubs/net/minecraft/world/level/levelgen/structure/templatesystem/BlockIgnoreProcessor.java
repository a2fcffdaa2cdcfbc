// Stand-in for Minecraft's BlockIgnoreProcessor: skips the listed blocks when a template is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockIgnoreProcessor extends StructureProcessor {
    public static final BlockIgnoreProcessor STRUCTURE_BLOCK = new BlockIgnoreProcessor(List.of(Blocks.STRUCTURE_BLOCK));

    private final List<Block> toIgnore;

    public BlockIgnoreProcessor(List<Block> toIgnore) { this.toIgnore = toIgnore; }

    @Override
    public BlockState process(BlockState state) {
        return toIgnore.contains(state.getBlock()) ? null : state;
    }
}
