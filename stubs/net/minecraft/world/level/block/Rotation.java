// Stand-in for Minecraft's Rotation: structure template rotation (the host places templates unrotated).
package net.minecraft.world.level.block;

/**
 * The game also has three turned rotations.
 */
public enum Rotation { NONE }
