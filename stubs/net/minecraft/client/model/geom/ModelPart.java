// Stand-in for Minecraft's ModelPart: a baked layer; no geometry is kept.
package net.minecraft.client.model.geom;

public record ModelPart(ModelLayerLocation layer) {
}
