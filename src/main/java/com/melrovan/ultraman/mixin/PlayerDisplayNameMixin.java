/*
 * Mixes into Player but adds no fields, methods or injections.
 */
package com.melrovan.ultraman.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Player.class)
public abstract class PlayerDisplayNameMixin {
}
