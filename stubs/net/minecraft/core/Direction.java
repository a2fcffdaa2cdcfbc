// Stand-in for Minecraft's Direction: the six block faces with their steps and rotations.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int stepX, stepY, stepZ, data2d;

    Direction(int x, int y, int z, int data2d) { stepX = x; stepY = y; stepZ = z; this.data2d = data2d; }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }
    public float toYRot() { return (data2d & 3) * 90; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }
    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String toString() { return getName(); }
}
