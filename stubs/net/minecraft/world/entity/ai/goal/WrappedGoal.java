// Stand-in for Minecraft's WrappedGoal: a goal in a selector with its priority and running state.
package net.minecraft.world.entity.ai.goal;

/**
 * Does not extend Goal here, unlike Minecraft's.
 */
public class WrappedGoal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal getGoal() { return goal; }
    public boolean isRunning() { return running; }
    public boolean canBeReplacedBy(WrappedGoal other) { return goal.isInterruptable() && other.priority < priority; }

    public void start() {
        if (!running) {
            running = true;
            goal.start();
        }
    }

    public void stop() {
        if (running) {
            running = false;
            goal.stop();
        }
    }
}
