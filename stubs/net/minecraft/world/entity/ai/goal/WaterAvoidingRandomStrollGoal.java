// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: now and then walks to a random dry spot within 10 blocks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected int interval = 120;
    private Vec3 wanted;

    /**
     * The probability argument is ignored here; Minecraft uses it to weigh land-only spots against
     * plain random ones.
     */
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextInt(reducedTickDelay(interval)) != 0) return false;
        wanted = getPosition();
        return wanted != null;
    }

    /** A random spot up to 10 blocks away on the mob's level, not in a fluid (plain: no pathfinding). */
    @Nullable
    protected Vec3 getPosition() {
        for (int i = 0; i < 10; i++) {
            Vec3 p = mob.position().add(mob.getRandom().nextInt(21) - 10, 0, mob.getRandom().nextInt(21) - 10);
            if (mob.level().getBlockState(BlockPos.containing(p.x, p.y, p.z)).getFluidState().isEmpty()) return p;
        }
        return null;
    }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
    @Override public void start() { mob.getNavigation().moveTo(wanted.x, wanted.y, wanted.z, speedModifier); }
    @Override public void stop() { mob.getNavigation().stop(); }
}
