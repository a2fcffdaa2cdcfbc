// Stand-in for Minecraft's LookControl: records where the mob looks and turns its head (and, standing still, its body) there.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected int lookAtCooldown;

    public LookControl(Mob mob) { this.mob = mob; }

    /**
     * Both turn limits are ignored here, so the head snaps at once, unlike Minecraft, where they
     * cap each tick's turn.
     */
    public void setLookAt(Entity entity, float maxYRot, float maxXRot) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(double x, double y, double z) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        lookAtCooldown = 2;
    }

    public void tick() {
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        if (dx == 0 && dz == 0) return;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        mob.setYHeadRot(yaw);
        mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        if (mob.getNavigation().isDone()) {
            mob.setYBodyRot(yaw);
            mob.setYRot(yaw);
        }
    }
}
