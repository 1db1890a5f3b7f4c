// Stand-in for Minecraft's AdvancementHolder: a loaded advancement known by its id (its display and rewards are not kept).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {
}
