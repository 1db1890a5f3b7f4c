/*
 * Pairs two forms of one animation name. For mobs it builds a GeckoLib RawAnimation that plays
 * once when isOneShot is true and loops otherwise. For players it builds the location
 * "ultraman_mod:player_animations/<name>".
 */
package com.melrovan.ultraman.client.animation;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.RawAnimation;

public class UltramanAnimationHolder {

	private final RawAnimation geckoAnimation;
	private final ResourceLocation playerAnimation;
	private final boolean isOneShot;

	public UltramanAnimationHolder(String animationName, boolean isOneShot) {
		this.isOneShot = isOneShot;

		if (isOneShot) {
			this.geckoAnimation = RawAnimation.begin().thenPlay(animationName);
		} else {
			this.geckoAnimation = RawAnimation.begin().thenLoop(animationName);
		}

		this.playerAnimation = ResourceLocation.fromNamespaceAndPath(
				"ultraman_mod",
				"player_animations/" + animationName);
	}

	public RawAnimation getForMob() {
		return geckoAnimation;
	}

	public Optional<ResourceLocation> getForPlayer() {
		return Optional.of(playerAnimation);
	}

	public ResourceLocation getPlayerAnimation() {
		return playerAnimation;
	}

	public boolean isOneShot() {
		return isOneShot;
	}

	public String getAnimationName() {
		// Strips the fixed prefix added by the constructor, so "player_animations/waving" gives
		// back "waving".
		return playerAnimation.getPath().substring("player_animations/".length());
	}
}
