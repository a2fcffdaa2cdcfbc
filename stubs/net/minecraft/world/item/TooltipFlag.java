// Stand-in for Minecraft's TooltipFlag: the tooltip flag handed to appendHoverText.
package net.minecraft.world.item;

public interface TooltipFlag {
}
