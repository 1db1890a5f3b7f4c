/*
 * Plays a landing pose when the transformed local player falls 20 blocks or more, and counts it
 * down over client ticks. On the fall it starts the animation, tells the server START with the
 * fall distance, and, when not full scale, sends a trample request. Stone mode, Leonixon raging
 * and an active Gaia transform block the pose. The tick handler stops the pose early if the player
 * is no longer transformed.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.client.ability.GaiaTransformHandler;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.network.LandingPoseMessage;
import com.melrovan.ultraman.network.LandingTrampleMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientLandingPoseHandler {
	/**
	 * Maps a player UUID to the ticks left on its pose; only the local player's entry is ever
	 * written or read here.
	 */
	private static final Map<UUID, Integer> LANDING_POSE_TICKS = new ConcurrentHashMap<>();

	@SubscribeEvent
	public static void onLivingFall(LivingFallEvent event) {
		if (Minecraft.getInstance().level == null) return;
		if (!(event.getEntity() instanceof Player player)) return;
		if (!player.level().isClientSide()) return;
		if (!player.isLocalPlayer()) return;
		var data = UltramanEnergyData.getData(player);
		if (!data.isTransformed()) return;
		if (data.isStoneMode() || data.isLeonixonRaging()) return;
		if (GaiaTransformHandler.isActive(player)) return;

		float dist = event.getDistance();
		// Falls shorter than 20 blocks return here, so neither the pose nor any message is sent.
		if (dist < 20.0f) return;

		UltramanAnimationHelper.playNamedWithFade(player, "player_animations/pose_animation", "landing", 2);
		LANDING_POSE_TICKS.put(player.getUUID(), 20);
		PacketDistributor.sendToServer(new LandingPoseMessage(LandingPoseMessage.Action.START, dist));

		// 仅非巨人化模式请求踩踏清障
		if (!data.isFullScale()) {
			try {
				PacketDistributor.sendToServer(new LandingTrampleMessage());
			} catch (Throwable ignored) {}
		}
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) return;

		LocalPlayer player = mc.player;
		UUID id = player.getUUID();
		Integer left = LANDING_POSE_TICKS.get(id);
		if (left == null) return;
		if (!UltramanEnergyData.getData(player).isTransformed()) {
			stopLandingPose(player);
			return;
		}

		// The countdown starts at 20, and each tick above 0 lowers it by 1. The tick that reads 0
		// calls stop, which is the 21st tick after the fall.
		if (left <= 0) {
			stopLandingPose(player);
		} else {
			LANDING_POSE_TICKS.put(id, left - 1);
		}
	}

	private static void stopLandingPose(Player player) {
		UUID id = player.getUUID();
		UltramanAnimationHelper.stopAnimation(player, 4);
		LANDING_POSE_TICKS.remove(id);
		// The stop order is fixed: fade the animation, remove the entry so later ticks return
		// early, then send STOP with a distance of 0.
		PacketDistributor.sendToServer(new LandingPoseMessage(LandingPoseMessage.Action.STOP, 0.0f));
	}
}
