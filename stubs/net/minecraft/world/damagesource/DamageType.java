// Stand-in for Minecraft's DamageType: a message id plus the damage type tags it belongs to (by path).
package net.minecraft.world.damagesource;

import java.util.Set;

public record DamageType(String msgId, Set<String> tags) {
}
