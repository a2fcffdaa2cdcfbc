// Stand-in for NeoForge's CanPlayerSleepEvent: a player tries a bed; a problem set here blocks sleep.
package net.neoforged.neoforge.event.entity.player;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class CanPlayerSleepEvent extends PlayerEvent {
    private final BlockPos pos;
    @Nullable
    private Player.BedSleepingProblem problem;

    public CanPlayerSleepEvent(ServerPlayer player, BlockPos pos, @Nullable Player.BedSleepingProblem vanillaProblem) {
        super(player);
        this.pos = pos;
        this.problem = vanillaProblem;
    }

    @Override
    public ServerPlayer getEntity() {
        return (ServerPlayer) super.getEntity();
    }

    public BlockPos getPos() {
        return pos;
    }

    @Nullable
    public Player.BedSleepingProblem getProblem() {
        return problem;
    }

    public void setProblem(@Nullable Player.BedSleepingProblem problem) {
        this.problem = problem;
    }
}
