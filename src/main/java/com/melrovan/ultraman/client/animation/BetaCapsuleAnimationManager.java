/*
 * Runs the client-side transformation animation for each player. Starting it picks an animation
 * file, name and tick length from the player's ultraman type, plays it, records state keyed by
 * entity id, and queues delayed actions for sounds, the open state and the end of the animation.
 * onClientTick drains that queue once per tick and clears state for players who die. The end
 * action marks the player transformed, plays the closing sound or pose, and for "seven" types
 * steps through three more timed phases. Renderers poll the public queries each frame for the
 * state, the glow window, the open flag and the Mebius effect windows and one-shot triggers.
 */
package com.melrovan.ultraman.client.animation;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.GaiaTransformHandler;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.input.KeyInputHandler;
import com.melrovan.ultraman.client.renderer.ClientBetaCapsuleRenderer;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer;
import com.melrovan.ultraman.common.util.SpaceDetector;
import com.melrovan.ultraman.item.VirtualBetaCapsule;
import com.melrovan.ultraman.network.SevenTransformCompleteMessage;
import com.melrovan.ultraman.network.TransformSoundRequestMessage;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Subscribes on the client side only, so onClientTick runs after every client tick.
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class BetaCapsuleAnimationManager {

    /**
     * Per-player phase. NONE is never stored: it is only the default from getAnimationState when a
     * player has no entry. PLAYING covers the main animation, and the three TRANSFORM_* values are
     * the timed steps set by startTransformSequence.
     */
    public enum BetaCapsuleAnimationState {
        NONE,
        PLAYING,
        TRANSFORM_HEAD,
        TRANSFORM_BODY,
        TRANSFORM_ALL
    }

    /**
     * Keyed by Player.getId(), the entity id, like every map in this class. An entry exists only
     * while an animation or a transform phase is running.
     */
    private static final ConcurrentHashMap<Integer, BetaCapsuleAnimationState> PLAYER_ANIMATION_STATES = new ConcurrentHashMap<>();

    /**
     * Level game time when the animation started. It is the base for the glow window and the
     * Mebius effect window.
     */
    private static final ConcurrentHashMap<Integer, Long> PLAYER_ANIMATION_START_TIMES = new ConcurrentHashMap<>();

    /**
     * Tick length chosen for the running animation. shouldRenderGlow divides by it.
     */
    private static final ConcurrentHashMap<Integer, Integer> PLAYER_ANIMATION_DURATIONS = new ConcurrentHashMap<>();

    /**
     * Set by a delayed task partway through Tiga, Trigger and Dyna animations. Removed when
     * clearAnimationState runs at the animation's end.
     */
    private static final ConcurrentHashMap<Integer, Boolean> OPEN_ANIMATION_ACTIVE = new ConcurrentHashMap<>();

    /**
     * One-shot flag. It is set when a Mebius animation starts and removed the first time
     * consumeMebiusTransformerVfxTrigger is called.
     */
    private static final ConcurrentHashMap<Integer, Boolean> MEBIUS_VFX_NEEDS_TRIGGER = new ConcurrentHashMap<>();

    /**
     * Marks that a Mebius transform is running. shouldRenderMebiusTransformerVfx also requires the
     * PLAYING state and the 25 to 45 tick window.
     */
    private static final ConcurrentHashMap<Integer, Boolean> MEBIUS_VFX_PLAYING = new ConcurrentHashMap<>();

    /**
     * Inclusive bounds in ticks since the animation began. Both fall inside the 70-tick Mebius
     * animation.
     */
    private static final int MEBIUS_VFX_START_TICK = 25;
    private static final int MEBIUS_VFX_END_TICK = 45;

    /**
     * Second Mebius effect, started by triggerMebiusVfx1 when the animation ends. Its start time
     * is kept apart from the animation start time because clearAnimationState wipes that one.
     */
    private static final ConcurrentHashMap<Integer, Boolean> MEBIUS_VFX1_NEEDS_TRIGGER = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, Long> MEBIUS_VFX1_START_TIMES = new ConcurrentHashMap<>();
    private static final int MEBIUS_VFX1_DURATION_TICKS = 20;

    /**
     * Beam effect, started from outside through triggerMebiusBeamVfx. It uses the same
     * start-time-plus-one-shot pattern and a 20-tick window.
     */
    private static final ConcurrentHashMap<Integer, Boolean> MEBIUS_BEAM_VFX_NEEDS_TRIGGER = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, Long> MEBIUS_BEAM_VFX_START_TIMES = new ConcurrentHashMap<>();
    private static final int MEBIUS_BEAM_VFX_DURATION_TICKS = 20;

    /**
     * Second beam effect with the same pattern and a 20-tick window.
     */
    private static final ConcurrentHashMap<Integer, Boolean> MEBIUS_BEAM_VFX1_NEEDS_TRIGGER = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, Long> MEBIUS_BEAM_VFX1_START_TIMES = new ConcurrentHashMap<>();
    private static final int MEBIUS_BEAM_VFX1_DURATION_TICKS = 20;

    /**
     * Animation resource paths passed to UltramanAnimationHelper. The base file is the fallback
     * for unmatched types and also holds the "super_pose" animation.
     */
    private static final String ANIMATION_FILE_BASE = "player_animations/pose_animation";
    private static final String FIRST_ANIMATION_FILE = "player_animations/first_animation";
    private static final String SEVEN_ANIMATION_FILE = "player_animations/seven_animation";
    private static final String DYNA_ANIMATION_FILE = "player_animations/dyna_animation";

    /**
     * Animation lengths in game ticks, 20 per second. The 24-tick Beta Capsule length is the
     * fallback for any name not listed in getTransformAnimationDuration.
     */
    private static final int BETA_CAPSULE_ANIMATION_DURATION_TICKS = 24;
    private static final int ULTRA_EYE_ANIMATION_DURATION_TICKS = 15;
    private static final int JACK_TRANSFORMER_ANIMATION_DURATION_TICKS = 24;
    private static final int ACE_TRANSFORMER_ANIMATION_DURATION_TICKS = 25;
    private static final int TARO_TRANSFORMER_ANIMATION_DURATION_TICKS = 40;
    private static final int TIGA_TRANSFORMER_ANIMATION_DURATION_TICKS = 45;
    /**
     * Delay before the open state is set. For Tiga it lands at tick 35 of 45, and the Dyna value
     * lands at tick 30 of 40, so the open flag lasts for the final 10 ticks of each.
     */
    private static final int TIGA_OPEN_ANIMATION_TRIGGER_TICKS = 35;
    private static final int DYNA_TRANSFORMER_ANIMATION_DURATION_TICKS = 40;
    private static final int DYNA_OPEN_ANIMATION_TRIGGER_TICKS = 30;
    private static final int LEO_TRANSFORMER_ANIMATION_DURATION_TICKS = 60;
    private static final int GAIA_TRANSFORMER_ANIMATION_DURATION_TICKS = 20;
    private static final int AGUL_TRANSFORMER_ANIMATION_DURATION_TICKS = 50;
    private static final int MAX_TRANSFORMER_ANIMATION_DURATION_TICKS = 40;
    private static final int MEBIUS_TRANSFORMER_ANIMATION_DURATION_TICKS = 70;

    /**
     * Maps the ultraman type to an animation file by substring match, first match wins. A null
     * type, an unmatched type or any exception from the data lookup gives the base file.
     */
    private static String getTransformAnimationFile(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            
            if (ultramanType == null) {
                return ANIMATION_FILE_BASE;
            }
            
            // "seven" is tested before "first", so a type containing both gets the Seven file.
            if (ultramanType.contains("seven")) {
                return SEVEN_ANIMATION_FILE;
            }
            
            if (ultramanType.contains("first")) {
                return FIRST_ANIMATION_FILE;
            }
            
            if (ultramanType.contains("dyna")) {
                return DYNA_ANIMATION_FILE;
            }
            
            // "leonixon" must be tested before "ultraman_leo" so that it gets its own file.
            if (ultramanType.contains("leonixon")) {
                return "player_animations/leonixon";
            }
            
            if (ultramanType.contains("ultraman_leo")) {
                return "player_animations/leo_animation";
            }
            
            if (ultramanType.contains("ultraman_gaia")) {
                return "player_animations/gaia_animation";
            }
            
            if (ultramanType.contains("ultraman_agul")) {
                return "player_animations/agul_animation";
            }
            
            if (ultramanType.contains("ultraman_max")) {
                return "player_animations/max";
            }
            
            if (ultramanType.contains("ultraman_mebius")) {
                return "player_animations/mebius";
            }
            
            return ANIMATION_FILE_BASE;
            
        } catch (Exception e) {
            return ANIMATION_FILE_BASE;
        }
    }

    /**
     * Picks the animation name inside the file chosen above, using the same ordered substring
     * tests. A null type, an unmatched type or an exception gives "first".
     */
    private static String getTransformAnimationName(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            if (ultramanType == null) {
                return "first";
            }

            if (ultramanType.contains("seven")) {
                return "ultra_eye";
            }

            if (ultramanType.contains("first")) {
                return "first";
            }
            
            // Both "jack" and "zoffy" share one animation. They stay in the base file because
            // getTransformAnimationFile has no branch for them.
            if (ultramanType.contains("jack") || ultramanType.contains("zoffy")) {
                return "jack_transformer";
            }
            
            if (ultramanType.contains("ace")) {
                return "ace_transformer";
            }
            
            if (ultramanType.contains("taro")) {
                return "taro_transformer";
            }
            
            // "trigger" reuses the Tiga animation, and its end sound is chosen separately in
            // scheduleAnimationEnd.
            if (ultramanType.contains("tiga")) {
                return "tiga_transformer";
            }
            
            if (ultramanType.contains("trigger")) {
                return "tiga_transformer";
            }
            
            if (ultramanType.contains("dyna")) {
                return "dyna_transformer";
            }
            
            if (ultramanType.contains("leonixon")) {
                return "leonixon";
            }
            
            if (ultramanType.contains("ultraman_leo")) {
                return "leo_transformer";
            }

            if (ultramanType.contains("ultraman_gaia")) {
                return "gaia_transformer";
            }

            if (ultramanType.contains("ultraman_agul")) {
                return "agul_transformer";
            }

            if (ultramanType.contains("ultraman_max")) {
                return "max_transformer";
            }

            if (ultramanType.contains("ultraman_mebius")) {
                return "mebius_transformer";
            }

            return "first";

        } catch (Exception e) {
            return "first";
        }
    }

    /**
     * Only "seven" types run the three-phase sequence after the main animation. Errors count as no
     * sequence.
     */
    private static boolean useTransformSequence(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            return ultramanType != null && ultramanType.contains("seven");

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Derives the length from the animation name rather than the type, so every type sharing a
     * name shares a length. For example "zoffy" maps to "jack_transformer" and gets 24 ticks.
     */
    private static int getTransformAnimationDuration(Player player) {
        String animationName = getTransformAnimationName(player);

        if (animationName.equals("ultra_eye")) {
            return ULTRA_EYE_ANIMATION_DURATION_TICKS;
        }
        if (animationName.equals("jack_transformer")) {
            return JACK_TRANSFORMER_ANIMATION_DURATION_TICKS;
        }
        if (animationName.equals("ace_transformer")) {
            return ACE_TRANSFORMER_ANIMATION_DURATION_TICKS;
        }
        if (animationName.equals("tiga_transformer")) {
            return TIGA_TRANSFORMER_ANIMATION_DURATION_TICKS;
        }
        if (animationName.equals("dyna_transformer")) {
            return DYNA_TRANSFORMER_ANIMATION_DURATION_TICKS;
        }
        if (animationName.equals("taro_transformer")) {
            return TARO_TRANSFORMER_ANIMATION_DURATION_TICKS;
        }
        if (animationName.equals("leo_transformer")) {
            return LEO_TRANSFORMER_ANIMATION_DURATION_TICKS;
        }
        if (animationName.equals("gaia_transformer")) {
            return GAIA_TRANSFORMER_ANIMATION_DURATION_TICKS;
        }
        if (animationName.equals("agul_transformer")) {
            return AGUL_TRANSFORMER_ANIMATION_DURATION_TICKS;
        }
        if (animationName.equals("max_transformer")) {
            return MAX_TRANSFORMER_ANIMATION_DURATION_TICKS;
        }
        if (animationName.equals("mebius_transformer")) {
            return MEBIUS_TRANSFORMER_ANIMATION_DURATION_TICKS;
        }

        // Names with no entry here, including "first" and "leonixon", use the 24-tick default.
        return BETA_CAPSULE_ANIMATION_DURATION_TICKS;
    }

    /**
     * Tick-based delay queue shared by all players. Entries are only counted down and run by
     * onClientTick.
     */
    private static final ConcurrentLinkedQueue<ScheduledTask> PENDING_TASKS = new ConcurrentLinkedQueue<>();

    /**
     * Length of each of the three transform phases, 15 ticks in all.
     */
    private static final int TRANSFORM_PHASE_DURATION_TICKS = 5;

    /**
     * Immutable, so onClientTick counts down by queueing a new record holding the smaller
     * ticksLeft.
     */
    private record ScheduledTask(
            int playerId,
            int ticksLeft,
            Runnable action
    ) {}

    /**
     * Starts the transform animation for any client-side player, local or remote. Ownership checks
     * and local sounds apply only to the local player. On success it queues the type-specific
     * extras and the end task; on failure it undoes the state it set.
     */
    public static void startBetaCapsuleAnimation(Player player) {
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // Compares entity ids rather than objects to tell whether this is the local player.
        boolean isLocalPlayer = mc.player != null && mc.player.getId() == player.getId();

        // Only the local player's unlock state is checked. Remote players are animated as the
        // server reports them, and any error while checking cancels the start.
        if (isLocalPlayer) {
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                data.ensureLoaded(player);
                String currentFormId = data.getUltramanType();

                if (!data.hasUnlockedForm(currentFormId)) {
                    return;
                }
            } catch (Throwable ignored) {
                return;
            }
        }

        int playerId = player.getId();

        // Re-entry guard: a second start while PLAYING is ignored. A player in a TRANSFORM_* phase
        // can start again, and the pending phase task then stops because its expected state is
        // gone.
        BetaCapsuleAnimationState currentState = PLAYER_ANIMATION_STATES.get(playerId);
        if (currentState == BetaCapsuleAnimationState.PLAYING) {
            return;
        }

        // The state is set before the animation plays, so renderers see PLAYING at once.
        PLAYER_ANIMATION_STATES.put(playerId, BetaCapsuleAnimationState.PLAYING);
        // With no level, no start time is stored, and the glow and Mebius window checks then
        // return false for this run.
        if (mc.level != null) {
            PLAYER_ANIMATION_START_TIMES.put(playerId, mc.level.getGameTime());
        }

        // Stops any animation the capsule item is already playing for this id before showing the
        // capsule.
        try {
            VirtualBetaCapsule.stopAnimation(playerId);
        } catch (Throwable ignored) {
        }

        // Shows the capsule for this transformation. clearAnimationState hides it again when the
        // animation ends or fails.
        ClientBetaCapsuleRenderer.setBetaCapsuleVisible(player, true);

        // Name, duration and file are derived separately from the same type, so they must stay
        // consistent with one another.
        String animationName = getTransformAnimationName(player);
        int animationDuration = getTransformAnimationDuration(player);
        PLAYER_ANIMATION_DURATIONS.put(playerId, animationDuration);

        String animationFile = getTransformAnimationFile(player);

        UltramanMod.LOGGER.info("[Transform Start] Starting {} animation for player {} (duration: {} ticks), file: {}", 
            animationName, playerId, animationDuration, animationFile);

        // The trailing 2 is passed straight to the helper with the file and name. A false result
        // means the named animation could not be played.
        boolean success = UltramanAnimationHelper.playNamedWithFade(player, animationFile, animationName, 2);

        if (!success) {
            UltramanMod.LOGGER.warn("[Transform FAILED] Animation {} not found in file {}", animationName, animationFile);
        }

        // The transformer sound plays at the start only for the local player and only for Trigger
        // and Tiga. Trigger is tested first because both substrings can match the same type.
        if (success && isLocalPlayer) {
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                String ultramanType = data.getUltramanType();

                SoundEvent transformerSound = null;
                if (ultramanType != null) {
                    // Other types get their sounds from delayed tasks or from the end task.
                    if (ultramanType.contains("trigger")) {
                        transformerSound = ModSounds.TRIGGER_TRANSFORMER.get();
                    } else if (ultramanType.contains("tiga")) {
                        transformerSound = ModSounds.TIGA_TRANSFORMER.get();
                    }
                }

                if (transformerSound != null && mc.level != null && mc.player != null) {
                    mc.level.playLocalSound(
                            mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                            transformerSound,
                            SoundSource.PLAYERS,
                            1.0f, 1.0f,
                            false
                    );
                }
            } catch (Throwable ignored) {
            }
        }

        // Extras are queued only when the animation actually started. Otherwise no end task would
        // arrive to clear them.
        if (success) {
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                String ultramanType = data.getUltramanType();
                if (ultramanType != null) {
                    if (ultramanType.contains("tiga") || ultramanType.contains("trigger")) {
                        // Tiga and Trigger turn on the open state 35 ticks in.
                        scheduleTigaOpenAnimation(player, TIGA_OPEN_ANIMATION_TRIGGER_TICKS);
                    } else if (ultramanType.contains("dyna")) {
                        // Dyna turns on the open state and plays its transformer sound, both at 30
                        // ticks.
                        scheduleTigaOpenAnimation(player, DYNA_OPEN_ANIMATION_TRIGGER_TICKS);
                        scheduleDynaTransformerSound(player, DYNA_OPEN_ANIMATION_TRIGGER_TICKS);
                    } else if (ultramanType.contains("ultraman_agul")) {
                        // Delay 0 runs on the next client tick, because onClientTick counts 0 down
                        // to -1 and runs it.
                        scheduleAgulTransformerAnimation(player, 0);
                        scheduleAgulTransformerSound(player, 0);
                    } else if (ultramanType.contains("ultraman_max")) {
                        scheduleMaxTransformerSound(player, 0);
                    } else if (ultramanType.contains("ultraman_mebius")) {
                        // Mebius queues its sound and arms the 25 to 45 tick effect window and the
                        // one-shot trigger.
                        scheduleMebiusTransformerSound(player, 0);
                        MEBIUS_VFX_PLAYING.put(playerId, true);
                        MEBIUS_VFX_NEEDS_TRIGGER.put(playerId, true);
                    }
                }
            } catch (Throwable ignored) {
            }

            // The end task runs after the animation's full tick length. For example a Tiga start
            // queued with 45 runs on the 45th client tick after this call.
            scheduleAnimationEnd(player, animationDuration);
        } else {
            // Undoes the PLAYING state and the capsule visibility set above so that a retry is not
            // blocked by the re-entry guard.
            clearAnimationState(player);
        }
    }

    /**
     * Removes every per-animation entry for the player and hides the capsule. The Mebius VFX1 and
     * beam maps are left alone; they expire through their own time windows or clear methods.
     */
    private static void clearAnimationState(Player player) {
        int playerId = player.getId();
        PLAYER_ANIMATION_STATES.remove(playerId);
        PLAYER_ANIMATION_START_TIMES.remove(playerId);
        PLAYER_ANIMATION_DURATIONS.remove(playerId);
        // Removing the open flag here is what ends the open state at the animation's end.
        OPEN_ANIMATION_ACTIVE.remove(playerId);
        MEBIUS_VFX_NEEDS_TRIGGER.remove(playerId);
        MEBIUS_VFX_PLAYING.remove(playerId);
        ClientBetaCapsuleRenderer.setBetaCapsuleVisible(player, false);
        try {
            VirtualBetaCapsule.stopAnimation(playerId);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A player with no entry counts as not open.
     */
    public static boolean isOpenAnimationActive(int playerId) {
        return OPEN_ANIMATION_ACTIVE.getOrDefault(playerId, false);
    }

    /**
     * Queues a task that sets the open flag after the delay. It is used for Tiga, Trigger and
     * Dyna, and only for client-side player instances.
     */
    private static void scheduleTigaOpenAnimation(Player player, int delayTicks) {
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }

        int playerId = player.getId();

        UltramanMod.LOGGER.info("[Transformer Open] Scheduling open animation for player {} with delay {} ticks", playerId, delayTicks);

        PENDING_TASKS.offer(new ScheduledTask(playerId, delayTicks, () -> {
            UltramanMod.LOGGER.info("[Transformer Open] Activating open animation state for player {}", playerId);

            OPEN_ANIMATION_ACTIVE.put(playerId, true);
        }));
    }

    /**
     * Queues a capsule animation on the player entity looked up again by id when the task runs. If
     * the entity has left the level by then, nothing plays.
     */
    private static void scheduleAgulTransformerAnimation(Player player, int delayTicks) {
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }

        int playerId = player.getId();

        UltramanMod.LOGGER.info("[Agul Transformer] Scheduling agul_transformer_up animation for player {} with delay {} ticks", playerId, delayTicks);

        PENDING_TASKS.offer(new ScheduledTask(playerId, delayTicks, () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                Entity playerEntity = mc.level.getEntity(playerId);
                if (playerEntity instanceof Player p) {
                    UltramanMod.LOGGER.info("[Agul Transformer] Triggering agul_transformer_up animation for player {}", playerId);
                    VirtualBetaCapsule.playAnimationWithId(p, "agul_transformer_up", playerId);
                }
            }
        }));
    }

    /**
     * Queued sound and server message. Both happen only if the player is still the local player
     * when the task runs.
     */
    private static void scheduleAgulTransformerSound(Player player, int delayTicks) {
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }

        int playerId = player.getId();

        PENDING_TASKS.offer(new ScheduledTask(playerId, delayTicks, () -> {
            Minecraft minecraft = Minecraft.getInstance();
            // Checked again at run time because the local player or level may have changed since
            // the task was queued.
            if (minecraft.level != null && minecraft.player != null && minecraft.player.getId() == playerId) {
                UltramanMod.LOGGER.info("[Agul Transformer] Playing agul_transformer sound at animation start for player {}", playerId);
                minecraft.level.playLocalSound(
                        minecraft.player.getX(),
                        minecraft.player.getY(),
                        minecraft.player.getZ(),
                        ModSounds.AGUL_TRANSFORMER.get(),
                        SoundSource.PLAYERS,
                        1.0f,
                        1.0f,
                        false
                );
                
                // The sound is played locally and the server is also told, through
                // TransformSoundRequestMessage, that a transform sound is due.
                PacketDistributor.sendToServer(new TransformSoundRequestMessage());
            }
        }));
    }

    /**
     * Same local-only sound-plus-server-message pattern as Agul, with the Max sound.
     */
    private static void scheduleMaxTransformerSound(Player player, int delayTicks) {
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }

        int playerId = player.getId();

        PENDING_TASKS.offer(new ScheduledTask(playerId, delayTicks, () -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level != null && minecraft.player != null && minecraft.player.getId() == playerId) {
                minecraft.level.playLocalSound(
                        minecraft.player.getX(),
                        minecraft.player.getY(),
                        minecraft.player.getZ(),
                        ModSounds.MAX_TRANSFORMER.get(),
                        SoundSource.PLAYERS,
                        1.0f,
                        1.0f,
                        false
                );

                PacketDistributor.sendToServer(new TransformSoundRequestMessage());
            }
        }));
    }

    /**
     * Same local-only sound-plus-server-message pattern, with the Mebius sound.
     */
    private static void scheduleMebiusTransformerSound(Player player, int delayTicks) {
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }

        int playerId = player.getId();

        PENDING_TASKS.offer(new ScheduledTask(playerId, delayTicks, () -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level != null && minecraft.player != null && minecraft.player.getId() == playerId) {
                minecraft.level.playLocalSound(
                        minecraft.player.getX(),
                        minecraft.player.getY(),
                        minecraft.player.getZ(),
                        ModSounds.MEBIUS_TRANSFORMER.get(),
                        SoundSource.PLAYERS,
                        1.0f,
                        1.0f,
                        false
                );

                PacketDistributor.sendToServer(new TransformSoundRequestMessage());
            }
        }));
    }

    /**
     * Checks whether the ticks since the animation start fall between 25 and 45 inclusive. It is
     * false when no start time was recorded or no level exists.
     */
    private static boolean isInMebiusVfxWindow(Player player) {
        int playerId = player.getId();
        Long startTime = PLAYER_ANIMATION_START_TIMES.get(playerId);
        if (startTime == null) {
            return false;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return false;
        }

        long elapsed = mc.level.getGameTime() - startTime;
        // For example a start at game time 1000 gives true from 1025 through 1045.
        return elapsed >= MEBIUS_VFX_START_TICK && elapsed <= MEBIUS_VFX_END_TICK;
    }

    /**
     * True while the Mebius transform effect is inside its window or the beam effect is active.
     * Either source is enough.
     */
    public static boolean shouldRenderMebiusTransformerVfx(Player player) {
        boolean transformVfx = MEBIUS_VFX_PLAYING.containsKey(player.getId()) 
            && getAnimationState(player) == BetaCapsuleAnimationState.PLAYING
            && isInMebiusVfxWindow(player);
        boolean beamVfx = shouldRenderMebiusBeamVfx(player);
        return transformVfx || beamVfx;
    }

    /**
     * One-shot read of the start triggers. Both removes always run, because each is its own
     * statement before the OR, so a single call consumes both flags.
     */
    public static boolean consumeMebiusTransformerVfxTrigger(Player player) {
        boolean transformTrigger = MEBIUS_VFX_NEEDS_TRIGGER.remove(player.getId()) != null;
        boolean beamTrigger = MEBIUS_BEAM_VFX_NEEDS_TRIGGER.remove(player.getId()) != null;
        return transformTrigger || beamTrigger;
    }

    /**
     * Starts the 20-tick VFX1 window from the current game time. Without a level nothing is
     * recorded.
     */
    public static void triggerMebiusVfx1(Player player) {
        int playerId = player.getId();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            MEBIUS_VFX1_START_TIMES.put(playerId, mc.level.getGameTime());
            MEBIUS_VFX1_NEEDS_TRIGGER.put(playerId, true);
        }
    }

    /**
     * True while either the transform VFX1 window or the beam VFX1 window is active.
     */
    public static boolean shouldRenderMebiusTransformerVfx1(Player player) {
        boolean transformVfx1 = isInMebiusVfx1Window(player);
        boolean beamVfx1 = shouldRenderMebiusBeamVfx1(player);
        return transformVfx1 || beamVfx1;
    }

    /**
     * Expiry is lazy: entries are removed only when this check finds them past the window.
     */
    private static boolean isInMebiusVfx1Window(Player player) {
        int playerId = player.getId();
        Long startTime = MEBIUS_VFX1_START_TIMES.get(playerId);
        if (startTime == null) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return false;
        long elapsed = mc.level.getGameTime() - startTime;
        // The window is inclusive. A start at 1000 reports true through 1020 and is dropped at
        // 1021.
        if (elapsed > MEBIUS_VFX1_DURATION_TICKS) {
            MEBIUS_VFX1_START_TIMES.remove(playerId);
            MEBIUS_VFX1_NEEDS_TRIGGER.remove(playerId);
            return false;
        }
        return true;
    }

    /**
     * Consumes both VFX1 one-shot flags in one call, the same way as the transform trigger.
     */
    public static boolean consumeMebiusTransformerVfx1Trigger(Player player) {
        boolean transformVfx1 = MEBIUS_VFX1_NEEDS_TRIGGER.remove(player.getId()) != null;
        boolean beamVfx1 = MEBIUS_BEAM_VFX1_NEEDS_TRIGGER.remove(player.getId()) != null;
        return transformVfx1 || beamVfx1;
    }

    /**
     * Starts the beam window and arms its one-shot trigger from the current game time.
     */
    public static void triggerMebiusBeamVfx(Player player) {
        int playerId = player.getId();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            MEBIUS_BEAM_VFX_START_TIMES.put(playerId, mc.level.getGameTime());
            MEBIUS_BEAM_VFX_NEEDS_TRIGGER.put(playerId, true);
        }
    }

    /**
     * The same inclusive 20-tick window as VFX1, removing both entries once it has passed.
     */
    public static boolean shouldRenderMebiusBeamVfx(Player player) {
        int playerId = player.getId();
        Long startTime = MEBIUS_BEAM_VFX_START_TIMES.get(playerId);
        if (startTime == null) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return false;
        long elapsed = mc.level.getGameTime() - startTime;
        if (elapsed > MEBIUS_BEAM_VFX_DURATION_TICKS) {
            MEBIUS_BEAM_VFX_START_TIMES.remove(playerId);
            MEBIUS_BEAM_VFX_NEEDS_TRIGGER.remove(playerId);
            return false;
        }
        return true;
    }

    /**
     * Ends the beam effect at once, without waiting for the window to run out.
     */
    public static void clearMebiusBeamVfx(Player player) {
        int playerId = player.getId();
        MEBIUS_BEAM_VFX_START_TIMES.remove(playerId);
        MEBIUS_BEAM_VFX_NEEDS_TRIGGER.remove(playerId);
    }

    /**
     * Starts the second beam window and arms its one-shot trigger.
     */
    public static void triggerMebiusBeamVfx1(Player player) {
        int playerId = player.getId();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            MEBIUS_BEAM_VFX1_START_TIMES.put(playerId, mc.level.getGameTime());
            MEBIUS_BEAM_VFX1_NEEDS_TRIGGER.put(playerId, true);
        }
    }

    /**
     * The same inclusive 20-tick window with lazy removal.
     */
    public static boolean shouldRenderMebiusBeamVfx1(Player player) {
        int playerId = player.getId();
        Long startTime = MEBIUS_BEAM_VFX1_START_TIMES.get(playerId);
        if (startTime == null) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return false;
        long elapsed = mc.level.getGameTime() - startTime;
        if (elapsed > MEBIUS_BEAM_VFX1_DURATION_TICKS) {
            MEBIUS_BEAM_VFX1_START_TIMES.remove(playerId);
            MEBIUS_BEAM_VFX1_NEEDS_TRIGGER.remove(playerId);
            return false;
        }
        return true;
    }

    /**
     * Ends the second beam effect at once.
     */
    public static void clearMebiusBeamVfx1(Player player) {
        int playerId = player.getId();
        MEBIUS_BEAM_VFX1_START_TIMES.remove(playerId);
        MEBIUS_BEAM_VFX1_NEEDS_TRIGGER.remove(playerId);
    }

    /**
     * Local-only Dyna sound, queued to match the open-state delay. Unlike the other transformer
     * sounds, no server message is sent.
     */
    private static void scheduleDynaTransformerSound(Player player, int delayTicks) {
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }

        int playerId = player.getId();

        PENDING_TASKS.offer(new ScheduledTask(playerId, delayTicks, () -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level != null && minecraft.player != null && minecraft.player.getId() == playerId) {
                UltramanMod.LOGGER.info("[Dyna Transformer] Playing dyna_transformer sound at 1.5s for player {}", playerId);
                minecraft.level.playLocalSound(
                        minecraft.player.getX(),
                        minecraft.player.getY(),
                        minecraft.player.getZ(),
                        ModSounds.DYNA_TRANSFORMER.get(),
                        SoundSource.PLAYERS,
                        1.0f,
                        1.0f,
                        false
                );
            }
        }));
    }

    /**
     * Players with no entry report NONE.
     */
    public static BetaCapsuleAnimationState getAnimationState(Player player) {
        return PLAYER_ANIMATION_STATES.getOrDefault(player.getId(), BetaCapsuleAnimationState.NONE);
    }

    /**
     * The TRANSFORM_* phases do not count as playing.
     */
    public static boolean isPlayingAnimation(Player player) {
        return getAnimationState(player) == BetaCapsuleAnimationState.PLAYING;
    }

    /**
     * Glow shows over the last quarter of the main animation. partialTick smooths the progress
     * between ticks.
     */
    public static boolean shouldRenderGlow(Player player, float partialTick) {
        int playerId = player.getId();

        if (getAnimationState(player) != BetaCapsuleAnimationState.PLAYING) {
            return false;
        }

        Long startTime = PLAYER_ANIMATION_START_TIMES.get(playerId);
        Integer duration = PLAYER_ANIMATION_DURATIONS.get(playerId);
        if (startTime == null || duration == null || duration <= 0) {
            return false;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return false;
        }

        long currentTime = mc.level.getGameTime();
        // Elapsed time in fractional ticks, for example 18 whole ticks plus 0.5 gives 18.5.
        float elapsed = (float)(currentTime - startTime) + partialTick;
        float progress = elapsed / duration;

        // With a 24-tick duration the glow is on from 18 to 24 elapsed ticks. For 45 ticks it is
        // on from 33.75 to 45.
        return progress >= 0.75f && progress <= 1.0f;
    }

    /**
     * Queues the end-of-animation work. It clears state, then for the local player plays the
     * closing sound, tells the server and marks the player transformed, and for "seven" types
     * starts the phase sequence.
     */
    private static void scheduleAnimationEnd(Player player, int delayTicks) {
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }

        int playerId = player.getId();

        PENDING_TASKS.offer(new ScheduledTask(playerId, delayTicks, () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) {
                return;
            }

            Entity targetPlayer = mc.level.getEntity(playerId);
            if (!(targetPlayer instanceof Player p)) {
                return;
            }

            // Stops if the state was already cleared, for example by death or cleanup, so a stale
            // end task does nothing.
            if (getAnimationState(p) != BetaCapsuleAnimationState.PLAYING) {
                return;
            }

            // The Mebius VFX1 effect starts here, before clearAnimationState, using its own
            // start-time map that clearing leaves intact.
            try {
                UltramanEnergyData vfxData = UltramanEnergyData.getData(p);
                String vfxType = vfxData.getUltramanType();
                if (vfxType != null && vfxType.contains("ultraman_mebius")) {
                    triggerMebiusVfx1(p);
                }
            } catch (Throwable ignored) {}

            // State is cleared before the transform logic runs, so any later start is not blocked
            // by PLAYING.
            clearAnimationState(p);

            // A dead player loses the animation state but is not transformed.
            if (p.isDeadOrDying()) {
                return;
            }

            // Only the local player plays sounds, messages the server and changes transformed
            // state.
            if (mc.player != null && mc.player.getId() == playerId) {
                boolean useSequence = useTransformSequence(p);

                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(p);
                    String ultramanType = data.getUltramanType();
                    // Types excluded here get their sounds elsewhere or have none at the end.
                    // Every other type, including a null type, gets a closing sound chosen by the
                    // ordered tests below.
                    if (ultramanType == null || (!ultramanType.contains("seven") && !ultramanType.contains("dyna") && !ultramanType.contains("leonixon") && !ultramanType.contains("ultraman_agul") && !ultramanType.contains("ultraman_max") && !ultramanType.contains("ultraman_mebius"))) {
                        SoundEvent transformSound;
                        if (ultramanType != null && ultramanType.contains("trigger")) {
                            transformSound = ModSounds.TRIGGER.get();
                        } else if (ultramanType != null && ultramanType.contains("tiga")) {
                            transformSound = ModSounds.TIGA.get();
                        } else if (ultramanType != null && ultramanType.contains("taro")) {
                            transformSound = ModSounds.TARO_TRANSFORMER.get();
                        } else if (ultramanType != null && ultramanType.contains("ultraman_leo")) {
                            transformSound = ModSounds.LEO_TRANSFORMER.get();
                        } else if (ultramanType != null && ultramanType.contains("ultraman_gaia")) {
                            transformSound = ModSounds.GAIA_TRANSFORMER.get();
                        } else if (ultramanType != null && ultramanType.contains("ultraman_agul")) {
                            transformSound = ModSounds.AGUL_TRANSFORMER.get();
                        } else if (ultramanType != null && ultramanType.contains("ultraman_max")) {
                            transformSound = ModSounds.MAX_TRANSFORMER.get();
                        } else if (ultramanType != null && ultramanType.contains("ultraman_mebius")) {
                            transformSound = ModSounds.MEBIUS_TRANSFORMER.get();
                        } else {
                            transformSound = ModSounds.ULTRAMAN_FIRST_TRANSFORM.get();
                        }

                        if (mc.level != null && mc.player != null) {
                            mc.level.playLocalSound(
                                    mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                                    transformSound,
                                    SoundSource.PLAYERS,
                                    1.0f, 1.0f,
                                    false
                            );
                        }
                    }
                } catch (Throwable ignored) {
                }

                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(p);
                    String ultramanType = data.getUltramanType();
                    // The same exclusion decides whether the server is told about the closing
                    // sound, so the sound and the message go together.
                    if (ultramanType == null || (!ultramanType.contains("seven") && !ultramanType.contains("dyna") && !ultramanType.contains("leonixon") && !ultramanType.contains("ultraman_agul") && !ultramanType.contains("ultraman_max") && !ultramanType.contains("ultraman_mebius"))) {
                        PacketDistributor.sendToServer(new TransformSoundRequestMessage());
                    }
                } catch (Throwable ignored) {
                }

                // Runs before the Gaia, Max and Agul branches below, which play their own pose or
                // sequence.
                triggerUltramanTransform(p);

                // Gaia starts the red-ball sequence only with enough space and no skip request.
                // Otherwise it plays the super pose and the scale glow directly.
                try {
                    UltramanEnergyData gaiaData = UltramanEnergyData.getData(p);
                    String gaiaType = gaiaData.getUltramanType();
                    if (gaiaType != null && gaiaType.contains("ultraman_gaia") && mc.player != null && mc.player.getId() == playerId) {
                        boolean gaiaHasSpace = SpaceDetector.hasEnoughSpaceForGiantStrict(mc.player);
                        boolean skipRedBall = KeyInputHandler.isSkipGaiaRedBallSequence();

                        if (gaiaHasSpace && !skipRedBall) {
                            GaiaTransformHandler.startSequence(mc.player);
                        } else {
                            UltramanAnimationHelper.playNamed(mc.player, "player_animations/pose_animation", "super_pose");
                            UltramanTrueArmorRenderer.triggerTransformScaleGlow(mc.player.getId());
                        }
                    }
                } catch (Throwable ignored) {
                }

                try {
                    UltramanEnergyData maxData = UltramanEnergyData.getData(p);
                    String maxType = maxData.getUltramanType();
                    if (maxType != null && maxType.contains("ultraman_max") && mc.player != null && mc.player.getId() == playerId) {
                        UltramanAnimationHelper.playNamed(mc.player, "player_animations/pose_animation", "super_pose");
                        UltramanTrueArmorRenderer.triggerTransformScaleGlow(mc.player.getId());
                    }
                } catch (Throwable ignored) {
                }

                // Agul follows the same space-and-skip rule as Gaia and also uses
                // GaiaTransformHandler.
                try {
                    UltramanEnergyData agulData = UltramanEnergyData.getData(p);
                    String agulType = agulData.getUltramanType();
                    if (agulType != null && agulType.contains("ultraman_agul") && mc.player != null && mc.player.getId() == playerId) {
                        boolean agulHasSpace = SpaceDetector.hasEnoughSpaceForGiantStrict(mc.player);
                        boolean skipRedBall = KeyInputHandler.isSkipGaiaRedBallSequence();

                        if (agulHasSpace && !skipRedBall) {
                            GaiaTransformHandler.startSequence(mc.player);
                        } else {
                            UltramanAnimationHelper.playNamed(mc.player, "player_animations/pose_animation", "super_pose");
                            UltramanTrueArmorRenderer.triggerTransformScaleGlow(mc.player.getId());
                        }
                    }
                } catch (Throwable ignored) {
                }

                // The skip request is reset after every local end, so it affects only one
                // transformation.
                KeyInputHandler.resetSkipGaiaRedBallSequence();

                // The sequence starts after clearAnimationState, so it begins from an empty state.
                if (useSequence) {
                    startTransformSequence(p);
                }
            } else {
                // Remote players only run the phase sequence, so their phase state is kept for
                // rendering.
                if (!p.isDeadOrDying()) {
                    boolean useSequence = useTransformSequence(p);
                    if (useSequence) {
                        startTransformSequence(p);
                    }
                }
            }
        }));
    }

    /**
     * Steps through TRANSFORM_HEAD, TRANSFORM_BODY and TRANSFORM_ALL, each about 5 ticks long, by
     * chaining queued tasks. Each task checks the expected state before moving on, so clearing or
     * replacing the state stops the chain.
     */
    private static void startTransformSequence(Player player) {
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }

        int playerId = player.getId();

        // The first phase is set immediately, and the queued task advances it.
        PLAYER_ANIMATION_STATES.put(playerId, BetaCapsuleAnimationState.TRANSFORM_HEAD);

        PENDING_TASKS.offer(new ScheduledTask(playerId, TRANSFORM_PHASE_DURATION_TICKS, () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) {
                return;
            }

            Entity p1 = mc.level.getEntity(playerId);
            if (!(p1 instanceof Player player1)) {
                return;
            }
            // If the state changed while waiting, for example a new start set PLAYING, this step
            // and the rest of the chain stop.
            if (getAnimationState(player1) != BetaCapsuleAnimationState.TRANSFORM_HEAD) {
                return;
            }

            // Death removes the phase state and ends the chain.
            if (player1.isDeadOrDying()) {
                PLAYER_ANIMATION_STATES.remove(playerId);
                return;
            }

            PLAYER_ANIMATION_STATES.put(playerId, BetaCapsuleAnimationState.TRANSFORM_BODY);

            PENDING_TASKS.offer(new ScheduledTask(playerId, TRANSFORM_PHASE_DURATION_TICKS, () -> {
                if (mc.level == null) {
                    return;
                }

                Entity p2 = mc.level.getEntity(playerId);
                if (!(p2 instanceof Player player2)) {
                    return;
                }
                if (getAnimationState(player2) != BetaCapsuleAnimationState.TRANSFORM_BODY) {
                    return;
                }

                if (player2.isDeadOrDying()) {
                    PLAYER_ANIMATION_STATES.remove(playerId);
                    return;
                }

                // The final phase lasts one more 5-tick task before it is removed.
                PLAYER_ANIMATION_STATES.put(playerId, BetaCapsuleAnimationState.TRANSFORM_ALL);

                PENDING_TASKS.offer(new ScheduledTask(playerId, TRANSFORM_PHASE_DURATION_TICKS, () -> {
                    if (mc.level == null) {
                        return;
                    }

                    Entity p3 = mc.level.getEntity(playerId);
                    if (!(p3 instanceof Player player3)) {
                        return;
                    }
                    if (getAnimationState(player3) != BetaCapsuleAnimationState.TRANSFORM_ALL) {
                        return;
                    }

                    // Removing the state returns the player to NONE at the end of the sequence.
                    PLAYER_ANIMATION_STATES.remove(playerId);

                    try {
                        UltramanEnergyData data = UltramanEnergyData.getData(player3);
                        String ultramanType = data.getUltramanType();
                        // Only "seven" types report completion to the server. Any error is
                        // ignored.
                        if (ultramanType != null && ultramanType.contains("seven")) {
                            PacketDistributor.sendToServer(new SevenTransformCompleteMessage());
                        }
                    } catch (Throwable ignored) {
                    }
                }));
            }));
        }));
    }

    /**
     * Marks the player transformed only once, when not already transformed, and resets the ability
     * wheel. The listed types also get the super pose and the scale glow.
     */
    private static void triggerUltramanTransform(Player player) {
        try {
            if (player.isDeadOrDying()) {
                return;
            }

            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);

            // If the player is already transformed, the pose and the wheel reset are skipped as
            // well.
            if (!isTransformed) {
                ClientUltramanRenderer.setPlayerTransformed(player, true);

                try {
                    UltramanAbilityManager.getSelection().resetWheelSelection();
                } catch (Throwable ignored) {
                }

                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    String ultramanType = data.getUltramanType();
                    // Gaia, Agul and Max are absent because scheduleAnimationEnd gives them their
                    // own pose or sequence.
                    if (ultramanType != null &&
                        (ultramanType.contains("first") ||
                         ultramanType.contains("tiga") ||
                         ultramanType.contains("trigger") ||
                         ultramanType.contains("dyna") ||
                         ultramanType.contains("jack") ||
                         ultramanType.contains("zoffy") ||
                         ultramanType.contains("ace") ||
                         ultramanType.contains("taro") ||
                         ultramanType.contains("ultraman_mebius"))) {
                        UltramanAnimationHelper.playNamed(player, "player_animations/pose_animation", "super_pose");

                        UltramanTrueArmorRenderer.triggerTransformScaleGlow(player.getId());
                    }
                } catch (Throwable ignored) {
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs after each client tick: it first clears state for dead players, then counts down and
     * runs queued tasks.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Skipped when no player has state, which avoids an entity lookup each tick.
        if (!PLAYER_ANIMATION_STATES.isEmpty()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                // Ids are collected first and each entity is looked up again to clear it. Ids
                // whose entity is not in the level are not cleared here.
                ArrayList<Integer> deadPlayers = new ArrayList<>();
                for (Map.Entry<Integer, BetaCapsuleAnimationState> entry : PLAYER_ANIMATION_STATES.entrySet()) {
                    Entity entity = mc.level.getEntity(entry.getKey());
                    if (entity instanceof Player p && p.isDeadOrDying()) {
                        deadPlayers.add(entry.getKey());
                    }
                }

                for (int deadId : deadPlayers) {
                    Entity entity = mc.level.getEntity(deadId);
                    if (entity instanceof Player p) {
                        clearAnimationState(p);
                        UltramanMod.LOGGER.info("[BetaCapsule] Cleared animation state for dead player {}", deadId);
                    }
                }
            }
        }

        // Nothing to count down.
        if (PENDING_TASKS.isEmpty()) {
            return;
        }

        // Tasks still waiting are held apart and put back afterwards, so one pass decrements each
        // of them only once.
        ConcurrentLinkedQueue<ScheduledTask> newTasks = new ConcurrentLinkedQueue<>();
        ScheduledTask task;
        while ((task = PENDING_TASKS.poll()) != null) {
            // Each pass takes one tick off. A task queued with 3 runs on the third pass, and a
            // task queued with 0 or 1 runs on the first.
            int remaining = task.ticksLeft - 1;
            // A task offered by an action during this drain is polled in the same pass, so its
            // first decrement happens on the tick it was queued.
            if (remaining <= 0) {
                try {
                    UltramanMod.LOGGER.debug("[Task Scheduler] Executing scheduled task for player {}", task.playerId);
                    task.action.run();
                } catch (Throwable t) {
                    UltramanMod.LOGGER.warn("Beta Capsule animation task error: {}", t.getMessage());
                }
            } else {
                // The record is immutable, so a new one carries the smaller count.
                newTasks.offer(new ScheduledTask(task.playerId, remaining, task.action));
            }
        }

        // Waiting tasks return to the shared queue after the drain, keeping their relative order.
        while (!newTasks.isEmpty()) {
            PENDING_TASKS.offer(newTasks.poll());
        }
    }

    /**
     * Clears the state map and all Mebius maps. An end task still queued then finds no PLAYING
     * state and returns before doing anything.
     */
    public static void cleanupAll() {
        PLAYER_ANIMATION_STATES.clear();
        MEBIUS_VFX_NEEDS_TRIGGER.clear();
        MEBIUS_VFX_PLAYING.clear();
        MEBIUS_VFX1_NEEDS_TRIGGER.clear();
        MEBIUS_VFX1_START_TIMES.clear();
        MEBIUS_BEAM_VFX_NEEDS_TRIGGER.clear();
        MEBIUS_BEAM_VFX_START_TIMES.clear();
        MEBIUS_BEAM_VFX1_NEEDS_TRIGGER.clear();
        MEBIUS_BEAM_VFX1_START_TIMES.clear();
    }

    /**
     * Delegates to clearAnimationState, which also hides the capsule and stops its animation.
     */
    public static void cleanupPlayer(Player player) {
        clearAnimationState(player);
    }

    /**
     * The count includes players in TRANSFORM_* phases as well as PLAYING.
     */
    public static String getDebugInfo() {
        return String.format("Beta Capsule Animation States: %d active",
                PLAYER_ANIMATION_STATES.size());
    }
}
