// Stand-in for Minecraft's BakedQuad: a model face; the plain models have none.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
