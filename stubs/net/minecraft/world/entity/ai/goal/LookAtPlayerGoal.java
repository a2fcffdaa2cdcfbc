// Stand-in for Minecraft's LookAtPlayerGoal: now and then looks at the nearest entity of a class for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    @Nullable protected Entity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextFloat() >= 0.02F) return false;
        List<? extends LivingEntity> found = mob.level().getEntitiesOfClass(lookAtType,
            mob.getBoundingBox().inflate(lookDistance, 3.0, lookDistance), e -> e != mob && e.isAlive());
        // Unlike Minecraft, which looks at the mob's attack target when it has one, this stub
        // always picks the nearest live entity of lookAtType.
        lookAt = null;
        double best = (double) lookDistance * lookDistance;
        for (LivingEntity e : found) {
            double d = mob.distanceToSqr(e);
            if (d <= best) {
                best = d;
                lookAt = e;
            }
        }
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt != null && lookAt.isAlive() && lookTime > 0
            && mob.distanceToSqr(lookAt) <= (double) lookDistance * lookDistance;
    }

    @Override public void start() { lookTime = adjustedTickDelay(40 + mob.getRandom().nextInt(40)); }
    @Override public void stop() { lookAt = null; }
    @Override public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        if (lookAt != null && lookAt.isAlive()) mob.getLookControl().setLookAt(lookAt.getX(), lookAt.getEyeY(), lookAt.getZ());
        lookTime--;
    }
}
