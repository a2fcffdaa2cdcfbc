// Stand-in for Minecraft's ArmorStand: a living stand that may be a marker (the camps' NPC markers).
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public boolean isMarker() { return marker; }
    public void setMarker(boolean marker) { this.marker = marker; }
    @Override public boolean isPushable() { return false; }
    /**
     * Does nothing here; Minecraft's armor stand still pushes minecarts it touches.
     */
    @Override protected void pushEntities() {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Marker", marker);
        tag.putBoolean("Invisible", isInvisible());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        marker = tag.getBoolean("Marker");
        setInvisible(tag.getBoolean("Invisible"));
    }
}
