// Stand-in for Minecraft's BoundingBox: an inclusive integer box.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

public class BoundingBox {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public int minX() { return minX; }
    public int minY() { return minY; }
    public int minZ() { return minZ; }
    public int maxX() { return maxX; }
    public int maxY() { return maxY; }
    public int maxZ() { return maxZ; }

    public boolean isInside(BlockPos pos) {
        return pos.getX() >= minX && pos.getX() <= maxX && pos.getY() >= minY && pos.getY() <= maxY
                && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }

    /** Host: the smallest box holding both. */
    public BoundingBox encapsulate(BoundingBox o) {
        // Returns a new box and leaves this one unchanged, unlike Minecraft, whose encapsulate
        // grows the box in place and returns it.
        return new BoundingBox(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    /** Host: the box as the six ints the game saves. */
    public int[] toArray() { return new int[] {minX, minY, minZ, maxX, maxY, maxZ}; }

    public static BoundingBox fromArray(int[] a) { return new BoundingBox(a[0], a[1], a[2], a[3], a[4], a[5]); }

    @Override
    public String toString() { return "(" + minX + " " + minY + " " + minZ + ") .. (" + maxX + " " + maxY + " " + maxZ + ")"; }
}
