/*
 * Starts and stops player-animator keyframe animations on the client, using the per-player
 * ModifierLayer stored under UltramanAnimations.ANIMATION_RESOURCE. Name-based entry points try up
 * to three path spellings under the "ultraman_mod" namespace. Each accepted play goes through
 * playAnimation or playAnimationWithFade. When the target is the local player, those methods also
 * send a message to the server and record a sync copy for replay. Two pieces of static state track
 * what is playing: lastPlayedAnimation for the local player and a map by entity id for everyone.
 * Both are written on every accepted play and cleared by stopAnimation, and playAnimationWithFade
 * reads them to avoid restarting standby and walk loops.
 */
package com.melrovan.ultraman.client.animation;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.compat.ReplayModIntegration;
import com.melrovan.ultraman.network.PlayerAnimationPlayMessage;
import com.melrovan.ultraman.network.PlayerAnimationPlaySyncMessage;
import com.melrovan.ultraman.network.PlayerAnimationStopMessage;
import com.melrovan.ultraman.network.PlayerAnimationStopSyncMessage;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class UltramanAnimationHelper {

	/**
	 * First-person visibility flags, both true by default. configureFirstPerson reads them only
	 * when an animation starts, so changing them affects later plays, not the one already running.
	 */
	private static boolean SHOW_FIRST_PERSON_ARMS = true;
	private static boolean SHOW_FIRST_PERSON_ITEMS = true;

	/**
	 * Maps entity id to the path of the last animation started for that player. It is written on
	 * every accepted play and the entry is removed by stopAnimation.
	 */
	private static final Map<Integer, String> playerAnimations = new ConcurrentHashMap<>();
	/**
	 * Path of the local player's last started animation, or "none" before any play and after a
	 * stop.
	 */
	private static String lastPlayedAnimation = "none";

	public static String getLastPlayedAnimation() {
		return lastPlayedAnimation;
	}

	/**
	 * The local player is matched by entity id and read from lastPlayedAnimation; any other player
	 * is read from the map. A null player or an unknown id gives "none".
	 */
	public static String getLastPlayedAnimation(Player player) {
		if (player == null) {
			return "none";
		}
		var localPlayer = Minecraft.getInstance().player;
		if (localPlayer != null && player.getId() == localPlayer.getId()) {
			return lastPlayedAnimation;
		}
		return playerAnimations.getOrDefault(player.getId(), "none");
	}

	/**
	 * Overwrites any earlier path for the same id.
	 */
	public static void setPlayerAnimation(int playerId, String animationPath) {
		playerAnimations.put(playerId, animationPath);
	}

	/**
	 * Holder instances always return a present Optional here, so this always reaches the
	 * three-argument playAnimation with the holder's one-shot flag.
	 */
	public static void playAnimation(Player player, UltramanAnimationHolder animationHolder) {
		animationHolder.getForPlayer()
				.ifPresent(resourceLocation -> {
					playAnimation(player, resourceLocation, animationHolder.isOneShot());
				});
	}

	/**
	 * Candidates are tried in order and the first one that resolves to a KeyframeAnimation wins.
	 * For fileBase "foo" and name "bar", the order is "ultraman_mod:foo/bar", then "foo.bar", then
	 * "bar". A hit is played as a one-shot with the fixed 2-tick fade.
	 */
	public static boolean playNamed(Player player, String fileBase, String animationName) {
		if (player == null)
			return false;
		String modid = "ultraman_mod";
		String[] candidates = {
				fileBase + "/" + animationName,
				fileBase + "." + animationName,
				animationName
		};
		for (String path : candidates) {
			ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(modid, path);
			if (tryPlay(player, rl))
				return true;
		}
		return false;
	}

	public static boolean playNamedWithFade(Player player, String fileBase, String animationName, int fadeInTicks) {
		return playNamedWithFade(player, fileBase, animationName, fadeInTicks, false);
	}

	public static boolean playNamedWithFade(Player player, String fileBase, String animationName, int fadeInTicks,
			boolean loop) {
		if (player == null)
			return false;
		String modid = "ultraman_mod";
		String[] candidates = {
				fileBase + "/" + animationName,
				fileBase + "." + animationName,
				animationName
		};
		for (String path : candidates) {
			ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(modid, path);
			if (tryPlayWithFade(player, rl, fadeInTicks, loop))
				return true;
		}
		// Reached only when no candidate resolved. The warning lists what was tried, and the block
		// below adds up to 10 registry keys that look related.
		UltramanMod.LOGGER.warn("[AnimHelper] playNamedWithFade FAILED for file={}, anim={}. Tried: {}",
				fileBase,
				animationName, Arrays.toString(candidates));
		try {
			// Takes the text after the last "/", so "player_animations/zero" gives "zero". A
			// fileBase with no slash gives lastIndexOf of -1, which plus 1 is 0, so the whole
			// string is used.
			String fileKey = fileBase.substring(fileBase.lastIndexOf("/") + 1);
			Map<ResourceLocation, IPlayable> allAnims = PlayerAnimationRegistry.getAnimations();
			if (allAnims != null) {
				List<ResourceLocation> matching = allAnims.keySet().stream()
						.filter(rl -> rl.getPath().contains(fileKey))
						.limit(10) // limit prints
						.toList();
				UltramanMod.LOGGER.warn("[AnimHelper] Registry keys containing '{}': {}", fileKey, matching);
			}
		} catch (Throwable ignored) {
		}

		return false;
	}

	/**
	 * Returns false for non-client players and for anything that is not a KeyframeAnimation,
	 * including a null registry result, so the caller moves on to the next candidate.
	 */
	private static boolean tryPlay(Player player, ResourceLocation rl) {
		if (!(player instanceof AbstractClientPlayer))
			return false;
		var rawAnimation = (IPlayable) PlayerAnimationRegistry.getAnimation(rl);
		if (rawAnimation instanceof KeyframeAnimation) {
			playAnimation(player, rl, true);
			return true;
		}
		return false;
	}

	private static boolean tryPlayWithFade(Player player, ResourceLocation rl, int fadeInTicks) {
		return tryPlayWithFade(player, rl, fadeInTicks, false);
	}

	private static boolean tryPlayWithFade(Player player, ResourceLocation rl, int fadeInTicks, boolean loop) {
		if (!(player instanceof AbstractClientPlayer))
			return false;
		var rawAnimation = (IPlayable) PlayerAnimationRegistry.getAnimation(rl);
		if (rawAnimation instanceof KeyframeAnimation) {
			// A negative fade is clamped to 0 before playing.
			playAnimationWithFade(player, rl, Math.max(0, fadeInTicks), loop);
			return true;
		}
		return false;
	}

	/**
	 * Resolves one exact path with no fallback spellings, then plays it as a one-shot.
	 */
	public static boolean playDirect(Player player, String path) {
		if (player == null)
			return false;
		String modid = "ultraman_mod";
		ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(modid, path);
		var rawAnimation = (IPlayable) PlayerAnimationRegistry.getAnimation(rl);
		if (rawAnimation instanceof KeyframeAnimation) {
			playAnimation(player, rl, true);
			return true;
		}
		return false;
	}

	/**
	 * Silently does nothing unless the player is an AbstractClientPlayer, the location holds a
	 * KeyframeAnimation and the player has the animation layer. The network message uses the same
	 * fixed 2-tick fade as the local fade below.
	 */
	public static void playAnimation(Player player, ResourceLocation resourceLocation, boolean isOneShot) {
		if (!(player instanceof AbstractClientPlayer clientPlayer)) {
			return;
		}
		var rawAnimation = (IPlayable) PlayerAnimationRegistry.getAnimation(resourceLocation);
		if (rawAnimation instanceof KeyframeAnimation keyframeAnimation) {
			@SuppressWarnings("unchecked")
			var playerAnimationData = (ModifierLayer<IAnimation>) PlayerAnimationAccess
					.getPlayerAssociatedData(clientPlayer)
					.get(UltramanAnimations.ANIMATION_RESOURCE);
			if (playerAnimationData == null) {
				return;
			}
			// Messages are sent only for the local player, matched by UUID. Plays applied to other
			// players are not echoed back to the server.
			if (player.level().isClientSide) {
				var localPlayer = Minecraft.getInstance().player;
				if (localPlayer != null && player.getUUID().equals(localPlayer.getUUID())) {
					PacketDistributor.sendToServer(
							new PlayerAnimationPlayMessage(resourceLocation, isOneShot, 2));
					ReplayModIntegration.recordPacket(
							new PlayerAnimationPlaySyncMessage(player.getId(),
									resourceLocation, isOneShot, 2));
				}
			}
			var animationPlayer = new KeyframeAnimationPlayer(keyframeAnimation) {
				@Override
				public void tick() {
					super.tick();
				}
			};

			// 设置第一人称配置
			configureFirstPerson(animationPlayer, resourceLocation, clientPlayer);

			// Bookkeeping is updated before the layer swap, so getLastPlayedAnimation already
			// reports the new path.
			String animPath = resourceLocation.getPath();
			var localPlayer = Minecraft.getInstance().player;
			if (localPlayer != null && player.getId() == localPlayer.getId()) {
				lastPlayedAnimation = animPath;
			}
			UltramanAnimationHelper.setPlayerAnimation(player.getId(), animPath);

			playerAnimationData.replaceAnimationWithFade(
					AbstractFadeModifier.standardFadeIn(2, Ease.INOUTSINE),
					animationPlayer,
					true);
		}
	}

	public static void playAnimationWithFade(Player player, ResourceLocation resourceLocation, int fadeInTicks) {
		playAnimationWithFade(player, resourceLocation, fadeInTicks, false);
	}

	public static void playAnimationWithFade(Player player, ResourceLocation resourceLocation, int fadeInTicks,
			boolean loop) {
		if (!(player instanceof AbstractClientPlayer clientPlayer)) {
			return;
		}

		var rawAnimation = (IPlayable) PlayerAnimationRegistry.getAnimation(resourceLocation);
		if (rawAnimation instanceof KeyframeAnimation keyframeAnimation) {
			@SuppressWarnings("unchecked")
			var playerAnimationData = (ModifierLayer<IAnimation>) PlayerAnimationAccess
					.getPlayerAssociatedData(clientPlayer)
					.get(UltramanAnimations.ANIMATION_RESOURCE);

			if (playerAnimationData == null) {
				return;
			}
			// The current path comes from getLastPlayedAnimation, so it is the local field for the
			// local player and the map entry for anyone else.
			String newAnimPath = resourceLocation.getPath();
			String currentAnimPath = getLastPlayedAnimation(player);
			// Standby and walk plays are skipped when their last path segment equals the current
			// animation's and the layer is still active, so calling this every tick does not
			// restart them. For example,
			// "player_animations/a_standby" and "x/a_standby" both compare as "a_standby". Run
			// animations are not deduplicated here.
			boolean isLowPriorityAnim = newAnimPath.contains("_standby") ||
					newAnimPath.contains("_walke");
			if (isLowPriorityAnim) {
				String newAnimName = newAnimPath.substring(newAnimPath.lastIndexOf("/") + 1);
				String currentAnimName = currentAnimPath.substring(currentAnimPath.lastIndexOf("/") + 1);
				if (newAnimName.equals(currentAnimName) && playerAnimationData.isActive()) {
					return;
				}
			}

			// "/run" needs the slash, so a path like "player_animations/run_fast" matches but
			// "player_animations/xrun" does not. Idle, walk and run plays skip the server message
			// and replay recording below, and only play locally.
			boolean isIdleWalkRun = newAnimPath.contains("_standby") || newAnimPath.contains("_walke")
					|| newAnimPath.contains("/run");

			if (player.level().isClientSide && !isIdleWalkRun) {
				var localPlayer = Minecraft.getInstance().player;
				if (localPlayer != null && player.getUUID().equals(localPlayer.getUUID())) {
					// The server is told the play is one-shot exactly when it is not looping.
					PacketDistributor.sendToServer(
							new PlayerAnimationPlayMessage(resourceLocation, !loop, fadeInTicks));
					ReplayModIntegration.recordPacket(
							new PlayerAnimationPlaySyncMessage(player.getId(),
									resourceLocation, !loop, fadeInTicks));
				}
			}

			KeyframeAnimationPlayer animationPlayer;
			// The looping player keeps the animation's endTick and rewinds itself. It also reports
			// itself as always active, so the layer keeps it.
			if (loop) {
				int endTick = keyframeAnimation.endTick;
				animationPlayer = new KeyframeAnimationPlayer(keyframeAnimation) {
					@Override
					public void tick() {
						super.tick();
						try {
							// After each library tick, the private currentTick field is read by
							// reflection. Once it reaches endTick, it is set back to 0, so an
							// animation with endTick 40 replays from tick 0 after tick 40. If the
							// lookup throws, the exception is dropped and that tick does not
							// rewind.
							Field field = KeyframeAnimationPlayer.class
									.getDeclaredField("currentTick");
							field.setAccessible(true);
							int currentTick = (int) field.get(this);
							if (currentTick >= endTick) {
								field.set(this, 0);
							}
						} catch (Exception ignored) {
						}
					}

					@Override
					public boolean isActive() {
						return true;
					}
				};
			} else {
				animationPlayer = new KeyframeAnimationPlayer(keyframeAnimation);
			}

			configureFirstPerson(animationPlayer, resourceLocation, clientPlayer);

			String animPath = resourceLocation.getPath();
			var localPlayer = Minecraft.getInstance().player;
			if (localPlayer != null && player.getId() == localPlayer.getId()) {
				lastPlayedAnimation = animPath;
			}
			UltramanAnimationHelper.setPlayerAnimation(player.getId(), animPath);

			// The fade length is clamped at 0. The last argument is false for looping plays and
			// true otherwise.
			playerAnimationData.replaceAnimationWithFade(
					AbstractFadeModifier.standardFadeIn(Math.max(0, fadeInTicks), Ease.INOUTSINE),
					animationPlayer,
					!loop);
		}
	}

	/**
	 * Fades the layer to no animation over fadeOutTicks, clamped at 0. The local player's stop is
	 * also sent to the server and recorded for replay. If there is no client player or no layer,
	 * nothing happens, including the state clearing.
	 */
	public static void stopAnimation(Player player, int fadeOutTicks) {
		if (!(player instanceof AbstractClientPlayer clientPlayer)) {
			return;
		}

		@SuppressWarnings("unchecked")
		var playerAnimationData = (ModifierLayer<IAnimation>) PlayerAnimationAccess
				.getPlayerAssociatedData(clientPlayer)
				.get(UltramanAnimations.ANIMATION_RESOURCE);

		if (playerAnimationData != null) {
			if (player.level().isClientSide) {
				var localPlayer = Minecraft.getInstance().player;
				if (localPlayer != null && player.getUUID().equals(localPlayer.getUUID())) {
					PacketDistributor.sendToServer(new PlayerAnimationStopMessage(fadeOutTicks));
					ReplayModIntegration.recordPacket(
							new PlayerAnimationStopSyncMessage(player.getId(),
									fadeOutTicks));
				}
			}

			playerAnimationData.replaceAnimationWithFade(
					AbstractFadeModifier.standardFadeIn(Math.max(0, fadeOutTicks), Ease.INOUTSINE),
					null,
					false);

			// Clears both records, so getLastPlayedAnimation returns "none" afterwards.
			var localPlayer = Minecraft.getInstance().player;
			if (localPlayer != null && player.getId() == localPlayer.getId()) {
				lastPlayedAnimation = "none";
			}
			UltramanAnimationHelper.playerAnimations.remove(player.getId());
		}
	}

	public static void stopAnimationImmediately(Player player) {
		stopAnimation(player, 0);
	}

	/**
	 * True only when the player has the animation layer and that layer reports itself active.
	 */
	public static boolean isPlayingAnimation(Player player) {
		if (!(player instanceof AbstractClientPlayer clientPlayer)) {
			return false;
		}

		@SuppressWarnings("unchecked")
		var playerAnimationData = (ModifierLayer<IAnimation>) PlayerAnimationAccess
				.getPlayerAssociatedData(clientPlayer)
				.get(UltramanAnimations.ANIMATION_RESOURCE);

		return playerAnimationData != null && playerAnimationData.isActive();
	}

	/**
	 * Players other than the local one (matched by UUID) always get first-person rendering
	 * disabled. For the local player, the third-person model is used in first person when either
	 * flag is on. The arms flag sets both arm slots and the items flag sets both item slots; with
	 * both flags off, first person is disabled.
	 */
	private static void configureFirstPerson(KeyframeAnimationPlayer animationPlayer, ResourceLocation resourceLocation,
			AbstractClientPlayer player) {
		var localPlayer = Minecraft.getInstance().player;
		boolean isLocalPlayer = localPlayer != null && localPlayer.getUUID().equals(player.getUUID());

		if (!isLocalPlayer) {
			animationPlayer.setFirstPersonMode(FirstPersonMode.DISABLED);
			return;
		}

		String path = resourceLocation.getPath();
		boolean isBeamAnimation = path.contains("spacium_beam") ||
				path.contains("wide_shot") ||
				path.contains("emerium") ||
				path.contains("cinerama_shot");

		// Beam paths currently receive the same arm and item settings as every other path.
		if (isBeamAnimation) {
			if (SHOW_FIRST_PERSON_ARMS || SHOW_FIRST_PERSON_ITEMS) {
				animationPlayer.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
				animationPlayer.setFirstPersonConfiguration(
						new FirstPersonConfiguration(SHOW_FIRST_PERSON_ARMS, SHOW_FIRST_PERSON_ARMS,
								SHOW_FIRST_PERSON_ITEMS, SHOW_FIRST_PERSON_ITEMS));
			} else {
				animationPlayer.setFirstPersonMode(FirstPersonMode.DISABLED);
			}
		} else {
			if (SHOW_FIRST_PERSON_ARMS || SHOW_FIRST_PERSON_ITEMS) {
				animationPlayer.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
				animationPlayer.setFirstPersonConfiguration(
						new FirstPersonConfiguration(SHOW_FIRST_PERSON_ARMS, SHOW_FIRST_PERSON_ARMS,
								SHOW_FIRST_PERSON_ITEMS, SHOW_FIRST_PERSON_ITEMS));
			} else {
				animationPlayer.setFirstPersonMode(FirstPersonMode.DISABLED);
			}
		}
	}

	public static void setShowFirstPersonArms(boolean show) {
		SHOW_FIRST_PERSON_ARMS = show;
	}

	public static void setShowFirstPersonItems(boolean show) {
		SHOW_FIRST_PERSON_ITEMS = show;
	}

	public static boolean isShowFirstPersonArms() {
		return SHOW_FIRST_PERSON_ARMS;
	}

	public static boolean isShowFirstPersonItems() {
		return SHOW_FIRST_PERSON_ITEMS;
	}

	/**
	 * Returns the endTick of the first candidate, in the same order as playNamed, that has a
	 * positive endTick, and -1 otherwise. The player is only checked for null. A candidate that
	 * throws, such as a path ResourceLocation rejects, is skipped.
	 */
	public static int getAnimationDuration(Player player, String fileBase, String animationName) {
		if (player == null) {
			return -1;
		}

		String modid = "ultraman_mod";
		String[] candidates = {
				fileBase + "/" + animationName,
				fileBase + "." + animationName,
				animationName
		};

		for (String path : candidates) {
			try {
				ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(modid, path);
				var rawAnimation = (IPlayable) PlayerAnimationRegistry.getAnimation(rl);

				if (rawAnimation instanceof KeyframeAnimation keyframeAnimation) {
					int endTick = keyframeAnimation.endTick;
					if (endTick > 0) {
						return endTick;
					}
				}
			} catch (Exception ignored) {
			}
		}

		return -1;
	}
}
