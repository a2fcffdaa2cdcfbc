// Stand-in for Minecraft's Abilities: a player's creative-style flags.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;

    /**
     * Saves only four flags; Minecraft also writes mayBuild, flySpeed and walkSpeed into the
     * abilities tag.
     */
    public void addSaveData(CompoundTag tag) {
        CompoundTag abilities = new CompoundTag();
        abilities.putBoolean("invulnerable", invulnerable);
        abilities.putBoolean("flying", flying);
        abilities.putBoolean("mayfly", mayfly);
        abilities.putBoolean("instabuild", instabuild);
        tag.put("abilities", abilities);
    }

    public void loadSaveData(CompoundTag tag) {
        if (!tag.contains("abilities")) return;
        CompoundTag abilities = tag.getCompound("abilities");
        invulnerable = abilities.getBoolean("invulnerable");
        flying = abilities.getBoolean("flying");
        mayfly = abilities.getBoolean("mayfly");
        instabuild = abilities.getBoolean("instabuild");
    }
}
