// Stand-in for Minecraft's Goal: one AI behaviour with the control flags it claims.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();
    public boolean canContinueToUse() { return canUse(); }
    public boolean isInterruptable() { return true; }
    public void start() {}
    public void stop() {}
    public void tick() {}
    public boolean requiresUpdateEveryTick() { return false; }

    public void setFlags(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }
    public EnumSet<Flag> getFlags() { return flags; }

    protected int adjustedTickDelay(int ticks) { return requiresUpdateEveryTick() ? ticks : reducedTickDelay(ticks); }
    // Goals without every-tick updates run every other tick, so delays are halved.
    protected static int reducedTickDelay(int ticks) { return (ticks + 1) / 2; }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
