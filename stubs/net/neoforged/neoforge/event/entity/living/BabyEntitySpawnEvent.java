// Stand-in for NeoForge's BabyEntitySpawnEvent: two parents bred, possibly caused by a player.
package net.neoforged.neoforge.event.entity.living;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/**
 * Lacks NeoForge's canceling and its child, which handlers there may replace.
 */
public class BabyEntitySpawnEvent extends Event {
    private final Mob parentA;
    private final Mob parentB;
    @Nullable
    private final Player causedByPlayer;

    public BabyEntitySpawnEvent(Mob parentA, Mob parentB, @Nullable Player causedByPlayer) {
        this.parentA = parentA;
        this.parentB = parentB;
        this.causedByPlayer = causedByPlayer;
    }

    public Mob getParentA() {
        return parentA;
    }

    @Nullable
    public Player getCausedByPlayer() {
        return causedByPlayer;
    }
}
