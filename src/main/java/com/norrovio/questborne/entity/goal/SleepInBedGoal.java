package com.norrovio.questborne.entity.goal;

import com.norrovio.questborne.entity.QuestNPC;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;

/**
 * NPCs sleep lying flat in their bed at night.
 * Uses the SLEEPING pose.
 */
public class SleepInBedGoal extends Goal {

    /**
     * Walks a QuestNPC to its bed at night and pins it there lying down until woken, day, or bed
     * loss.
     */
    private final QuestNPC npc;
    private BlockPos targetBed;
    private int sleepTimer;
    private boolean sleeping;
    private float bedRotation;
    private double bedCenterX;
    private double bedCenterZ;
    private double bedY;
    // Wake handling: forceWake ends the sleep when signalled, and a cooldown
    // stops an immediate re-sleep afterwards.
    private boolean forceWake;
    /**
     * Game tick before which canUse refuses; set by wakeUp.
     */
    private long wakeCooldownUntil;

    public SleepInBedGoal(QuestNPC npc) {
        this.npc = npc;
        // Claims movement, look and jump so no other goal turns or moves the sleeping body.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        if (npc.isTalking()) return false;
        if (!npc.hasBed()) return false;
        // After being woken the NPC waits a moment before heading back to bed.
        if (npc.level().getGameTime() < wakeCooldownUntil) return false;

        Level level = npc.level();
        // Day time wraps every 24000 ticks; 12542 to 23460 is the night window used by both canUse
        // and canContinueToUse.
        long dayTime = level.getDayTime() % 24000L;
        // Sleep from dusk through dawn
        return dayTime >= 12542L && dayTime <= 23460L;
    }

    @Override
    public boolean canContinueToUse() {
        // Stop when woken, talking, or outside night hours.
        if (forceWake || npc.isTalking()) return false;
        Level level = npc.level();
        long dayTime = level.getDayTime() % 24000L;
        if (dayTime < 12542L || dayTime > 23460L) return false;
        // Keep sleeping as long as the bed still exists — only a removed bed forces a wake.
        if (sleeping && targetBed != null) {
            // Once lying down, only the bed block's presence matters, not whether the NPC still
            // records a bed.
            return level.getBlockState(targetBed).getBlock() instanceof BedBlock;
        }
        return npc.hasBed();
    }

    @Override
    public void start() {
        targetBed = npc.getBedPos();
        sleeping = false;
        sleepTimer = 0;
        // Clears a wake signal left over from a previous run so the new sleep isn't cut short at
        // once.
        forceWake = false;
    }

    @Override
    public void tick() {
        if (targetBed == null) return;

        if (!sleeping) {
            double distSq = npc.distanceToSqr(Vec3.atCenterOf(targetBed));
            // Squared distance: 4.0 means within 2 blocks of the bed cell's centre.
            if (distSq > 4.0) {
                npc.getNavigation().moveTo(targetBed.getX() + 0.5, targetBed.getY(), targetBed.getZ() + 0.5, 0.8);
            } else {
                BlockState bedState = npc.level().getBlockState(targetBed);
                if (!(bedState.getBlock() instanceof BedBlock)) {
                    // Bed gone on arrival: flags a wake so canContinueToUse ends the goal.
                    forceWake = true;
                    return;
                }

                npc.getNavigation().stop();
                npc.setPose(Pose.SLEEPING);
                Direction facing = bedState.getValue(BedBlock.FACING);
                // Yaw opposite to the bed's facing, as the renderer's sleep rotation expects.
                bedRotation = facing.getOpposite().toYRot();

                BlockPos footPos = targetBed;
                if (bedState.getValue(BedBlock.PART) == BedPart.HEAD) {
                    footPos = targetBed.relative(facing.getOpposite());
                }

                // Anchor half a block from the foot cell's centre, against the bed's facing.
                bedCenterX = footPos.getX() + 0.5 - facing.getStepX() * 0.5;
                bedCenterZ = footPos.getZ() + 0.5 - facing.getStepZ() * 0.5;
                // Raises the body to about the mattress surface.
                bedY = footPos.getY() + 0.65;

                // Gravity OFF so no physics tick bobs the body while lying in bed
                npc.setNoGravity(true);
                lockToBed();

                sleeping = true;
            }
        } else {
            // Anchor absolutely in place every tick - zero displacement
            npc.getNavigation().stop();
            // Cancels any pushes or knockback gained since the last tick before pinning again.
            npc.setDeltaMovement(Vec3.ZERO);
            npc.setNoGravity(true);
            lockToBed();
            sleepTimer++;
        }
    }

    @Override
    public void stop() {
        if (sleeping) {
            npc.setPose(Pose.STANDING);
            // Restores gravity only if it was turned off, so an NPC that never lay down is left as
            // it was.
            npc.setNoGravity(false);
            sleeping = false;
        }
        sleepTimer = 0;
        targetBed = null;
    }

    /** Pins the NPC's position and all rotations (current and previous) to the bed. */
    private void lockToBed() {
        npc.setPos(bedCenterX, bedY, bedCenterZ);
        npc.setYRot(bedRotation);
        // Setting the previous-tick rotations too stops the renderer interpolating a turn between
        // frames.
        npc.yRotO = bedRotation;
        npc.setYBodyRot(bedRotation);
        npc.yBodyRotO = bedRotation;
        npc.setYHeadRot(bedRotation);
        npc.yHeadRotO = bedRotation;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    /** Wakes the NPC up as soon as possible (e.g. for dialogue). */
    public void wakeUp() {
        this.forceWake = true;
        // Delay the sleep-seeking goal from taking over again for 100 ticks.
        this.wakeCooldownUntil = npc.level().getGameTime() + 100L;
    }
}
