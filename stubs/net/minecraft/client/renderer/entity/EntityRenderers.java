// Stand-in for Minecraft's EntityRenderers: renderer providers by entity type, built on first use.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    /** Host: the renderer for this entity's type, or null when none was registered. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityRenderer<T> rendererFor(T entity) {
        EntityRendererProvider<?> provider = PROVIDERS.get(entity.getType());
        if (provider == null) return null;
        return (EntityRenderer<T>) RENDERERS.computeIfAbsent(entity.getType(),
                t -> provider.create(new EntityRendererProvider.Context()));
    }

    /** Host: "texture <id>, name shown|hidden[, rotations y=.. x=..]" for the entity, or null without a renderer. */
    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String describe(Entity entity) {
        EntityRenderer<Entity> renderer = rendererFor(entity);
        if (renderer == null) return null;
        String text = "texture " + renderer.getTextureLocation(entity) + ", name " + (renderer.showsName(entity) ? "shown" : "hidden");
        if (renderer instanceof LivingEntityRenderer living) {
            org.joml.Vector3f r = living.rotations((net.minecraft.world.entity.LivingEntity) entity, 0f);
            text += String.format(", rotations y=%.0f x=%.0f", r.y, r.x);
        }
        return text;
    }
}
