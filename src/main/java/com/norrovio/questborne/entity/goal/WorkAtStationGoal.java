/*
 * Sends a hired NPC that has a workstation to stand at it for a short daytime shift. canUse starts
 * a shift at random. start records the station. tick walks the NPC to within two blocks, then has
 * it look at the station while counting ticks. canContinueToUse ends the shift after 200 counted
 * ticks or when day ends, and stop clears the timer and target.
 */
package com.norrovio.questborne.entity.goal;

import com.norrovio.questborne.entity.QuestNPC;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Hired NPCs stand next to their workstation during the day.
 */
public class WorkAtStationGoal extends Goal {

    private final QuestNPC npc;
    private BlockPos targetStation;
    private int workTimer;

    public WorkAtStationGoal(QuestNPC npc) {
        this.npc = npc;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!npc.isHired() || !npc.hasWorkstation()) return false;
        long dayTime = npc.level().getDayTime() % 24000L;
        if (dayTime > 12000L) return false; // only work during day
        // About one check in 200 starts a shift, and a nonzero workTimer lets a shift already
        // under way pass.
        return npc.getRandom().nextInt(200) == 0 || workTimer > 0;
    }

    @Override
    public boolean canContinueToUse() {
        if (!npc.isHired() || !npc.hasWorkstation()) return false;
        long dayTime = npc.level().getDayTime() % 24000L;
        // Only ticks spent beside the station are counted, so walking time does not shorten the
        // 200-tick shift.
        return dayTime <= 12000L && workTimer < 200; // work for ~10 seconds
    }

    @Override
    public void start() {
        targetStation = npc.getWorkstationPos();
        workTimer = 0;
    }

    @Override
    public void tick() {
        if (targetStation == null) return;

        double distSq = npc.distanceToSqr(Vec3.atCenterOf(targetStation));
        if (distSq > 4.0) {
            npc.getNavigation().moveTo(targetStation.getX() + 0.5, targetStation.getY(), targetStation.getZ() + 0.5, 0.6);
        } else {
            npc.getNavigation().stop();
            npc.getLookControl().setLookAt(targetStation.getX() + 0.5, targetStation.getY() + 0.5, targetStation.getZ() + 0.5);
            workTimer++;
        }
    }

    @Override
    public void stop() {
        workTimer = 0;
        targetStation = null;
    }
}
