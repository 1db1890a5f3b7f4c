/*
 * Holds the layer key and a fixed set of named animation holders. UltramanAnimationHelper uses
 * ANIMATION_RESOURCE to fetch each player's ModifierLayer from player-animator. Each constant
 * pairs a mob animation with a player animation under the same name. Only FLIGHT_POSE and
 * BEAM_CHARGE are built as loops; the rest play once. byName maps the exact name strings back to
 * these constants.
 */
package com.melrovan.ultraman.client.animation;

import net.minecraft.resources.ResourceLocation;

public class UltramanAnimations {

	/**
	 * Key for the per-player animation layer. Every lookup in UltramanAnimationHelper uses it, so
	 * changing it changes which layer all plays and stops act on.
	 */
	public static final ResourceLocation ANIMATION_RESOURCE = ResourceLocation.fromNamespaceAndPath("ultraman_mod",
			"ultraman_animation");

	// 变身系列动画 (单次播放)
	public static final UltramanAnimationHolder TRANSFORM_START = new UltramanAnimationHolder(
			"transform_start", true);
	public static final UltramanAnimationHolder TRANSFORM_FINISH = new UltramanAnimationHolder(
			"transform_finish", true);

	// 飞行系列动画
	public static final UltramanAnimationHolder FLIGHT_START = new UltramanAnimationHolder(
			"flight_start", true);
	public static final UltramanAnimationHolder FLIGHT_POSE = new UltramanAnimationHolder(
			"flight_pose", false); // 循环播放
	public static final UltramanAnimationHolder FLIGHT_LAND = new UltramanAnimationHolder(
			"flight_land", true);

	// 攻击系列动画
	public static final UltramanAnimationHolder BEAM_CHARGE = new UltramanAnimationHolder(
			"beam_charge", false); // 蓄力循环
	public static final UltramanAnimationHolder BEAM_CAST = new UltramanAnimationHolder(
			"beam_cast", true); // 释放单次

	// 战斗动画
	public static final UltramanAnimationHolder COMBAT_PUNCH = new UltramanAnimationHolder(
			"combat_punch", true);

	// 待机/特殊动作
	public static final UltramanAnimationHolder VICTORY_POSE = new UltramanAnimationHolder(
			"victory_pose", true);
	public static final UltramanAnimationHolder WAVING = new UltramanAnimationHolder(
			"waving", true);
	public static final UltramanAnimationHolder THINKING = new UltramanAnimationHolder(
			"thinking", true);

	// 辅助方法：根据名称获取动画
	public static UltramanAnimationHolder byName(String name) {
		// Matching is exact and case-sensitive over the eleven names below. A null name or any
		// other string gives null, so callers must check the result before using it.
		if (name == null)
			return null;

		return switch (name) {
			case "transform_start" -> TRANSFORM_START;
			case "transform_finish" -> TRANSFORM_FINISH;
			case "flight_start" -> FLIGHT_START;
			case "flight_pose" -> FLIGHT_POSE;
			case "flight_land" -> FLIGHT_LAND;
			case "beam_charge" -> BEAM_CHARGE;
			case "beam_cast" -> BEAM_CAST;
			case "combat_punch" -> COMBAT_PUNCH;
			case "victory_pose" -> VICTORY_POSE;
			case "waving" -> WAVING;
			case "thinking" -> THINKING;
			default -> null;
		};
	}
}
