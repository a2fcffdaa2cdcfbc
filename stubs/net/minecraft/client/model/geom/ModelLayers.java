// Stand-in for Minecraft's ModelLayers: the vanilla layer names the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER_SLIM =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("minecraft", "player_slim"), "main");
}
