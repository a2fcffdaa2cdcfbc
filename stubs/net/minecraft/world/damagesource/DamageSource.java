// Stand-in for Minecraft's DamageSource: a damage type with its direct and causing entities.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type) { this(type, null, null); }

    @Nullable public Entity getEntity() { return causingEntity; }

    /**
     * Compares just the tag path; the game checks the type's registry tag membership.
     */
    public boolean is(TagKey<DamageType> tag) { return type.tags().contains(tag.location().getPath()); }

    @Override public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
