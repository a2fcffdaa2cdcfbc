// Stand-in for Minecraft's EntityRenderers: renderer providers by entity type, built on first use.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        // Minecraft builds every renderer at resource reload; this stub builds each on first
        // lookup and rebuilds it after re-registration.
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

    /** Host: "texture <id>, name shown|hidden[, body yaw N, upright|lying flat]" for the entity, or null without a renderer. */
    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String describe(Entity entity) {
        EntityRenderer<Entity> renderer = rendererFor(entity);
        if (renderer == null) return null;
        String text = "texture " + renderer.getTextureLocation(entity) + ", name " + (renderer.showsName(entity) ? "shown" : "hidden");
        if (renderer instanceof LivingEntityRenderer living) {
            // Where the model's X and Y axes end up: X gives the turn about Y, Y stays up unless laid flat.
            Matrix4f m = living.rotations((LivingEntity) entity, 0f);
            Vector3f x = m.transformDirection(new Vector3f(1, 0, 0));
            Vector3f up = m.transformDirection(new Vector3f(0, 1, 0));
            long yaw = Math.round(((180.0 - Math.toDegrees(Math.atan2(-x.z, x.x))) % 360 + 540) % 360 - 180);
            text += ", body yaw " + yaw + (Math.abs(up.y) < 0.5f ? ", lying flat" : ", upright");
        }
        return text;
    }
}
