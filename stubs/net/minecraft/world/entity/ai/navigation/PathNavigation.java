// Stand-in for Minecraft's PathNavigation: walks the mob in a straight line to its target, speed blocks per tick.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    @Nullable private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    /**
     * Always returns true and plans no path, so the mob moves straight through blocks; Minecraft's
     * moveTo returns false when no path is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean isDone() { return target == null; }
    public void stop() { target = null; }
    @Nullable public BlockPos getTargetPos() { return target == null ? null : BlockPos.containing(target.x, target.y, target.z); }

    public void tick() {
        if (target == null) return;
        double dx = target.x - mob.getX(), dy = target.y - mob.getY(), dz = target.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dx != 0 || dz != 0) {
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            mob.setYRot(yaw);
            mob.setYBodyRot(yaw);
        }
        if (dist <= speed) {
            mob.setPos(target.x, target.y, target.z);
            target = null;
        } else {
            double f = speed / dist;
            mob.setPos(mob.getX() + dx * f, mob.getY() + dy * f, mob.getZ() + dz * f);
        }
    }
}
