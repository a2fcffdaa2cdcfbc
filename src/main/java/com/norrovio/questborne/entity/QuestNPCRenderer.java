/*
 * Draws quest NPCs with the slim player model and picks each NPC's skin every frame.
 * getTextureLocation builds a cache key from the NPC type, gender and wrapped skin variant. On
 * first use of a key it fills one of two static maps through resolveTexture, which probes the
 * resource manager and steps down through fallback paths built by texturePath. In setupRotations,
 * sleeping NPCs are laid flat and use a closed-eye texture, which awake NPCs also show briefly as
 * a blink.
 */
package com.norrovio.questborne.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Pose;

public class QuestNPCRenderer extends LivingEntityRenderer<QuestNPC, PlayerModel<QuestNPC>> {

    /** Cached texture lookups so we don't re-probe resources every frame. */
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();
    private static final Map<String, ResourceLocation> CLOSED_EYES_TEXTURES = new HashMap<>();

    public QuestNPCRenderer(EntityRendererProvider.Context context) {
        // The boolean asks PlayerModel for slim arms to match the PLAYER_SLIM layer, and 0.5F is
        // the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true), 0.5F);
    }

    @Override
    protected void setupRotations(QuestNPC entity, PoseStack poseStack, float bob, float yBodyRot, float partialTick, float scale) {
        // Sleeping skips the parent rotations entirely: the body is turned by 180 minus its body
        // yaw, then tipped 90 degrees about X so the model lies flat instead of standing.
        if (entity.getPose() == Pose.SLEEPING) {
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yBodyRot));
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        } else {
            super.setupRotations(entity, poseStack, bob, yBodyRot, partialTick, scale);
        }
    }

    @Override
    protected boolean shouldShowName(QuestNPC entity) {
        // The NPC's own flag can only hide a name, because the parent's visibility checks still
        // apply when it is set.
        return entity.isShowName() && super.shouldShowName(entity);
    }

    @Override
    public ResourceLocation getTextureLocation(QuestNPC entity) {
        NPCType type = entity.getNPCType();
        // Anything other than exactly "male", including null, is treated as "female".
        String gender = "male".equals(entity.getGender()) ? "male" : "female";
        // floorMod keeps the index in range even for negative stored values, and max(1, ...)
        // avoids a divide by zero when a type declares no variants; with 3 variants a stored -1
        // becomes 2 and a stored 7 becomes 1.
        int variant = Math.floorMod(entity.getSkinVariant(), Math.max(1, type.getSkinVariants()));

        // The key leaves out the eye state because open and closed lookups go to separate maps.
        String key = type.getTextureNamespace() + "/" + type.getId() + "_" + gender + "_" + variant;

        // Awake NPCs blink for 3 ticks in every 60, and the id times 37 shifts each NPC's phase so
        // they do not blink together; id 1, for example, closes its eyes when tickCount modulo 60
        // is 23, 24 or 25.
        boolean closedEyes = entity.getPose() == Pose.SLEEPING
                || (entity.tickCount + entity.getId() * 37) % 60 < 3;

        if (closedEyes) {
            return CLOSED_EYES_TEXTURES.computeIfAbsent(key, k -> resolveTexture(type, gender, variant, true));
        }
        return TEXTURES.computeIfAbsent(key, k -> resolveTexture(type, gender, variant, false));
    }

    /** Resolves the best texture that actually exists, stepping down to simpler fallbacks. */
    private static ResourceLocation resolveTexture(NPCType type, String gender, int variant, boolean sleep) {
        // 1. exact match, e.g. npc_guard_male_0_sleep.png
        ResourceLocation exact = texturePath(type.getTextureNamespace(), type.getId(), gender, variant, sleep);
        // Each probe is one resource manager lookup, and this method runs only on a cache miss.
        if (textureExists(exact)) {
            return exact;
        }
        // 2. requested sleep variant missing -> exact open-eye variant
        if (sleep) {
            ResourceLocation openEyes = texturePath(type.getTextureNamespace(), type.getId(), gender, variant, false);
            if (textureExists(openEyes)) {
                return openEyes;
            }
        }
        // 3. requested variant missing -> variant 0 of the same type
        ResourceLocation variantZero = texturePath(type.getTextureNamespace(), type.getId(), gender, 0, false);
        if (textureExists(variantZero)) {
            return variantZero;
        }
        // 4. fall back to the default hunter texture
        return texturePath("questborne", "hunter", gender, 0, false);
    }

    private static ResourceLocation texturePath(String namespace, String typeId, String gender, int variant, boolean sleep) {
        // For type hunter, gender male, variant 2 and sleeping, this gives
        // textures/entity/npc_hunter_male_2_sleep.png in the type's namespace.
        return ResourceLocation.fromNamespaceAndPath(namespace,
                "textures/entity/npc_" + typeId + "_" + gender + "_" + variant + (sleep ? "_sleep" : "") + ".png");
    }

    private static boolean textureExists(ResourceLocation texture) {
        // Reads from the client's resource manager; an empty Optional means there is no file at
        // that path.
        return Minecraft.getInstance().getResourceManager().getResource(texture).isPresent();
    }

}
