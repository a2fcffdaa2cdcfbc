// Stand-in for Minecraft's DefaultAttributes: attribute suppliers per entity type, filled from EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class DefaultAttributes {
    /** Host: the loader hands this map to EntityAttributeCreationEvent. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static AttributeSupplier fallback;

    /** The registered supplier; types without one (vanilla mobs, players) get plain mob attributes. */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s != null) return s;
        if (fallback == null) fallback = Mob.createMobAttributes().build();
        return fallback;
    }
}
