// Stand-in for Minecraft's Pose: the body poses the host uses.
package net.minecraft.world.entity;

/**
 * Minecraft has more poses.
 */
public enum Pose {
    STANDING, SLEEPING, DYING
}
