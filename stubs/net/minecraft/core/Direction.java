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
    public int get2DDataValue() { return data2d; }
    public float toYRot() { return (data2d & 3) * 90; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }
    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }

    public static Direction fromYRot(double yRot) {
        int i = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return i == 0 ? SOUTH : i == 1 ? WEST : i == 2 ? NORTH : EAST;
    }
    public static Direction byName(String name) {
        for (Direction d : values()) if (d.getName().equals(name)) return d;
        return null;
    }

    public String getName() { return name().toLowerCase(Locale.ROOT); }
    public String getSerializedName() { return getName(); }
    @Override public String toString() { return getName(); }
}
