// Stand-in for Minecraft's TooltipFlag: whether tooltips are advanced; the stand-in carries nothing.
package net.minecraft.world.item;

public interface TooltipFlag {
}
