// Stand-in for Minecraft's MobCategory: spawn category of an entity type.
package net.minecraft.world.entity;

/**
 * Only MISC; Minecraft has more.
 */
public enum MobCategory {
    MISC
}
