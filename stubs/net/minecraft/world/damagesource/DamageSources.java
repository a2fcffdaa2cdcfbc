// Stand-in for Minecraft's DamageSources: factory of the damage sources the host deals.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final DamageType GENERIC = new DamageType("generic", Set.of());
    private static final DamageType GENERIC_KILL = new DamageType("genericKill", Set.of("bypasses_invulnerability"));
    private static final DamageType PLAYER = new DamageType("player", Set.of());
    private static final DamageType IN_FIRE = new DamageType("inFire", Set.of("is_fire"));
    private static final DamageType LAVA = new DamageType("lava", Set.of("is_fire"));
    private static final DamageType CACTUS = new DamageType("cactus", Set.of());

    /**
     * Each call makes a new source; the game returns one cached instance for each of these fixed
     * types.
     */
    public DamageSource generic() { return new DamageSource(GENERIC); }
    public DamageSource genericKill() { return new DamageSource(GENERIC_KILL); }
    public DamageSource inFire() { return new DamageSource(IN_FIRE); }
    public DamageSource lava() { return new DamageSource(LAVA); }
    public DamageSource cactus() { return new DamageSource(CACTUS); }
    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER, player, player); }
}
