// Stand-in for Minecraft's EntityRenderer: texture and name-tag choice for an entity (nothing is drawn).
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    protected boolean shouldShowName(T entity) {
        return entity.isCustomNameVisible() && entity.hasCustomName();
    }

    /** Host: whether the name tag would be drawn. */
    public boolean showsName(T entity) {
        return shouldShowName(entity);
    }
}
