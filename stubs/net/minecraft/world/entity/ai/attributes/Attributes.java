// Stand-in for Minecraft's Attributes: the attributes the mod and host use.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("attribute.name.generic.max_health", 20.0);
    public static final Attribute MOVEMENT_SPEED = new Attribute("attribute.name.generic.movement_speed", 0.7);
    public static final Attribute KNOCKBACK_RESISTANCE = new Attribute("attribute.name.generic.knockback_resistance", 0.0);
    public static final Attribute FOLLOW_RANGE = new Attribute("attribute.name.generic.follow_range", 32.0);
}
