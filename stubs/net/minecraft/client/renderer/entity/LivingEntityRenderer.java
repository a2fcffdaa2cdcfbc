// Stand-in for Minecraft's LivingEntityRenderer: model, shadow and the body rotations applied before drawing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Matrix4f;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
    }

    protected void setupRotations(T entity, PoseStack poseStack, float bob, float yBodyRot, float partialTick, float scale) {
        // Body turn only; Minecraft also rotates for death, sleep and upside-down.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yBodyRot));
    }

    /** Host: runs setupRotations on a fresh pose and gives the resulting matrix. */
    public Matrix4f rotations(T entity, float partialTick) {
        PoseStack pose = new PoseStack();
        setupRotations(entity, pose, entity.tickCount + partialTick, entity.yBodyRot, partialTick, 1.0F);
        return pose.last().pose();
    }
}
