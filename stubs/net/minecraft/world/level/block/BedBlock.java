// Stand-in for Minecraft's BedBlock: a block with a horizontal facing and a head/foot part.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Property;

public class BedBlock extends Block {
    public static final Property<Direction> FACING =
            new Property<>("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final Property<BedPart> PART = new Property<>("part", BedPart.HEAD, BedPart.FOOT);

    public BedBlock() {
        super(FACING, PART);
        registerDefaultState(defaultBlockState().setValue(PART, BedPart.FOOT));
    }
}
