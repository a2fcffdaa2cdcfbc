// Stand-in for Minecraft's ItemTransforms: display transforms, all identity here.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}
