// Stand-in for Minecraft's GoalSelector: runs goals by priority and flags (canUse, start, tick, canContinueToUse, stop).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }

    /** Stops goals that can't continue, starts usable goals whose flags are free or held by a lower priority, ticks the running ones. */
    public void tick() {
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning() && !w.getGoal().canContinueToUse()) w.stop();
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning() || !flagsFreeFor(w) || !w.getGoal().canUse()) continue;
            for (Goal.Flag flag : w.getGoal().getFlags()) {
                WrappedGoal old = lockedFlags.put(flag, w);
                if (old != null) old.stop();
            }
            w.start();
        }
        tickRunningGoals(true);
    }

    private boolean flagsFreeFor(WrappedGoal w) {
        for (Goal.Flag flag : w.getGoal().getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }

    public void tickRunningGoals(boolean tickAll) {
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning() && (tickAll || w.getGoal().requiresUpdateEveryTick())) w.getGoal().tick();
        }
    }
}
