/*
 * Turns key presses, mouse clicks and scrolls into the client side of the transformation
 * abilities, and runs the per-tick timers that finish those abilities. Each input handler checks
 * the form id string, stone or rage state, the skillbar configuration, energy and a cooldown. It
 * then plays a local animation or sound, sends an animation packet and sets a windup, delay or
 * charge flag. onClientTick counts those flags up, sends the server message that fires each
 * ability once its duration is reached, and lowers every cooldown by one. All state lives in
 * static fields shared by the handlers, and public getters and setters expose cooldowns and flags
 * to other client code.
 */
package com.melrovan.ultraman.client.input;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.AssaultTacticsHandler;
import com.melrovan.ultraman.client.ability.BodyDefenseClientHandler;
import com.melrovan.ultraman.client.ability.GaiaTransformHandler;
import com.melrovan.ultraman.client.ability.LeoComboPunchHandler;
import com.melrovan.ultraman.client.ability.LeoKickHandler;
import com.melrovan.ultraman.client.ability.SVShoulderThrowHandler;
import com.melrovan.ultraman.client.ability.StrongPunchHandler;
import com.melrovan.ultraman.client.ability.UltraPunchHandler;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;
import com.melrovan.ultraman.client.animation.GuillotineAnimationTracker;
import com.melrovan.ultraman.client.animation.HealAnimationManager;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.gui.DynaMorphologyWheelOverlay;
import com.melrovan.ultraman.client.gui.JackWeaponWheelOverlay;
import com.melrovan.ultraman.client.gui.TigaMorphologyWheelOverlay;
import com.melrovan.ultraman.client.gui.TriggerMorphologyWheelOverlay;
import com.melrovan.ultraman.client.gui.UltramanAbilityWheelOverlay;
import com.melrovan.ultraman.client.gui.UltramanPanelMenu;
import com.melrovan.ultraman.client.gui.UltramanPanelScreen;
import com.melrovan.ultraman.client.handlers.UltramanAbilityHandler;
import com.melrovan.ultraman.client.render.MaxGalaxyVfxState;
import com.melrovan.ultraman.client.render.MebiusBladeVfxState;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.common.util.StoneModeUtil;
import com.melrovan.ultraman.entity.PlasmaType100Entity;
import com.melrovan.ultraman.entity.SpacePendragonEntity;
import com.melrovan.ultraman.network.ActivateLightningFistGlitterMessage;
import com.melrovan.ultraman.network.ActivateLightningFistMessage;
import com.melrovan.ultraman.network.BarrierAnimationMessage;
import com.melrovan.ultraman.network.BetaCapsuleStateMessage;
import com.melrovan.ultraman.network.BreathTickMessage;
import com.melrovan.ultraman.network.CuttingWheelAnimationMessage;
import com.melrovan.ultraman.network.DeployBarrierMessage;
import com.melrovan.ultraman.network.DynaMorphologyAnimationMessage;
import com.melrovan.ultraman.network.DynaMorphologyChangeMessage;
import com.melrovan.ultraman.network.EnterCockpitFromShipMessage;
import com.melrovan.ultraman.network.ExitCockpitMessage;
import com.melrovan.ultraman.network.FlashColortimerAnimationMessage;
import com.melrovan.ultraman.network.FlashColortimerGlitterAnimationMessage;
import com.melrovan.ultraman.network.GaiaFormAnimationMessage;
import com.melrovan.ultraman.network.GaiaFormChangeMessage;
import com.melrovan.ultraman.network.GalnateAnimationMessage;
import com.melrovan.ultraman.network.HealTickMessage;
import com.melrovan.ultraman.network.InstantStrikeMessage;
import com.melrovan.ultraman.network.JackWeaponReturnMessage;
import com.melrovan.ultraman.network.JackWeaponSelectMessage;
import com.melrovan.ultraman.network.LiquidatorAnimationMessage;
import com.melrovan.ultraman.network.PendragonFireMessage;
import com.melrovan.ultraman.network.PlayGuillotineAnimationMessage;
import com.melrovan.ultraman.network.RevoliumAnimationMessage;
import com.melrovan.ultraman.network.RunboltAnimationMessage;
import com.melrovan.ultraman.network.RunboltAnimationSyncMessage;
import com.melrovan.ultraman.network.SevenFormChangeMessage;
import com.melrovan.ultraman.network.ShootBeamMessage;
import com.melrovan.ultraman.network.TelekineticRangeMessage;
import com.melrovan.ultraman.network.TelekineticToggleMessage;
import com.melrovan.ultraman.network.ThrowCuttingWheelMessage;
import com.melrovan.ultraman.network.ThrowFlashColortimerGlitterMessage;
import com.melrovan.ultraman.network.ThrowFlashColortimerMessage;
import com.melrovan.ultraman.network.ThrowGalnateMessage;
import com.melrovan.ultraman.network.ThrowLiquidatorMessage;
import com.melrovan.ultraman.network.ThrowRevoliumWaveMessage;
import com.melrovan.ultraman.network.ThrowRunboltMessage;
import com.melrovan.ultraman.network.ThrowUltimateGuillotineMessage;
import com.melrovan.ultraman.network.ThrowUltraGuillotineMessage;
import com.melrovan.ultraman.network.ThrowVerticalGuillotineMessage;
import com.melrovan.ultraman.network.ThunderSprintActivateMessage;
import com.melrovan.ultraman.network.TigaMorphologyAnimationMessage;
import com.melrovan.ultraman.network.TigaMorphologyChangeMessage;
import com.melrovan.ultraman.network.ToggleSizeMessage;
import com.melrovan.ultraman.network.TriggerMorphologyChangeMessage;
import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The class has no instances. Every timer below is a static counter that only moves when
 * onClientTick receives a ClientTickEvent.Post, so windups, delays and cooldowns all stall if that
 * handler stops running.
 */
public class KeyInputHandler {
    /**
     * Ticks left before another ShootBeamMessage may be sent in non-continuous mode. It is lowered
     * early in the tick and reset to FIRE_INTERVAL after a shot, so with the key held it is set to
     * 2 on tick n, drops to 1 on n+1, reaches 0 on n+2 and fires again: one shot every second
     * tick.
     */
    private static int beamCooldown = 0;
    private static final int FIRE_INTERVAL = 2;

    /**
     * Throttle shared by BreathTickMessage and HealTickMessage. Both read it after the decrement
     * in the same tick, so a reset value of 3 gives one message every third tick. Heal is checked
     * first, so a tick that sends a heal tick also holds back the next breath tick until the
     * counter runs out.
     */
    private static int breathMessageCooldown = 0;
    private static final int BREATH_MESSAGE_INTERVAL = 3;

    /**
     * Tick of the last Beta Capsule press made while transformed. Starting at -999 makes a first
     * press look about a thousand ticks old, far outside DOUBLE_TAP_WINDOW, so a single press
     * never detransforms.
     */
    private static int lastBKeyPressTick = -999;
    /**
     * Two presses at most this many ticks apart count as a double tap: presses on ticks 100 and
     * 110 detransform, while 100 and 111 do not.
     */
    private static final int DOUBLE_TAP_WINDOW = 10;

    /**
     * Tick counter for every double-tap test in this class. It increments at the very top of
     * onClientTick, before the pause check, so it also advances while the game is paused or no
     * world is loaded.
     */
    private static int currentTick = 0;

    /**
     * Blocks a new transformation after a double-tap detransform. It is set to 60 there and only
     * counted down in onClientTick, so at the 20 ticks per second the cooldown messages assume,
     * the capsule stays locked for three seconds.
     */
    private static int transformCooldownTicks = 0;
    private static final int TRANSFORM_COOLDOWN_DURATION = 60;
    /**
     * Set after each size toggle. The cooldown message shows the remainder in seconds with one
     * decimal, so 30 ticks left prints 1.5.
     */
    private static int sizeCooldownTicks = 0;
    private static final int SIZE_COOLDOWN_DURATION = 100;

    /**
     * True from the start of the thrown cutting wheel animation until ThrowCuttingWheelMessage is
     * sent CUTTING_WHEEL_WINDUP_DURATION ticks later. handleCuttingWheelKey, the Zoffy slot and
     * the copied skill all refuse a second throw while it is set.
     */
    private static boolean cuttingWheelWindup = false;
    private static int cuttingWheelWindupTicks = 0;
    private static final int CUTTING_WHEEL_WINDUP_DURATION = 16;

    /**
     * Started when the windup completes, not at the key press. It is skipped for form ids
     * containing "first", so those forms can throw again as soon as a windup ends.
     */
    private static int cuttingWheelCooldownTicks = 0;
    private static final int CUTTING_WHEEL_COOLDOWN_DURATION = 100;

    /**
     * Runbolt windup. The server throw is sent on windup tick 41, and the local visual effect is
     * shown from tick 10 up to tick 23, which is RUNBOLDT_VFX_START_TICK plus
     * RUNBOLDT_VFX_DURATION_TICK.
     */
    private static boolean runboltWindup = false;
    private static int runboltWindupTicks = 0;
    private static final int RUNBOLT_WINDUP_DURATION = 41;

    private static int runboltCooldownTicks = 0;
    private static final int RUNBOLT_COOLDOWN_DURATION = 80;

    /**
     * Counted down in onClientTick, but none of this class's key handlers ever set these two
     * cooldowns. They start only through setLightningFistCooldown and
     * setLightningFistGlitterCooldown.
     */
    private static int lightningFistCooldownTicks = 0;
    private static final int LIGHTNING_FIST_COOLDOWN_DURATION = 340;

    private static int lightningFistGlitterCooldownTicks = 0;
    private static final int LIGHTNING_FIST_GLITTER_COOLDOWN_DURATION = 340;

    /**
     * Flash Colortimer Glitter runs as an 85-tick windup that releasing a key cannot cancel. The
     * 600-tick cooldown starts only when the throw message is sent.
     */
    private static boolean flashColortimerGlitterWindup = false;
    private static int flashColortimerGlitterWindupTicks = 0;
    private static final int FLASH_COLORTIMER_GLITTER_WINDUP_DURATION = 85;
    private static final int FLASH_COLORTIMER_GLITTER_COOLDOWN_DURATION = 600;
    private static int flashColortimerGlitterCooldownTicks = 0;

    /**
     * Set only by executeCopiedSkill or setThunderSprintCooldown. handleThunderSprintKey reads it
     * but leaves setting it to others.
     */
    private static int thunderSprintCooldownTicks = 0;
    private static final int THUNDER_SPRINT_COOLDOWN_DURATION = 20;

    /**
     * Same windup and cooldown scheme as the glitter variant, with separate counters so the two
     * can run independently.
     */
    private static boolean flashColortimerWindup = false;
    private static int flashColortimerWindupTicks = 0;
    private static final int FLASH_COLORTIMER_WINDUP_DURATION = 85;
    private static int flashColortimerCooldownTicks = 0;
    private static final int FLASH_COLORTIMER_COOLDOWN_DURATION = 600;

    private static final int RUNBOLDT_VFX_START_TICK = 10;
    private static final int RUNBOLDT_VFX_DURATION_TICK = 13;
    /**
     * Per-cast counter mixed into the visual effect instance id as playerEntityId * 1000000 +
     * counter. With entity id 42, the third cast gets 42000003. Each cast therefore gets a fresh
     * id, and the animation call and getRunboldtVfxInstanceId compute it the same way.
     */
    private static int runboldtVfxWindupId = 0;
    /**
     * True from the start of the effect on windup tick 10 until the first tick past 23.
     * shouldRenderRunboldtVfx requires this flag together with the tick range.
     */
    private static boolean runboldtVfxPlaying = false;

    /**
     * Liquidator is a hold-to-charge attack. Releasing USE_ABILITY_KEY before windup tick 60
     * cancels it with no cooldown. On tick 60 the throw is sent once and the cooldown starts. The
     * charge state then clears on tick 65 whether or not the key is still down.
     */
    private static boolean liquidatorCharging = false;
    private static boolean liquidatorFired = false;
    private static int liquidatorWindupTicks = 0;
    private static int liquidatorCooldownTicks = 0;
    private static final int LIQUIDATOR_COOLDOWN_DURATION = 200;
    /**
     * The shot tick is matched with == and the end tick with >=, so the shot is sent exactly once
     * per charge even when the counter keeps rising.
     */
    private static final int LIQUIDATOR_WINDUP_DURATION = 60;
    private static final int LIQUIDATOR_FULL_DURATION = 65;

    /**
     * Lowered inside the Galnate block of onClientTick rather than with the other cooldowns.
     * Galnate fires on charge tick 130, its charge state ends at 140, and releasing the key before
     * 130 cancels it.
     */
    private static int galnateCooldownTicks = 0;
    private static final int GALNATE_COOLDOWN_DURATION = 400;
    private static final int GALNATE_WINDUP_DURATION = 130;
    private static final int GALNATE_FULL_DURATION = 140;
    private static boolean galnateCharging = false;
    private static boolean galnateFired = false;
    private static int galnateWindupTicks = 0;

    /**
     * Revolium Wave follows the Galnate scheme: a shot on charge tick 105, the charge ending at
     * 115, and a 400-tick cooldown counted from the shot.
     */
    private static int revoliumCooldownTicks = 0;
    private static final int REVOLIUM_COOLDOWN_DURATION = 400;
    private static final int REVOLIUM_WINDUP_DURATION = 105;
    private static final int REVOLIUM_FULL_DURATION = 115;
    private static boolean revoliumCharging = false;
    private static boolean revoliumFired = false;
    private static int revoliumWindupTicks = 0;

    /**
     * Lets other code see that a charge is in progress. onClientTick reads the same flag to block
     * beam firing during the charge.
     */
    public static boolean isRevoliumCharging() {
        return revoliumCharging;
    }

    public static boolean isGalnateCharging() {
        return galnateCharging;
    }

    /**
     * Picks the animation file for slash and barrier skills by substring of the form id, testing
     * "seven" before "first". "ultraman_seven_x" gives the seven file and "ultraman_first" the
     * first file. A null id, any other id, or an exception while reading the data all fall back to
     * the pose file.
     */
    private static String getSkillAnimationFile(LocalPlayer player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String currentType = data.getUltramanType();

            if (currentType == null) {
                return "player_animations/pose_animation";
            }

            if (currentType.contains("seven")) {
                return "player_animations/seven_animation";
            } else if (currentType.contains("first")) {
                return "player_animations/first_animation";
            } else {
                return "player_animations/pose_animation";
            }
        } catch (Exception e) {
            return "player_animations/pose_animation";
        }
    }

    /**
     * Cooldown getters return the remaining ticks, which onClientTick lowers by one per unpaused
     * tick until zero. The paired duration getters return the full length each counter is reset
     * to.
     */
    public static int getCuttingWheelCooldownTicks() {
        return cuttingWheelCooldownTicks;
    }

    public static int getCuttingWheelCooldownDuration() {
        return CUTTING_WHEEL_COOLDOWN_DURATION;
    }

    public static int getRevoliumCooldownTicks() {
        return revoliumCooldownTicks;
    }

    public static int getLiquidatorCooldownTicks() {
        return liquidatorCooldownTicks;
    }

    public static int getLiquidatorCooldownDuration() {
        return LIQUIDATOR_COOLDOWN_DURATION;
    }

    public static int getGalnateCooldownTicks() {
        return galnateCooldownTicks;
    }

    public static int getRunboltCooldownTicks() {
        return runboltCooldownTicks;
    }

    public static int getRunboltCooldownDuration() {
        return RUNBOLT_COOLDOWN_DURATION;
    }

    public static int getLightningFistCooldownTicks() {
        return lightningFistCooldownTicks;
    }

    public static int getLightningFistCooldownDuration() {
        return LIGHTNING_FIST_COOLDOWN_DURATION;
    }

    public static int getThunderSprintCooldownTicks() {
        return thunderSprintCooldownTicks;
    }

    public static int getThunderSprintCooldownDuration() {
        return THUNDER_SPRINT_COOLDOWN_DURATION;
    }

    public static int getFlashColortimerCooldownTicks() {
        return flashColortimerCooldownTicks;
    }

    public static int getFlashColortimerCooldownDuration() {
        return FLASH_COLORTIMER_COOLDOWN_DURATION;
    }

    public static int getFlashColortimerGlitterCooldownTicks() {
        return flashColortimerGlitterCooldownTicks;
    }

    public static int getFlashColortimerGlitterCooldownDuration() {
        return FLASH_COLORTIMER_GLITTER_COOLDOWN_DURATION;
    }

    /**
     * Lets other client code start cooldowns that this class only counts down. Any value is stored
     * as given, and a value of zero or below reads as ready everywhere it is checked.
     */
    public static void setThunderSprintCooldown(int ticks) {
        thunderSprintCooldownTicks = ticks;
    }

    public static void setLightningFistCooldown(int ticks) {
        lightningFistCooldownTicks = ticks;
    }

    public static int getLightningFistGlitterCooldownTicks() {
        return lightningFistGlitterCooldownTicks;
    }

    public static int getLightningFistGlitterCooldownDuration() {
        return LIGHTNING_FIST_GLITTER_COOLDOWN_DURATION;
    }

    public static void setLightningFistGlitterCooldown(int ticks) {
        lightningFistGlitterCooldownTicks = ticks;
    }

    /**
     * Body defense state. handleBodyDefenseKey toggles the active flag, and other code can also
     * set it through the setters below. This class never starts the cooldown itself.
     */
    private static int bodyDefenseCooldownTicks = 0;
    private static final int BODY_DEFENSE_COOLDOWN_DURATION = 140;
    private static boolean bodyDefenseActive = false;

    public static int getBodyDefenseCooldownTicks() {
        return bodyDefenseCooldownTicks;
    }

    public static int getBodyDefenseCooldownDuration() {
        return BODY_DEFENSE_COOLDOWN_DURATION;
    }

    public static void setBodyDefenseCooldown(int ticks) {
        bodyDefenseCooldownTicks = ticks;
    }

    /**
     * Flag kept on the client only. handleBodyDefenseKey flips it on a toggle, and
     * setBodyDefenseActiveClient lets other code correct it.
     */
    public static boolean isBodyDefenseActiveClient() {
        return bodyDefenseActive;
    }

    public static void setBodyDefenseActiveClient(boolean active) {
        bodyDefenseActive = active;
    }

    /**
     * For the local player, the effect shows only while a Runbolt windup runs, the effect flag is
     * set, and the windup tick lies in 10 to 23 inclusive: tick 23 renders and tick 24 does not.
     * Other players are answered by RunboltAnimationSyncMessage.
     */
    public static boolean shouldRenderRunboldtVfx(Player player) {
        if (player == null) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        // The local player is recognised by UUID, so any Player object carrying the local UUID
        // gets the local answer.
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
            if (!runboltWindup || !runboldtVfxPlaying) {
                return false;
            }
            int vfxStartOffset = RUNBOLDT_VFX_START_TICK;
            int vfxEndOffset = RUNBOLDT_VFX_START_TICK + RUNBOLDT_VFX_DURATION_TICK;
            return runboltWindupTicks >= vfxStartOffset && runboltWindupTicks <= vfxEndOffset;
        }
        return RunboltAnimationSyncMessage.shouldRenderRemoteVfx(player);
    }

    /**
     * Returns the id the windup used when it started the effect, so a renderer can match the
     * running animation. A null player gives 0, and other players are delegated.
     */
    public static long getRunboldtVfxInstanceId(Player player) {
        if (player == null) {
            return 0;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
            return (long) player.getId() * 1000000L + runboldtVfxWindupId;
        }
        return RunboltAnimationSyncMessage.getRemoteVfxInstanceId(player);
    }

    public static int getUltraGuillotineCooldownTicks() {
        return ultraGuillotineCooldownTicks;
    }

    public static int getUltraGuillotineCooldownDuration() {
        return ULTRA_GUILLOTINE_COOLDOWN_DURATION;
    }

    public static int getVerticalGuillotineCooldownTicks() {
        return verticalGuillotineCooldownTicks;
    }

    public static int getVerticalGuillotineCooldownDuration() {
        return VERTICAL_GUILLOTINE_COOLDOWN_DURATION;
    }

    public static int getUltimateGuillotineCooldownTicks() {
        return ultimateGuillotineCooldownTicks;
    }

    public static int getUltimateGuillotineCooldownDuration() {
        return ULTIMATE_GUILLOTINE_COOLDOWN_DURATION;
    }

    public static int getBarrierCooldownTicks() {
        return barrierCooldownTicks;
    }

    public static int getBarrierCooldownDuration() {
        return BARRIER_COOLDOWN_DURATION;
    }

    /**
     * Windup for throwing the handheld cutting wheel. onClientTick starts it when the use key is
     * held while holding the wheel, and it reuses the 16-tick cutting wheel windup length.
     */
    private static boolean handThrowWindup = false;
    private static int handThrowWindupTicks = 0;

    /**
     * Barrier timing: the deploy message is sent 10 ticks after the animation starts, and the
     * 100-tick cooldown starts only then.
     */
    private static boolean barrierWindup = false;
    private static int barrierWindupTicks = 0;
    private static final int BARRIER_WINDUP_DURATION = 10;
    private static int barrierCooldownTicks = 0;
    private static final int BARRIER_COOLDOWN_DURATION = 100;

    /**
     * An Eye Slugger press sets this 20-tick cooldown at once, while the toggle message is held
     * back by the 10-tick delay below.
     */
    private static int eyeSluggerCooldownTicks = 0;
    private static final int EYE_SLUGGER_COOLDOWN_DURATION = 20;

    private static boolean eyeSluggerDelayActive = false;
    private static int eyeSluggerDelayTicks = 0;
    private static final int EYE_SLUGGER_DELAY_DURATION = 10;

    /**
     * Started by startJackWheelCooldown whenever a weapon is chosen or returned from the Jack
     * wheel. handleSpecialSkillKey will not reopen the wheel until the counter reaches zero.
     */
    private static int jackWheelCooldownTicks = 0;
    private static final int JACK_WHEEL_COOLDOWN_DURATION = 40;

    /**
     * Pending weapon selection. Once the bracelet animation has run 20 ticks,
     * JackWeaponSelectMessage is sent with the index stored here. The index is -1 when nothing is
     * pending.
     */
    private static boolean jackWeaponDelayActive = false;
    private static int jackWeaponDelayTicks = 0;
    private static int jackWeaponSelectedIndex = -1;
    private static final int JACK_WEAPON_DELAY_DURATION = 20;

    /**
     * Pending weapon return: JackWeaponReturnMessage is sent 15 ticks after the bracelet-off
     * animation starts.
     */
    private static boolean jackWeaponReturnActive = false;
    private static int jackWeaponReturnTicks = 0;
    private static final int JACK_WEAPON_RETURN_DELAY_DURATION = 15;

    /**
     * Tiga, Dyna and Trigger wheel choices wait 17 ticks after the change animation before the
     * change message is sent. The chosen id is kept here until then and cleared afterwards.
     */
    private static boolean tigaMorphologyDelayActive = false;
    private static int tigaMorphologyDelayTicks = 0;
    private static String tigaMorphologySelectedId = null;
    private static final int TIGA_MORPHOLOGY_DELAY_DURATION = 17;

    private static boolean dynaMorphologyDelayActive = false;
    private static int dynaMorphologyDelayTicks = 0;
    private static String dynaMorphologySelectedId = null;
    private static final int DYNA_MORPHOLOGY_DELAY_DURATION = 17;

    private static boolean triggerMorphologyDelayActive = false;
    private static int triggerMorphologyDelayTicks = 0;
    private static String triggerMorphologySelectedId = null;
    private static final int TRIGGER_MORPHOLOGY_DELAY_DURATION = 17;

    /**
     * Shared by the Gaia and Agul form toggles, so only one change can be pending across both. The
     * 100-tick cooldown starts when the change is applied after the 20-tick delay, not at the key
     * press.
     */
    private static boolean gaiaFormDelayActive = false;
    private static int gaiaFormDelayTicks = 0;
    private static String gaiaFormNewType = null;
    private static final int GAIA_FORM_DELAY_DURATION = 20;
    private static int gaiaFormCooldownTicks = 0;
    private static final int GAIA_FORM_COOLDOWN_DURATION = 100;
    /**
     * Set from the Ctrl key when a Gaia or Agul transformation starts, and sent with the START
     * message. It is cleared at the start of every transformation attempt that gets past the
     * checks.
     */
    private static boolean skipGaiaRedBallSequence = false;

    public static boolean isSkipGaiaRedBallSequence() {
        return skipGaiaRedBallSequence;
    }

    /**
     * Public so other code can clear the flag as well. handleBetaCapsuleKey calls it before
     * reading Ctrl.
     */
    public static void resetSkipGaiaRedBallSequence() {
        skipGaiaRedBallSequence = false;
    }

    /**
     * Guillotine throws wait for their animations: 35 ticks for ultra, 20 for vertical, 40 for
     * ultimate. Their cooldowns below start at the key press, so they already run during the
     * delay.
     */
    private static boolean guillotineDelayActive = false;
    private static int guillotineDelayTicks = 0;
    private static final int GUILLOTINE_DELAY_DURATION = 35;

    private static boolean verticalGuillotineDelayActive = false;
    private static int verticalGuillotineDelayTicks = 0;
    private static final int VERTICAL_GUILLOTINE_DELAY_DURATION = 20;

    private static boolean ultimateGuillotineDelayActive = false;
    private static int ultimateGuillotineDelayTicks = 0;
    private static final int ULTIMATE_GUILLOTINE_DELAY_DURATION = 40;

    private static int ultraGuillotineCooldownTicks = 0;
    private static final int ULTRA_GUILLOTINE_COOLDOWN_DURATION = 200;

    private static int verticalGuillotineCooldownTicks = 0;
    private static final int VERTICAL_GUILLOTINE_COOLDOWN_DURATION = 100;

    private static int ultimateGuillotineCooldownTicks = 0;
    private static final int ULTIMATE_GUILLOTINE_COOLDOWN_DURATION = 400;

    /**
     * When on, onClientTick fires the selected beam every tick as if USE_ABILITY_KEY were held. A
     * detransform double tap clears it, and so does closing the ability wheel on a non-beam slot.
     */
    private static boolean beamLockMode = false;

    public static boolean isBeamLockMode() {
        return beamLockMode;
    }

    /**
     * Runs on every key event. Each consumeClick takes one queued click for its own mapping, so
     * the mappings are checked independently and several can act in the same event. Nothing is
     * done until both a player and a level exist.
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        var player = mc.player;

        if (player == null || mc.level == null) return;

        // The click is consumed even while Leonixon is raging, so the press is dropped rather than
        // kept for later. If the data cannot be read, the player is treated as not raging.
        if (ModKeyBindings.TOGGLE_BETA_CAPSULE_KEY.consumeClick()) {
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                if (data.isLeonixonRaging()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            handleBetaCapsuleKey(player);
        }

        if (ModKeyBindings.TOGGLE_SIZE_KEY.consumeClick()) {
            handleToggleSizeKey(player);
        }

        if (ModKeyBindings.ABILITY_WHEEL_KEY.consumeClick()) {
            handleAbilityWheelKey(player);
        }

        // Only the press is handled here. Holding the key for beams, heal and charged attacks is
        // polled in onClientTick.
        if (ModKeyBindings.USE_ABILITY_KEY.consumeClick()) {
            handleUseAbilityKey(player);
        }

        if (ModKeyBindings.OPEN_PANEL_KEY.consumeClick()) {
            handleOpenPanelKey(player);
        }

        if (ModKeyBindings.SPECIAL_SKILL_KEY.consumeClick()) {
            handleSpecialSkillKey(player);

        }

        if (ModKeyBindings.LOCK_BEAM_KEY.consumeClick()) {
            handleLockBeamKey(player);
        }

        // This mapping is matched against the raw key and scan code on GLFW_PRESS only, so
        // held-key repeat events do not replay the animation.
        if (ModKeyBindings.TEST_CS_ANIMATION_KEY.matches(event.getKey(), event.getScanCode())
                && event.getAction() == GLFW.GLFW_PRESS) {
            UltramanAnimationHelper.playNamed(player, "player_animations/taro_animation", "cosmo_miracle_beam");
        }

        // Travel needs the player to be riding a SpacePendragon or a PlasmaType100, or to be
        // transformed, and to be above Y 200. At Y 200 exactly or lower a warning is shown. With
        // none of the three conditions met, the press does nothing.
        if (ModKeyBindings.SPACE_PENDRAGON_TRAVEL_KEY.consumeClick()) {
            boolean drivingPendragon = player != null && player.getVehicle() instanceof SpacePendragonEntity;
            boolean drivingPlasmaType100 = player != null && player.getVehicle() instanceof PlasmaType100Entity;
            boolean isTransformed = false;
            try {
                if (player != null) {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    isTransformed = data.isTransformed();
                }
            } catch (Exception ignored) {
            }
            if (drivingPendragon || drivingPlasmaType100 || isTransformed) {
                if (player.getY() > 200) {
                    Minecraft.getInstance().setScreen(new com.melrovan.ultraman.client.gui.SpacePendragonTravelScreen());
                } else {
                    player.displayClientMessage(net.minecraft.network.chat.Component.literal("§c高度不足，需升至 200 以上才能进行维度跃迁"), true);
                }
            }
        }

        if (ModKeyBindings.EXIT_COCKPIT_KEY.consumeClick()) {
            // Being inside the cockpit dimension is checked first, so a player who is both in that
            // dimension and riding the ship leaves the cockpit rather than entering it.
            if (player.level().dimension() == ModDimensions.PENDRAGON_COCKPIT_LEVEL) {
                net.neoforged.neoforge.network.PacketDistributor
                        .sendToServer(new ExitCockpitMessage());
            } else if (player.getVehicle() instanceof SpacePendragonEntity) {
                // Riding the mothership: enter its cockpit.
                net.neoforged.neoforge.network.PacketDistributor
                        .sendToServer(new EnterCockpitFromShipMessage());
            }
        }

        // Handles more than Seven: handleSevenFormToggle also opens the Trigger wheel and starts
        // Gaia and Agul form changes.
        if (ModKeyBindings.SEVEN_FORM_TOGGLE_KEY.consumeClick()) {
            handleSevenFormToggle(player);
        }

        // Dash detection sees every raw press, not just mapped clicks, and compares the key codes
        // itself.
        if (event.getAction() == GLFW.GLFW_PRESS) {
            handleSpeedMoveDashDoubleTap(player, event.getKey());
        }
    }

    /**
     * A left click outside any screen by the first passenger of a SpacePendragon fires the ship
     * and is cancelled, so no normal attack follows. Any other click moves on to the wheel
     * handling below.
     */
    @SubscribeEvent
    public static void onMouseClick(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        var player = mc.player;

        if (player == null || mc.level == null) return;

        if (event.getButton() == 0 && event.getAction() == GLFW.GLFW_PRESS) {
            if (mc.screen != null) return;
            // Only the first passenger counts, so other riders attack normally.
            if (player.getVehicle() instanceof SpacePendragonEntity pendragon
                    && !pendragon.getPassengers().isEmpty()
                    && pendragon.getPassengers().get(0) == player) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new PendragonFireMessage());
                event.setCanceled(true);
                return;
            }
        }

        // While the Tiga wheel is open, a right click closes it and every other button passes
        // through uncancelled. The morphology is chosen by releasing the special skill key in
        // onClientTick, not by clicking.
        if (TigaMorphologyWheelOverlay.instance.active) {
            if (event.getButton() == 1) {
                TigaMorphologyWheelOverlay.instance.close();
                event.setCanceled(true);
            }
            return;
        }

        // A left click on the Jack wheel acts on the hovered weapon. If the player already carries
        // it, the bracelet-off animation starts along with a 15-tick return. Otherwise the
        // bracelet-on animation starts and the selection is sent after 20 ticks, unless Ultra
        // Spark is cooling down or one of the player's thrown weapons is still within 200 blocks.
        // Both successful paths start the 40-tick wheel cooldown.
        if (JackWeaponWheelOverlay.instance.active) {
            if (event.getButton() == 0) {
                int selectedIndex = JackWeaponWheelOverlay.instance.selectWeapon();
                if (selectedIndex >= 0) {
                    boolean playerHasWeapon = playerHasJackWeaponAtIndex(player, selectedIndex);

                    if (playerHasWeapon) {
                        UltramanAnimationHelper.playDirect(player, "ultra_bracelet_off");
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new com.melrovan.ultraman.network.UltraBraceletAnimationMessage(false));

                        jackWeaponReturnActive = true;
                        jackWeaponReturnTicks = 0;
                        startJackWheelCooldown();
                    } else {
                        UltramanEnergyData data = UltramanEnergyData.getData(player);
                        // During the Ultra Spark cooldown the wheel simply closes, with no message
                        // and no cooldown.
                        if (data.isInUltraSparkCooldown()) {
                            JackWeaponWheelOverlay.instance.close();
                        } else {
                            if (hasThrownJackWeaponInWorld(player)) {
                                player.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.ultraman_mod.weapon.not_returned"), true);
                                JackWeaponWheelOverlay.instance.close();
                            } else {
                                UltramanAnimationHelper.playDirect(player, "ultra_bracelet_on");
                                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                        new com.melrovan.ultraman.network.UltraBraceletAnimationMessage(true));

                                jackWeaponDelayActive = true;
                                jackWeaponDelayTicks = 0;
                                jackWeaponSelectedIndex = selectedIndex;
                                startJackWheelCooldown();
                            }
                        }
                    }
                }
                // Cancelled even when no weapon was under the cursor, so a left click never
                // reaches normal attack handling while the wheel is open.
                event.setCanceled(true);
            } else if (event.getButton() == 1) {
                JackWeaponWheelOverlay.instance.close();
                event.setCanceled(true);
            }
        }
    }

    /**
     * Cancels the attack interaction while the Jack or Tiga wheel is open. While speed move is on
     * for an Ultraman Max form, an attack also sends a teleport attack against the target found
     * within 32 blocks. That attack itself is not cancelled, and any error is swallowed.
     */
    @SubscribeEvent
    public static void onAttackKeyWhileWheel(InputEvent.InteractionKeyMappingTriggered event) {
        try {
            if ((JackWeaponWheelOverlay.instance.active || TigaMorphologyWheelOverlay.instance.active) && event.isAttack()) {
                event.setCanceled(true);
            }
            // speedMoveActiveClient is the local toggle from handleSpeedMoveKey, so the teleport
            // depends on this client's view of speed move rather than on the energy data.
            if (event.isAttack() && speedMoveActiveClient) {
                Minecraft mc = Minecraft.getInstance();
                LocalPlayer player = mc.player;
                if (player != null) {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    if (data.isTransformed() && data.getUltramanType() != null && data.getUltramanType().contains("ultraman_max")) {
                        LivingEntity target = findTeleportAttackTarget(player, 32.0);
                        if (target != null) {
                            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                    new com.melrovan.ultraman.network.SpeedMoveTeleportAttackMessage(target.getId()));
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Everything before the pause check runs on every client tick, even while paused or without a
     * player. Everything after it needs a world and an unpaused game. Each timer block advances
     * its own flag, and order matters wherever a value set in one block is read later in the same
     * tick.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        currentTick++;

        // The ability handlers and animation managers are ticked here unconditionally, ahead of
        // the pause check.
        GuillotineAnimationTracker.tick();

        tickSpeedForceActivation();
        HealAnimationManager.clientTick();

        UltraPunchHandler.clientTick();
        StrongPunchHandler.clientTick();
        GaiaTransformHandler.clientTick();
        LeoKickHandler.clientTick();
        LeoComboPunchHandler.clientTick();
        AssaultTacticsHandler.clientTick();
        SVShoulderThrowHandler.clientTick();
        BodyDefenseClientHandler.clientTick();
        com.melrovan.ultraman.client.ability.UltraDynamiteHandler.clientTick();
        com.melrovan.ultraman.client.ability.MebiumDynamiteHandler.clientTick();
        com.melrovan.ultraman.client.ability.MebiusSpinKickHandler.clientTick();

        // The Agul blade, Max galaxy and Mebius blade effect states are each ticked for the local
        // player and for every other transformed player in the level. The loops skip the local
        // player, so it is ticked only once per effect.
        Minecraft mcBlade = Minecraft.getInstance();
        if (mcBlade.player != null && ClientUltramanRenderer.isPlayerTransformed(mcBlade.player)) {
            com.melrovan.ultraman.client.render.AgulBladeVfxState.tick(mcBlade.player);
        }
        if (mcBlade.level != null && mcBlade.player != null) {
            for (Player remotePlayer : mcBlade.level.players()) {
                if (remotePlayer == mcBlade.player) continue;
                if (!com.melrovan.ultraman.client.renderer.ClientUltramanRenderer.isPlayerTransformed(remotePlayer)) continue;
                com.melrovan.ultraman.client.render.AgulBladeVfxState.tick(remotePlayer);
            }
        }
        Minecraft mcGalaxy = Minecraft.getInstance();
        if (mcGalaxy.player != null && ClientUltramanRenderer.isPlayerTransformed(mcGalaxy.player)) {
            MaxGalaxyVfxState.tick(mcGalaxy.player);
        }
        if (mcGalaxy.level != null && mcGalaxy.player != null) {
            for (Player remotePlayer : mcGalaxy.level.players()) {
                if (remotePlayer == mcGalaxy.player) continue;
                if (!ClientUltramanRenderer.isPlayerTransformed(remotePlayer)) continue;
                MaxGalaxyVfxState.tick(remotePlayer);
            }
        }

        Minecraft mcMebius = Minecraft.getInstance();
        if (mcMebius.player != null && ClientUltramanRenderer.isPlayerTransformed(mcMebius.player)) {
            MebiusBladeVfxState.tick(mcMebius.player);
        }
        if (mcMebius.level != null && mcMebius.player != null) {
            for (Player remotePlayer : mcMebius.level.players()) {
                if (remotePlayer == mcMebius.player) continue;
                if (!ClientUltramanRenderer.isPlayerTransformed(remotePlayer)) continue;
                MebiusBladeVfxState.tick(remotePlayer);
            }
        }

        // Unlike the other cooldowns, this one counts up to SPEED_DASH_COOLDOWN_DURATION and then
        // clears the flag, so a dash locks further dashes for 10 ticks.
        if (speedDashCooldown) {
            speedDashCooldownTicks++;
            if (speedDashCooldownTicks >= SPEED_DASH_COOLDOWN_DURATION) {
                speedDashCooldown = false;
                speedDashCooldownTicks = 0;
            }
        }

        // Remote Runbolt effects also advance before the pause check.
        com.melrovan.ultraman.network.RunboltAnimationSyncMessage.tickRemoteVfx();

        Minecraft mc = Minecraft.getInstance();
        var player = mc.player;
        if (mc == null || player == null || mc.level == null || mc.isPaused()) {
            return;
        }

        // === Leonixon 暴走：禁用移动和攻击输入 ===
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // setDown(false) only clears the current held state, so it is applied again on every
            // tick of the rage to keep still-held keys released.
            if (data.isLeonixonRaging()) {
                // 禁用移动按键
                mc.options.keyUp.setDown(false);
                mc.options.keyDown.setDown(false);
                mc.options.keyLeft.setDown(false);
                mc.options.keyRight.setDown(false);
                mc.options.keyJump.setDown(false);
                mc.options.keySprint.setDown(false);
                mc.options.keyShift.setDown(false);
                // 禁用攻击输入
                mc.options.keyAttack.setDown(false);
                mc.options.keyUse.setDown(false);
            }
        } catch (Throwable ignored) {
        }

        // The Jack wheel stays open only while the special skill key is held. Releasing the key
        // closes the wheel without choosing, because choosing happens through a left click in
        // onMouseClick.
        if (JackWeaponWheelOverlay.instance.active) {
            try {
                mc.options.keyAttack.setDown(false);
                mc.options.keyUse.setDown(false);
            } catch (Throwable ignored) {
            }

            if (!ModKeyBindings.SPECIAL_SKILL_KEY.isDown()) {
                JackWeaponWheelOverlay.instance.close();
            }
        }

        // The Tiga wheel is a hold-and-release menu. On releasing the special skill key over a
        // morphology, the change sound and animation play, the server is told to play the
        // animation for others, and the 17-tick delay starts. Releasing over nothing closes the
        // wheel.
        if (TigaMorphologyWheelOverlay.instance.active) {
            try {
                mc.options.keyAttack.setDown(false);
                mc.options.keyUse.setDown(false);
            } catch (Throwable ignored) {
            }

            if (!ModKeyBindings.SPECIAL_SKILL_KEY.isDown()) {
                String selectedMorphology = TigaMorphologyWheelOverlay.instance.selectMorphology();
                if (selectedMorphology != null) {
                    try {
                        if (mc.level != null) {
                            mc.level.playLocalSound(
                                    player.getX(), player.getY(), player.getZ(),
                                    ModSounds.TIGACHANGE.get(), SoundSource.PLAYERS, 1.0F, 1.0F, false
                            );
                        }
                    } catch (Throwable ignored) {
                    }

                    UltramanAnimationHelper.playDirect(player, "tiga_morphology");
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new TigaMorphologyAnimationMessage(player.getId()));

                    tigaMorphologyDelayActive = true;
                    tigaMorphologyDelayTicks = 0;
                    tigaMorphologySelectedId = selectedMorphology;
                } else {
                    TigaMorphologyWheelOverlay.instance.close();
                }
            }
        }

        // Same flow for Dyna, with its own sound, animation and animation message.
        if (DynaMorphologyWheelOverlay.instance.active) {
            try {
                mc.options.keyAttack.setDown(false);
                mc.options.keyUse.setDown(false);
            } catch (Throwable ignored) {
            }

            if (!ModKeyBindings.SPECIAL_SKILL_KEY.isDown()) {
                String selectedMorphology = DynaMorphologyWheelOverlay.instance.selectMorphology();
                if (selectedMorphology != null) {
                    try {
                        if (mc.level != null) {
                            mc.level.playLocalSound(
                                    player.getX(), player.getY(), player.getZ(),
                                    ModSounds.DYNACHANGE.get(), SoundSource.PLAYERS, 1.0F, 1.0F, false
                            );
                        }
                    } catch (Throwable ignored) {
                    }

                    UltramanAnimationHelper.playDirect(player, "dyna_morphology");
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new DynaMorphologyAnimationMessage(player.getId()));

                    dynaMorphologyDelayActive = true;
                    dynaMorphologyDelayTicks = 0;
                    dynaMorphologySelectedId = selectedMorphology;
                } else {
                    DynaMorphologyWheelOverlay.instance.close();
                }
            }
        }

        // The Trigger wheel is opened from SEVEN_FORM_TOGGLE_KEY, so the choice is made on
        // releasing that key. It reuses the Tiga change animation and animation message.
        if (TriggerMorphologyWheelOverlay.instance.active) {
            try {
                mc.options.keyAttack.setDown(false);
                mc.options.keyUse.setDown(false);
            } catch (Throwable ignored) {
            }

            if (!ModKeyBindings.SEVEN_FORM_TOGGLE_KEY.isDown()) {
                String selectedMorphology = TriggerMorphologyWheelOverlay.instance.selectMorphology();
                if (selectedMorphology != null) {
                    try {
                        if (mc.level != null) {
                            mc.level.playLocalSound(
                                    player.getX(), player.getY(), player.getZ(),
                                    ModSounds.TRIGGERCHANGE.get(), SoundSource.PLAYERS, 1.0F, 1.0F, false
                            );
                        }
                    } catch (Throwable ignored) {
                    }

                    UltramanAnimationHelper.playDirect(player, "tiga_morphology");
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new TigaMorphologyAnimationMessage(player.getId()));

                    triggerMorphologyDelayActive = true;
                    triggerMorphologyDelayTicks = 0;
                    triggerMorphologySelectedId = selectedMorphology;
                } else {
                    TriggerMorphologyWheelOverlay.instance.close();
                }
            }
        }

        // When the delay ends, the change message is sent, the armor glow is triggered, and the
        // new morphology is named in its colour; "sky", for example, resolves
        // morphology.ultraman_mod.tiga.sky in AQUA. The state is then cleared, and a fall-flying
        // player has the flying pose faded back in over 5 ticks. Every delayed action below ends
        // the same way.
        if (tigaMorphologyDelayActive) {
            tigaMorphologyDelayTicks++;
            if (tigaMorphologyDelayTicks >= TIGA_MORPHOLOGY_DELAY_DURATION) {
                if (tigaMorphologySelectedId != null) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new TigaMorphologyChangeMessage(tigaMorphologySelectedId));

                    com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer
                            .triggerTigaMorphologyGlow(player.getId());

                    ChatFormatting color = getMorphologyColor(tigaMorphologySelectedId);
                    String translationKey = "morphology.ultraman_mod.tiga." + tigaMorphologySelectedId;
                    Component morphologyName = Component.translatable(translationKey).withStyle(color);

                    player.displayClientMessage(Component.translatable(
                            "message.ultraman_mod.tiga.morphology_switched",
                            morphologyName
                    ), true);
                }
                tigaMorphologyDelayActive = false;
                tigaMorphologyDelayTicks = 0;
                tigaMorphologySelectedId = null;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {}
                }
            }
        }

        if (dynaMorphologyDelayActive) {
            dynaMorphologyDelayTicks++;
            if (dynaMorphologyDelayTicks >= DYNA_MORPHOLOGY_DELAY_DURATION) {
                if (dynaMorphologySelectedId != null) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new DynaMorphologyChangeMessage(dynaMorphologySelectedId));

                    com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer
                            .triggerDynaMorphologyGlow(player.getId());

                    ChatFormatting color = getDynaMorphologyColor(dynaMorphologySelectedId);
                    String translationKey = "morphology.ultraman_mod.dyna." + dynaMorphologySelectedId;
                    Component morphologyName = Component.translatable(translationKey).withStyle(color);

                    player.displayClientMessage(Component.translatable(
                            "message.ultraman_mod.dyna.morphology_switched",
                            morphologyName
                    ), true);
                }
                dynaMorphologyDelayActive = false;
                dynaMorphologyDelayTicks = 0;
                dynaMorphologySelectedId = null;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {}
                }
            }
        }

        // Trigger uses the Tiga glow and the Tiga colour table, with translation keys under the
        // trigger prefix.
        if (triggerMorphologyDelayActive) {
            triggerMorphologyDelayTicks++;
            if (triggerMorphologyDelayTicks >= TRIGGER_MORPHOLOGY_DELAY_DURATION) {
                if (triggerMorphologySelectedId != null) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new TriggerMorphologyChangeMessage(triggerMorphologySelectedId));

                    com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer
                            .triggerTigaMorphologyGlow(player.getId());

                    ChatFormatting color = getMorphologyColor(triggerMorphologySelectedId);
                    String translationKey = "morphology.ultraman_mod.trigger." + triggerMorphologySelectedId;
                    Component morphologyName = Component.translatable(translationKey).withStyle(color);

                    player.displayClientMessage(Component.translatable(
                            "message.ultraman_mod.trigger.morphology_switched",
                            morphologyName
                    ), true);
                }
                triggerMorphologyDelayActive = false;
                triggerMorphologyDelayTicks = 0;
                triggerMorphologySelectedId = null;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {}
                }
            }
        }

        // Applies a pending Gaia or Agul change. A target id containing "sv" closes the Agul blade
        // first. Agul targets send AgulFormChangeMessage and all others send
        // GaiaFormChangeMessage. The new id is also written at once to the local data and the
        // client render entity. For example, ultraman_gaia_v2 to ultraman_gaia_sv shows "SV" in
        // the gaia message.
        if (gaiaFormDelayActive) {
            gaiaFormDelayTicks++;
            if (gaiaFormDelayTicks >= GAIA_FORM_DELAY_DURATION) {
                if (gaiaFormNewType != null) {
                    if (gaiaFormNewType.contains("sv")) {
                        com.melrovan.ultraman.client.render.AgulBladeVfxState.forceCloseBlade(player);
                    }

                    if (gaiaFormNewType.contains("agul")) {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(new com.melrovan.ultraman.network.AgulFormChangeMessage());
                    } else {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(new GaiaFormChangeMessage());
                    }

                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    data.setUltramanType(gaiaFormNewType);

                    try {
                        com.melrovan.ultraman.entity.UltramanEntity ultramanEntity =
                                com.melrovan.ultraman.client.renderer.ClientUltramanRenderer.getOrCreateUltraman(player);
                        if (ultramanEntity != null) {
                            ultramanEntity.setUltramanType(gaiaFormNewType);
                        }
                    } catch (Throwable ignored) {}

                    // Any target without "sv" is labelled V2, which covers every id the toggles
                    // produce besides the sv ones.
                    String formName = gaiaFormNewType.contains("sv") ? "SV" : "V2";
                    String messageKey = gaiaFormNewType.contains("agul")
                            ? "message.ultraman_mod.agul.form_change"
                            : "message.ultraman_mod.gaia.form_change";
                    player.displayClientMessage(Component.translatable(messageKey, formName), true);
                }
                gaiaFormDelayActive = false;
                gaiaFormDelayTicks = 0;
                gaiaFormNewType = null;
                // The form cooldown starts here, after the change is applied, so the
                // remaining-time message in the toggles only appears once a change has finished.
                gaiaFormCooldownTicks = GAIA_FORM_COOLDOWN_DURATION;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {}
                }
            }
        }

        // These cooldowns fall by one per tick and stop at zero. They run before the handlers
        // further down read them in the same tick.
        if (beamCooldown > 0) beamCooldown--;
        if (breathMessageCooldown > 0) breathMessageCooldown--;
        if (lowEnergyMessageCooldown > 0) lowEnergyMessageCooldown--;
        if (eyeSluggerCooldownTicks > 0) eyeSluggerCooldownTicks--;
        if (jackWheelCooldownTicks > 0) jackWheelCooldownTicks--;
        if (gaiaFormCooldownTicks > 0) gaiaFormCooldownTicks--;

        // Sends the weapon index captured when the wheel was clicked, then resets it to -1.
        if (jackWeaponDelayActive) {
            jackWeaponDelayTicks++;
            if (jackWeaponDelayTicks >= JACK_WEAPON_DELAY_DURATION) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new JackWeaponSelectMessage(jackWeaponSelectedIndex));

                jackWeaponDelayActive = false;
                jackWeaponDelayTicks = 0;
                jackWeaponSelectedIndex = -1;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {}
                }
            }
        }

        if (jackWeaponReturnActive) {
            jackWeaponReturnTicks++;
            if (jackWeaponReturnTicks >= JACK_WEAPON_RETURN_DELAY_DURATION) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new JackWeaponReturnMessage());

                jackWeaponReturnActive = false;
                jackWeaponReturnTicks = 0;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {}
                }
            }
        }

        if (guillotineDelayActive) {
            guillotineDelayTicks++;
            if (guillotineDelayTicks >= GUILLOTINE_DELAY_DURATION) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ThrowUltraGuillotineMessage());

                guillotineDelayActive = false;
                guillotineDelayTicks = 0;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {}
                }
            }
        }

        if (verticalGuillotineDelayActive) {
            verticalGuillotineDelayTicks++;
            if (verticalGuillotineDelayTicks >= VERTICAL_GUILLOTINE_DELAY_DURATION) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ThrowVerticalGuillotineMessage());

                verticalGuillotineDelayActive = false;
                verticalGuillotineDelayTicks = 0;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {}
                }
            }
        }

        if (ultimateGuillotineDelayActive) {
            ultimateGuillotineDelayTicks++;
            if (ultimateGuillotineDelayTicks >= ULTIMATE_GUILLOTINE_DELAY_DURATION) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ThrowUltimateGuillotineMessage());

                ultimateGuillotineDelayActive = false;
                ultimateGuillotineDelayTicks = 0;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {}
                }
            }
        }

        // Transformation is read here from the renderer's state, not from the energy data; the key
        // handlers use the same source.
        boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);

        if (transformCooldownTicks > 0) {
            transformCooldownTicks--;
        }
        if (sizeCooldownTicks > 0) {
            sizeCooldownTicks--;
        }
        if (cuttingWheelCooldownTicks > 0) {
            cuttingWheelCooldownTicks--;
        }
        if (runboltCooldownTicks > 0) {
            runboltCooldownTicks--;
        }
        if (liquidatorCooldownTicks > 0) {
            liquidatorCooldownTicks--;
        }
        if (flashColortimerCooldownTicks > 0) {
            flashColortimerCooldownTicks--;
        }
        if (flashColortimerGlitterCooldownTicks > 0) {
            flashColortimerGlitterCooldownTicks--;
        }
        if (lightningFistCooldownTicks > 0) {
            lightningFistCooldownTicks--;
        }
        if (lightningFistGlitterCooldownTicks > 0) {
            lightningFistGlitterCooldownTicks--;
        }
        if (thunderSprintCooldownTicks > 0) {
            thunderSprintCooldownTicks--;
        }

        // Ten ticks after the give animation, the server is asked to toggle the Eye Slugger; the
        // cooldown was already set at the press.
        if (eyeSluggerDelayActive) {
            eyeSluggerDelayTicks++;
            if (eyeSluggerDelayTicks >= EYE_SLUGGER_DELAY_DURATION) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new com.melrovan.ultraman.network.ToggleEyeSluggerMessage());
                eyeSluggerDelayActive = false;
                eyeSluggerDelayTicks = 0;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {}
                }
            }
        }

        // The beam extension state only advances in continuous breath mode, while the handheld
        // wheel state advances every tick.
        if (com.melrovan.ultraman.client.DebugConfig.USE_CONTINUOUS_BREATH) {
            com.melrovan.ultraman.client.render.BeamExtensionState.clientTick();
        }
        com.melrovan.ultraman.client.render.HandheldCuttingWheelState.clientTick();

        // Holding the handheld wheel while pressing use starts a slash and the throw windup. While
        // that windup runs this check is skipped, so keeping use held does not restart it.
        if (com.melrovan.ultraman.client.render.HandheldCuttingWheelState.isHolding(player)
                && mc.options.keyUse.isDown()
                && !handThrowWindup) {

            boolean isFlying = player.isFallFlying();
            try {
                String animName = isFlying ? "flying.ultra_slash" : "ultra_slash";
                String animFile = getSkillAnimationFile(player);
                UltramanAnimationHelper.playNamedWithFade(player, animFile, animName, 2);
            } catch (Throwable ignored) {
            }

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new CuttingWheelAnimationMessage(isFlying));

            handThrowWindup = true;
            handThrowWindupTicks = 0;
        }

        // Sends the throw 16 ticks after the slash began. Forms containing "first" get no
        // cooldown, which matches handleCuttingWheelKey letting them skip the cooldown check.
        if (cuttingWheelWindup) {
            cuttingWheelWindupTicks++;
            if (cuttingWheelWindupTicks >= CUTTING_WHEEL_WINDUP_DURATION) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new ThrowCuttingWheelMessage());

                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.cutting_wheel.launched"),
                        true
                );

                UltramanEnergyData data = UltramanEnergyData.getData(player);
                String ultramanType = data.getUltramanType();
                boolean isFirstUltraman = ultramanType != null && ultramanType.contains("first");

                if (!isFirstUltraman) {
                    cuttingWheelCooldownTicks = CUTTING_WHEEL_COOLDOWN_DURATION;
                }

                cuttingWheelWindup = false;
                cuttingWheelWindupTicks = 0;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        // Runbolt windup. On tick 10 the local effect starts with this cast's instance id. After
        // tick 23 the flag drops, so shouldRenderRunboldtVfx stops returning true. On tick 41 the
        // throw goes to the server and the 80-tick cooldown starts.
        if (runboltWindup) {
            runboltWindupTicks++;

            // The flag check keeps the effect from starting twice for one cast.
            if (runboltWindupTicks == RUNBOLDT_VFX_START_TICK && !runboldtVfxPlaying) {
                try {
                    long vfxInstanceId = (long) player.getId() * 1000000L + runboldtVfxWindupId;
                    com.melrovan.ultraman.item.VirtualBetaCapsule.playAnimationWithId(
                            player,
                            "runboldt_vfx",
                            vfxInstanceId
                    );
                    runboldtVfxPlaying = true;
                } catch (Throwable ignored) {
                }
            }

            int vfxEndTick = RUNBOLDT_VFX_START_TICK + RUNBOLDT_VFX_DURATION_TICK;
            if (runboltWindupTicks > vfxEndTick && runboldtVfxPlaying) {
                runboldtVfxPlaying = false;
            }

            if (runboltWindupTicks >= RUNBOLT_WINDUP_DURATION) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new ThrowRunboltMessage());

                runboltCooldownTicks = RUNBOLT_COOLDOWN_DURATION;

                runboltWindup = false;
                runboltWindupTicks = 0;
                runboldtVfxPlaying = false;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        if (galnateCooldownTicks > 0) {
            galnateCooldownTicks--;
        }

        // Releasing the key before the shot cancels the charge: the animation and the start sound
        // stop, and no cooldown is set. Once galnateFired is true, releasing no longer matters.
        // The shot is sent exactly once, on charge tick 130, and the charge ends at 140.
        if (galnateCharging) {
            boolean isKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
            if (!isKeyDown && !galnateFired) {
                try {
                    UltramanAnimationHelper.stopAnimation(player, 5);
                    mc.getSoundManager().stop(ModSounds.GALNATE_BOMBER_START.get().getLocation(), SoundSource.PLAYERS);
                    if (player.isFallFlying()) {
                        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/pose_animation", "flying.on", 5);
                    }
                } catch (Throwable ignored) {
                }
                galnateCharging = false;
                galnateWindupTicks = 0;
                galnateFired = false;
            } else {
                galnateWindupTicks++;

                // The cooldown is set at the shot, so a charge cancelled before tick 130 leaves
                // Galnate immediately usable again.
                if (galnateWindupTicks == GALNATE_WINDUP_DURATION) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(new ThrowGalnateMessage());
                    galnateFired = true;
                    galnateCooldownTicks = GALNATE_COOLDOWN_DURATION;
                }

                if (galnateWindupTicks >= GALNATE_FULL_DURATION) {
                    galnateCharging = false;
                    galnateWindupTicks = 0;
                    galnateFired = false;

                    if (player.isFallFlying()) {
                        try {
                            UltramanAnimationHelper.playNamedWithFade(player,
                                    "player_animations/pose_animation", "flying.on", 5);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }

        if (revoliumCooldownTicks > 0) {
            revoliumCooldownTicks--;
        }

        // Revolium Wave follows the same charge rules: the shot on tick 105, the end on tick 115,
        // and a cancel on early release.
        if (revoliumCharging) {
            boolean isKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
            if (!isKeyDown && !revoliumFired) {
                try {
                    UltramanAnimationHelper.stopAnimation(player, 5);
                    mc.getSoundManager().stop(ModSounds.REVOLIUM_WAVE_START.get().getLocation(), SoundSource.PLAYERS);
                    if (player.isFallFlying()) {
                        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/pose_animation", "flying.on", 5);
                    }
                } catch (Throwable ignored) {
                }
                revoliumCharging = false;
                revoliumWindupTicks = 0;
                revoliumFired = false;
            } else {
                revoliumWindupTicks++;

                if (revoliumWindupTicks == REVOLIUM_WINDUP_DURATION) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(new ThrowRevoliumWaveMessage());
                    revoliumFired = true;
                    revoliumCooldownTicks = REVOLIUM_COOLDOWN_DURATION;
                }

                if (revoliumWindupTicks >= REVOLIUM_FULL_DURATION) {
                    revoliumCharging = false;
                    revoliumWindupTicks = 0;
                    revoliumFired = false;

                    if (player.isFallFlying()) {
                        try {
                            UltramanAnimationHelper.playNamedWithFade(player,
                                    "player_animations/pose_animation", "flying.on", 5);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }

        // Liquidator uses the same rules, with the shot on tick 60 and the end on tick 65. It also
        // stops its sound when the charge ends normally.
        if (liquidatorCharging) {
            boolean isLiquidatorKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
            if (!isLiquidatorKeyDown && !liquidatorFired) {
                try {
                    UltramanAnimationHelper.stopAnimation(player, 5);
                    mc.getSoundManager().stop(ModSounds.LIQUIDATOR.get().getLocation(), SoundSource.PLAYERS);
                    if (player.isFallFlying()) {
                        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/pose_animation", "flying.on", 5);
                    }
                } catch (Throwable ignored) {
                }
                liquidatorCharging = false;
                liquidatorWindupTicks = 0;
                liquidatorFired = false;
            } else {
                liquidatorWindupTicks++;

                if (liquidatorWindupTicks == LIQUIDATOR_WINDUP_DURATION) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(new ThrowLiquidatorMessage());
                    liquidatorFired = true;
                    liquidatorCooldownTicks = LIQUIDATOR_COOLDOWN_DURATION;
                }

                if (liquidatorWindupTicks >= LIQUIDATOR_FULL_DURATION) {
                    liquidatorCharging = false;
                    liquidatorWindupTicks = 0;
                    liquidatorFired = false;
                    try {
                        mc.getSoundManager().stop(ModSounds.LIQUIDATOR.get().getLocation(), SoundSource.PLAYERS);
                    } catch (Throwable ignored) {
                    }

                    if (player.isFallFlying()) {
                        try {
                            UltramanAnimationHelper.playNamedWithFade(player,
                                    "player_animations/pose_animation", "flying.on", 5);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }

        // Not tied to a held key. Once started, the windup always completes, sends the throw after
        // 85 ticks, and then starts the 600-tick cooldown.
        if (flashColortimerWindup) {
            flashColortimerWindupTicks++;
            if (flashColortimerWindupTicks >= FLASH_COLORTIMER_WINDUP_DURATION) {
                flashColortimerWindup = false;
                flashColortimerWindupTicks = 0;

                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new ThrowFlashColortimerMessage());

                flashColortimerCooldownTicks = FLASH_COLORTIMER_COOLDOWN_DURATION;
            }
        }

        if (flashColortimerGlitterWindup) {
            flashColortimerGlitterWindupTicks++;
            if (flashColortimerGlitterWindupTicks >= FLASH_COLORTIMER_GLITTER_WINDUP_DURATION) {
                flashColortimerGlitterWindup = false;
                flashColortimerGlitterWindupTicks = 0;

                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new ThrowFlashColortimerGlitterMessage());

                flashColortimerGlitterCooldownTicks = FLASH_COLORTIMER_GLITTER_COOLDOWN_DURATION;
            }
        }

        // Completes the handheld throw after 16 ticks. This path sets the cooldown for every form,
        // including those containing "first".
        if (handThrowWindup) {
            handThrowWindupTicks++;

            if (handThrowWindupTicks >= CUTTING_WHEEL_WINDUP_DURATION) {
                com.melrovan.ultraman.client.render.HandheldCuttingWheelState.manualThrowCuttingWheel(player);

                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.cutting_wheel.launched"),
                        true
                );

                cuttingWheelCooldownTicks = CUTTING_WHEEL_COOLDOWN_DURATION;

                handThrowWindup = false;
                handThrowWindupTicks = 0;

                if (player.isFallFlying()) {
                    try {
                        UltramanAnimationHelper.playNamedWithFade(player,
                                "player_animations/pose_animation", "flying.on", 5);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        // The deploy message is sent on windup tick 10 and the cooldown is set. The decrement just
        // below runs in the same tick, so the counter reads 99 when the tick ends.
        if (barrierWindup) {
            barrierWindupTicks++;
            if (barrierWindupTicks >= BARRIER_WINDUP_DURATION) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new DeployBarrierMessage());
                barrierWindup = false;
                barrierWindupTicks = 0;
                barrierCooldownTicks = BARRIER_COOLDOWN_DURATION;
            }
        }
        if (barrierCooldownTicks > 0) barrierCooldownTicks--;

        if (ultraGuillotineCooldownTicks > 0) {
            ultraGuillotineCooldownTicks--;
        }

        if (verticalGuillotineCooldownTicks > 0) {
            verticalGuillotineCooldownTicks--;
        }

        if (ultimateGuillotineCooldownTicks > 0) {
            ultimateGuillotineCooldownTicks--;
        }

        // Held-key gating for beams and heal. Telekinetic control runs first, on every tick. If
        // the key is down without a wheel selection, or the selected slot is not on the skillbar,
        // a hint is shown at most once per 40 ticks and the method returns. That return also skips
        // the ability wheel open and close below for that tick.
        boolean useAbilityKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
        boolean hasSelectedThroughWheel = UltramanAbilityManager.getSelection().hasSelectedThroughWheel();

        handleTelekineticControl(player, useAbilityKeyDown, selectedAbility, isTransformed);

        if (useAbilityKeyDown && isTransformed && !hasSelectedThroughWheel) {
            if (lowEnergyMessageCooldown <= 0) {
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.ability.use_wheel_first",
                                ModKeyBindings.ABILITY_WHEEL_KEY.getTranslatedKeyMessage()),
                        true
                );
                lowEnergyMessageCooldown = 40;
            }
            return;
        }

        // 检查是否选择了正确的能力槽位
        boolean abilityValid = selectedAbility >= 0 && isAbilityConfigured(selectedAbility);

        if (useAbilityKeyDown && isTransformed && !abilityValid) {
            if (lowEnergyMessageCooldown <= 0) {
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.ability.not_configured",
                                ModKeyBindings.OPEN_PANEL_KEY.getTranslatedKeyMessage()),
                        true
                );
                lowEnergyMessageCooldown = 40;
            }
            return;
        }

        // Heal is slot 2 of a sky Tiga or Trigger form, or a Mebius copy slot whose copied skill
        // is "heal". Ability indexes 4 to 7 map to copy slots 0 to 3, so index 6 reads copy slot
        // 2. A null form id throws inside the try and leaves heal off.
        boolean isHealAbility = false;
        try {
            var data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            isHealAbility = (selectedAbility == 2) &&
                    (ultramanType.contains("tiga") || ultramanType.contains("trigger")) &&
                    ultramanType.contains("sky");

            if (!isHealAbility && ultramanType.contains("mebius")) {
                // Copy slots are only consulted when the slot-2 rule did not already match.
                if (selectedAbility >= 4 && selectedAbility <= 7) {
                    int copySlotIndex = selectedAbility - 4;
                    com.melrovan.ultraman.common.skillcopy.SkillCopySlot slot =
                            com.melrovan.ultraman.common.skillcopy.SkillCopyManager.getSlot(
                                    player.getUUID(), copySlotIndex);
                    if (slot != null && slot.isCopied()) {
                        if ("heal".equals(slot.getCopiedSkillId())) {
                            isHealAbility = true;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // While heal is held during its active animation phase and health is below maximum, a heal
        // tick is sent to the server every third tick.
        if (isHealAbility && useAbilityKeyDown && isTransformed && abilityValid
                && HealAnimationManager.isInActivePhase(player)) {
            if (player.getHealth() < player.getMaxHealth() && breathMessageCooldown <= 0) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new HealTickMessage());
                breathMessageCooldown = BREATH_MESSAGE_INTERVAL;
            }
        }

        // A beam fires when the key is held or lock mode is on, the slot is a beam, it is
        // configured, and it is not on the beam cooldown.
        boolean beamOnCooldown = com.melrovan.ultraman.client.render.BeamExtensionState.isBeamOnCooldown(player,
                selectedAbility);
        boolean shouldFireBeam = (useAbilityKeyDown || beamLockMode)
                && isBeamAbility(player, selectedAbility)
                && abilityValid
                && !beamOnCooldown;

        // A running Galnate or Revolium charge, or an active Leo kick, Mebius spin kick or assault
        // tactics, blocks the beam even in lock mode.
        if (galnateCharging || revoliumCharging) {
            shouldFireBeam = false;
        }
        if (com.melrovan.ultraman.client.ability.LeoKickHandler.isActive()) {
            shouldFireBeam = false;
        }
        if (com.melrovan.ultraman.client.ability.MebiusSpinKickHandler.isActive()) {
            shouldFireBeam = false;
        }
        if (com.melrovan.ultraman.client.ability.AssaultTacticsHandler.isActive()) {
            shouldFireBeam = false;
        }

        // At least 1 energy is needed. In continuous breath mode a BreathTickMessage carrying the
        // current length multiplier is sent every third tick; otherwise a ShootBeamMessage is sent
        // every second tick.
        if (shouldFireBeam && isTransformed) {
            if (hasEnoughEnergyForBeam(player)) {
                if (com.melrovan.ultraman.client.DebugConfig.USE_CONTINUOUS_BREATH) {
                    if (breathMessageCooldown <= 0) {
                        float lenMul = com.melrovan.ultraman.client.render.BeamExtensionState.getLengthMultiplier(player,
                                0f);
                        net.neoforged.neoforge.network.PacketDistributor
                                .sendToServer(new BreathTickMessage(lenMul));
                        breathMessageCooldown = BREATH_MESSAGE_INTERVAL;
                    }
                } else {
                    if (beamCooldown <= 0) {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(new ShootBeamMessage());
                        beamCooldown = FIRE_INTERVAL;
                    }
                }
            }
        }

        // The ability wheel follows the key's held state: it opens while the key is held and the
        // player is transformed, and closes on release.
        boolean abilityWheelKeyDown = ModKeyBindings.ABILITY_WHEEL_KEY.isDown();

        if (abilityWheelKeyDown && !UltramanAbilityWheelOverlay.instance.active && isTransformed) {
            UltramanAbilityWheelOverlay.instance.open();
        } else if (!abilityWheelKeyDown && UltramanAbilityWheelOverlay.instance.active) {
            UltramanAbilityWheelOverlay.instance.close();

            // The selection is read again after closing, so lock mode turns itself off with a gray
            // note if the newly chosen slot is not a beam.
            int newSelectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
            if (beamLockMode && !isBeamAbility(player, newSelectedAbility)) {
                beamLockMode = false;
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.beam_lock.auto_disabled")
                                .withStyle(ChatFormatting.GRAY),
                        true
                );
            }
        }
    }

    /**
     * Beta Capsule key. Stone mode or rage shows the blocking message. While transformed, a second
     * press within 10 ticks of the first detransforms; otherwise the press only records its tick.
     * While not transformed, not animating and not cooling down, the form must be unlocked and,
     * for most forms, at least 1200 energy must be present. Only then is START sent and the local
     * capsule animation started.
     */
    private static void handleBetaCapsuleKey(LocalPlayer player) {
        try {
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                if (data.isStoneMode() || data.isLeonixonRaging()) {
                    player.displayClientMessage(StoneModeUtil.getActionBlockedMessage(data), true);
                    return;
                }
            } catch (Throwable ignored) {
            }
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);

            boolean isPlayingAnimation = BetaCapsuleAnimationManager.isPlayingAnimation(player);

            boolean isInCooldown = transformCooldownTicks > 0;

            // While transformed, the transform cooldown is not consulted; it only gates starting a
            // new transformation.
            if (isTransformed) {
                int timeSinceLastPress = currentTick - lastBKeyPressTick;

                // For example, presses on ticks 100 and 108 differ by 8 and detransform, while
                // presses on 100 and 115 differ by 15, so 115 becomes the new first press.
                // Resetting to -999 afterwards keeps a quick third press from counting.
                if (timeSinceLastPress <= DOUBLE_TAP_WINDOW) {
                    ClientUltramanRenderer.setPlayerTransformed(player, false);
                    UltramanAbilityHandler.forceResetPlayerAttributes(player);
                    beamLockMode = false;
                    transformCooldownTicks = TRANSFORM_COOLDOWN_DURATION;
                    lastBKeyPressTick = -999;
                    return;
                } else {
                    lastBKeyPressTick = currentTick;
                }
            } else if (!isTransformed && !isPlayingAnimation && !isInCooldown) {
                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    String currentFormId = data.getUltramanType();

                    // A family counts as unlocked if any one of its forms is, so a player who has
                    // only ultraman_tiga_sky can transform while the current id is another Tiga
                    // form. Every other id must be unlocked exactly.
                    boolean hasForm = false;
                    if (currentFormId != null && currentFormId.contains("seven")) {
                        hasForm = data.hasUnlockedForm("ultraman_seven_normal")
                                || data.hasUnlockedForm("ultraman_seven_x");
                    } else if (currentFormId != null && currentFormId.contains("trigger")) {
                        hasForm = data.hasUnlockedForm("ultraman_trigger_multi")
                                || data.hasUnlockedForm("ultraman_trigger_sky")
                                || data.hasUnlockedForm("ultraman_trigger_strong");
                    } else if (currentFormId != null && currentFormId.contains("tiga")) {
                        hasForm = data.hasUnlockedForm("ultraman_tiga_multi")
                                || data.hasUnlockedForm("ultraman_tiga_sky")
                                || data.hasUnlockedForm("ultraman_tiga_strong")
                                || data.hasUnlockedForm("ultraman_tiga_glitter");
                    } else if (currentFormId != null && currentFormId.contains("dyna")) {
                        hasForm = data.hasUnlockedForm("ultraman_dyna_flash")
                                || data.hasUnlockedForm("ultraman_dyna_miracle")
                                || data.hasUnlockedForm("ultraman_dyna_strong");
                    } else if (currentFormId != null && currentFormId.contains("gaia")) {
                        hasForm = data.hasUnlockedForm("ultraman_gaia_v1")
                                || data.hasUnlockedForm("ultraman_gaia_v2")
                                || data.hasUnlockedForm("ultraman_gaia_sv");
                    } else {
                        hasForm = data.hasUnlockedForm(currentFormId);
                    }

                    if (!hasForm) {
                        return;
                    }

                    // Leonixon, and Gaia or Agul forms without "sv" in either case, skip the
                    // energy check: ultraman_agul_v2 needs none, while ultraman_gaia_sv needs
                    // 1200. Any exception in these checks aborts the attempt.
                    boolean isLeonixon = currentFormId != null && currentFormId.contains("leonixon");
                    boolean isGaiaAgulV1V2 = currentFormId != null
                            && (currentFormId.contains("gaia") || currentFormId.contains("agul"))
                            && !currentFormId.contains("sv")
                            && !currentFormId.contains("SV");

                    if (!isLeonixon && !isGaiaAgulV1V2) {
                        if (data.getCurrentEnergy() < 1200.0f) {
                            player.displayClientMessage(
                                    Component.translatable("message.ultraman_mod.energy.insufficient",
                                            1200),
                                    true
                            );
                            return;
                        }
                    }
                } catch (Throwable e) {
                    return;
                }

                // The skip flag is cleared first and then set only for Gaia or Agul ids, so Ctrl
                // on other forms is ignored and an old value never carries over.
                KeyInputHandler.resetSkipGaiaRedBallSequence();

                try {
                    UltramanEnergyData ctrlData = UltramanEnergyData.getData(player);
                    String ctrlFormId = ctrlData.getUltramanType();
                    if (ctrlFormId != null && (ctrlFormId.contains("gaia") || ctrlFormId.contains("agul"))) {
                        // Ctrl is read at the moment of the press, so it has to be held while
                        // pressing the capsule key.
                        KeyInputHandler.skipGaiaRedBallSequence = Screen.hasControlDown();
                    }
                } catch (Throwable ignored) {
                }

                // START is sent before the local animation begins, with the skip flag the server
                // needs for that sequence.
                PacketDistributor.sendToServer(
                        new BetaCapsuleStateMessage(player.getId(), BetaCapsuleStateMessage.Type.START, KeyInputHandler.skipGaiaRedBallSequence)
                );

                BetaCapsuleAnimationManager.startBetaCapsuleAnimation(player);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Size toggle. It needs a transformed player outside stone mode and rage, the size change slot
     * on the skillbar, and the cooldown at zero. The new scale is flipped in local data before the
     * server is told, and the 100-tick cooldown starts. A remaining 30 ticks shows as 1.5 seconds.
     */
    private static void handleToggleSizeKey(LocalPlayer player) {
        try {
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                if (data.isStoneMode() || data.isLeonixonRaging()) {
                    return;
                }
            } catch (Throwable ignored) {
            }
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) {
                return;
            }
            int sizeChangeIndex = getSizeChangeAbilityIndex(player);
            if (!isAbilityConfigured(sizeChangeIndex)) {
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.ability.size_not_configured",
                                ModKeyBindings.OPEN_PANEL_KEY.getTranslatedKeyMessage()),
                        true
                );
                return;
            }
            if (sizeCooldownTicks > 0) {
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.size_change.cooldown",
                                String.format("%.1f", sizeCooldownTicks / 20.0f)),
                        true
                );
                return;
            }

            var data = UltramanEnergyData.getData(player);
            // The next scale is the opposite of the local value, so the client's data decides the
            // direction of the toggle.
            boolean next = !data.isFullScale();
            data.setFullScale(next);

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new ToggleSizeMessage(next));

            sizeCooldownTicks = SIZE_COOLDOWN_DURATION;
        } catch (Throwable e) {
        }
    }

    /**
     * Routes the form key by substring, in order. Any trigger id opens its wheel. gaia_v2 or
     * gaia_sv, and agul_v2 or agul_sv, go to their delayed toggles. Other non-Seven forms stop.
     * Seven switches immediately, updating local data and the render entity after sending the
     * server messages.
     */
    private static void handleSevenFormToggle(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            var data = UltramanEnergyData.getData(player);
            String currentType = data.getUltramanType();

            if (currentType == null) return;

            if (currentType.contains("trigger")) {
                TriggerMorphologyWheelOverlay.instance.open();
                return;
            }

            if (currentType.contains("gaia_v2") || currentType.contains("gaia_sv")) {
                handleGaiaFormToggle(player, data, currentType);
                return;
            }

            if (currentType.contains("agul_v2") || currentType.contains("agul_sv")) {
                handleAgulFormToggle(player, data, currentType);
                return;
            }

            if (currentType.contains("ultraman_max")) {
            }

            if (!currentType.contains("ultraman_seven")) return;

            if (data.isStoneMode()) return;

            String newUltramanType;
            String newForm;

            // Only the exact id ultraman_seven_normal goes to X, and only if X is unlocked.
            // ultraman_seven_x, or any other Seven id, goes back to normal.
            if (currentType.equals("ultraman_seven_normal")) {
                newUltramanType = "ultraman_seven_x";
                newForm = "X";
                if (!data.hasUnlockedForm("ultraman_seven_x")) {
                    player.displayClientMessage(
                            Component.translatable("message.ultraman_mod.seven_x.not_unlocked"),
                            true
                    );
                    return;
                }
            } else {
                newUltramanType = "ultraman_seven_normal";
                newForm = "Normal";
            }

            try {
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                if (mc.level != null) {
                    mc.level.playLocalSound(
                            player.getX(), player.getY(), player.getZ(),
                            ModSounds.SEVENCHANGE.get(), SoundSource.PLAYERS, 1.0F, 1.0F, false
                    );
                }
            } catch (Throwable ignored) {}

            // Seven reuses the Tiga change animation and its remote animation message.
            UltramanAnimationHelper.playDirect(player, "tiga_morphology");
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new TigaMorphologyAnimationMessage(player.getId()));

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new SevenFormChangeMessage());

            // Local data is updated right away so the form renders without waiting for the server.
            data.setUltramanType(newUltramanType);

            try {
                com.melrovan.ultraman.entity.UltramanEntity ultramanEntity =
                        com.melrovan.ultraman.client.renderer.ClientUltramanRenderer.getOrCreateUltraman(player);
                if (ultramanEntity != null) {
                    ultramanEntity.setUltramanType(newUltramanType);
                }
            } catch (Throwable ignored) {
            }

            player.displayClientMessage(
                    Component.translatable("message.ultraman_mod.seven.form_change", newForm),
                    true
            );

        } catch (Throwable e) {
        }
    }

    /**
     * Starts a Gaia form change. It shows the remaining cooldown if there is one, ignores presses
     * while a change is pending, and maps v2 to sv (if unlocked) and any other id to v2. The
     * animation, sound, remote animation message and glow start now, and onClientTick sends the
     * change itself 20 ticks later.
     */
    private static void handleGaiaFormToggle(LocalPlayer player, UltramanEnergyData data, String currentType) {
        try {
            if (data.isStoneMode()) return;

            if (gaiaFormCooldownTicks > 0) {
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.gaia.form_cooldown",
                                String.format("%.1f", gaiaFormCooldownTicks / 20.0f)),
                        true
                );
                return;
            }

            // A second press during the 20-tick delay is dropped silently, so the first choice
            // always stands.
            if (gaiaFormDelayActive) return;

            String newUltramanType;
            String newForm;

            if (currentType.equals("ultraman_gaia_v2")) {
                newUltramanType = "ultraman_gaia_sv";
                newForm = "SV";
                if (!data.hasUnlockedForm("ultraman_gaia_sv")) {
                    player.displayClientMessage(
                            Component.translatable("message.ultraman_mod.gaia_sv.not_unlocked"),
                            true
                    );
                    return;
                }
            } else {
                newUltramanType = "ultraman_gaia_v2";
                newForm = "V2";
            }

            UltramanAnimationHelper.playNamed(player, "player_animations/gaia_animation", "gaia_change");

            try {
                if (net.minecraft.client.Minecraft.getInstance().level != null) {
                    net.minecraft.client.Minecraft.getInstance().level.playLocalSound(
                            player.getX(), player.getY(), player.getZ(),
                            ModSounds.GAIA_CHANGE.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F, false
                    );
                }
            } catch (Throwable ignored) {
            }

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new GaiaFormAnimationMessage(player.getId()));

            com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer
                    .triggerGaiaFormGlow(player.getId());

            gaiaFormDelayActive = true;
            gaiaFormDelayTicks = 0;
            gaiaFormNewType = newUltramanType;

        } catch (Throwable e) {
        }
    }

    /**
     * Mirror of handleGaiaFormToggle for Agul ids. It shares the same pending-change and cooldown
     * fields, so a Gaia change and an Agul change cannot overlap.
     */
    private static void handleAgulFormToggle(LocalPlayer player, UltramanEnergyData data, String currentType) {
        try {
            if (data.isStoneMode()) return;

            if (gaiaFormCooldownTicks > 0) {
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.agul.form_cooldown",
                                String.format("%.1f", gaiaFormCooldownTicks / 20.0f)),
                        true
                );
                return;
            }

            if (gaiaFormDelayActive) return;

            String newUltramanType;
            String newForm;

            if (currentType.equals("ultraman_agul_v2")) {
                newUltramanType = "ultraman_agul_sv";
                newForm = "SV";
                if (!data.hasUnlockedForm("ultraman_agul_sv")) {
                    player.displayClientMessage(
                            Component.translatable("message.ultraman_mod.agul_sv.not_unlocked"),
                            true
                    );
                    return;
                }
            } else {
                newUltramanType = "ultraman_agul_v2";
                newForm = "V2";
            }

            UltramanAnimationHelper.playNamed(player, "player_animations/gaia_animation", "gaia_change");

            try {
                if (net.minecraft.client.Minecraft.getInstance().level != null) {
                    net.minecraft.client.Minecraft.getInstance().level.playLocalSound(
                            player.getX(), player.getY(), player.getZ(),
                            ModSounds.GAIA_CHANGE.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.0F, false
                    );
                }
            } catch (Throwable ignored) {
            }

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new GaiaFormAnimationMessage(player.getId()));

            com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer
                    .triggerGaiaFormGlow(player.getId());

            gaiaFormDelayActive = true;
            gaiaFormDelayTicks = 0;
            gaiaFormNewType = newUltramanType;

        } catch (Throwable e) {
        }
    }

    /**
     * Starts a barrier windup when none is running or cooling, the player is transformed, the form
     * is not Dyna Flash, the form's ultra_barrier ability is on the skillbar, and 300 energy is
     * available. onClientTick sends the deploy message and starts the cooldown 10 ticks later.
     */
    private static void handleDeployBarrierKey(LocalPlayer player) {
        if (barrierWindup) return;
        if (barrierCooldownTicks > 0) return;

        if (!ClientUltramanRenderer.isPlayerTransformed(player)) return;

        var energyData = UltramanEnergyData.getData(player);
        String ultramanType = energyData.getUltramanType();

        // Dyna Flash is excluded by substring, so any id with both "dyna" and "flash" returns
        // here.
        boolean isDynaFlash = ultramanType != null && ultramanType.contains("dyna")
                && ultramanType.contains("flash");
        if (isDynaFlash) return;

        int barrierIndex = -1;
        try {
            // A missing type or a failed lookup leaves the index at -1, which the next check
            // rejects.
            var type = com.melrovan.ultraman.client.ability.AbilityRegistry.getType(player);
            if (type != null) {
                barrierIndex = type.getAbilityIndexById("ultra_barrier");
            }
        } catch (Throwable ignored) {}

        if (barrierIndex < 0 || !isAbilityConfigured(barrierIndex)) return;

        final float BARRIER_COST = 300.0f;

        if (energyData.getCurrentEnergy() < BARRIER_COST) {
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.energy.insufficient.barrier"),
                true
            );
            return;
        }

        barrierWindup = true;
        barrierWindupTicks = 0;

        try {
            String animFile = getSkillAnimationFile(player);
            UltramanAnimationHelper.playNamedWithFade(player, animFile, "ultra_barrier", 2);
        } catch (Throwable e) {
            com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to play barrier animation", e);
        }

        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new BarrierAnimationMessage());
    }

    /**
     * Cutting wheel press. It refuses while the handheld wheel is held or a throw is winding up,
     * when the form's cutting_wheel slot is not configured, below 10 energy, or during the
     * cooldown unless the id contains "first". A crouching Ace summons the handheld wheel instead
     * of throwing; otherwise the slash animation and a 16-tick windup start.
     */
    private static void handleCuttingWheelKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            if (com.melrovan.ultraman.client.render.HandheldCuttingWheelState.isHolding(player)) {
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.cutting_wheel.holding"),
                        true
                );
                return;
            }

            if (cuttingWheelWindup) return;

            var data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            int cuttingWheelIndex = -1;
            try {
                var type = com.melrovan.ultraman.client.ability.AbilityRegistry.getType(player);
                if (type != null) {
                    cuttingWheelIndex = type.getAbilityIndexById("cutting_wheel");
                }
            } catch (Throwable ignored) {
            }

            if (cuttingWheelIndex < 0 || !isAbilityConfigured(cuttingWheelIndex)) {
                return;
            }

            final float CUTTING_WHEEL_COST = 10.0f;
            if (data.getCurrentEnergy() < CUTTING_WHEEL_COST) {
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.energy.insufficient.cutting_wheel"),
                        true
                );
                return;
            }

            boolean isCrouching = player.isCrouching();
            boolean isFirstUltraman = ultramanType != null && ultramanType.contains("first");

            // Forms containing "first" ignore the cooldown here, and the tick handler never sets
            // one for them after a thrown windup.
            if (!isFirstUltraman && cuttingWheelCooldownTicks > 0) return;

            // The handheld summon sets neither a windup nor a cooldown; the throw is started later
            // from onClientTick when use is pressed.
            if (isCrouching && ultramanType != null && ultramanType.contains("ace")) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new com.melrovan.ultraman.network.SummonHandheldWheelMessage());

                com.melrovan.ultraman.client.render.HandheldCuttingWheelState.startHolding(player);

                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.cutting_wheel.equipped"),
                        true
                );
            } else {
                boolean isFlying = player.isFallFlying();
                try {
                    String animName = isFlying ? "flying.ultra_slash" : "ultra_slash";
                    String animFile = getSkillAnimationFile(player);
                    UltramanAnimationHelper.playNamedWithFade(player, animFile, animName, 2);
                } catch (Throwable ignored) {
                }

                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new CuttingWheelAnimationMessage(isFlying));

                cuttingWheelWindup = true;
                cuttingWheelWindupTicks = 0;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runbolt press: the player must be transformed, not winding up or cooling down, and have 250
     * energy. The animation and sound play locally and the server is asked to play the animation
     * for others. The effect id is then bumped and the effect flag cleared before the windup
     * starts, so the new cast gets a new id.
     */
    private static void handleRunboltKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            if (runboltWindup) return;
            if (runboltCooldownTicks > 0) return;

            var data = UltramanEnergyData.getData(player);
            final float RUNBOLT_COST = 250.0f;

            if (data.getCurrentEnergy() < RUNBOLT_COST) {
                if (lowEnergyMessageCooldown <= 0) {
                    player.displayClientMessage(
                            net.minecraft.network.chat.Component.translatable("message.ultraman_mod.energy.insufficient"),
                            true
                    );
                    lowEnergyMessageCooldown = 40;
                }
                return;
            }

            try {
                com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playAnimation(
                        player,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("ultraman_mod", "runboldt"),
                        true
                );
            } catch (Throwable ignored) {
            }

            try {
                net.minecraft.sounds.SoundEvent runboldtSound = com.melrovan.ultraman.registry.ModSounds.RUNBOLDT.get();
                player.level().playSound(
                        player,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        runboldtSound,
                        net.minecraft.sounds.SoundSource.PLAYERS,
                        1.0F,
                        1.0F
                );
            } catch (Throwable ignored) {
            }

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new RunboltAnimationMessage());

            // Bumping before setting runboltWindup makes the id used on windup tick 10 belong to
            // this cast.
            runboldtVfxWindupId++;
            runboldtVfxPlaying = false;

            runboltWindup = true;
            runboltWindupTicks = 0;

        } catch (Throwable ignored) {
        }
    }

    /**
     * Galnate press: the player must be transformed, not charging or cooling down, and have 150
     * energy. It starts the animation, the remote animation and the start sound, then starts the
     * charge. Holding the key for 130 ticks fires it from onClientTick.
     */
    private static void handleGalnateKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            if (galnateCharging) return;
            if (galnateCooldownTicks > 0) return;

            var data = UltramanEnergyData.getData(player);
            final float GALNATE_COST = 150.0f;

            if (data.getCurrentEnergy() < GALNATE_COST) {
                if (lowEnergyMessageCooldown <= 0) {
                    player.displayClientMessage(
                            net.minecraft.network.chat.Component.translatable("message.ultraman_mod.energy.insufficient"),
                            true
                    );
                    lowEnergyMessageCooldown = 40;
                }
                return;
            }

            try {
                com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playAnimation(
                        player,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("ultraman_mod", "galnate_bomber"),
                        true
                );
            } catch (Throwable ignored) {
            }

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new GalnateAnimationMessage());

            try {
                player.level().playSound(
                        player,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        ModSounds.GALNATE_BOMBER_START.get(),
                        SoundSource.PLAYERS,
                        1.0F,
                        1.0F
                );
            } catch (Throwable ignored) {
            }

            galnateCharging = true;
            galnateWindupTicks = 0;
            galnateFired = false;

        } catch (Throwable ignored) {
        }
    }

    /**
     * Revolium press: it starts the animation, the remote animation and the start sound, then the
     * charge, once the transformed, charging and cooldown checks pass.
     */
    private static void handleRevoliumWaveKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            if (revoliumCharging) return;
            if (revoliumCooldownTicks > 0) return;

            try {
                com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playAnimation(
                        player,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("ultraman_mod", "revolium_wave"),
                        true
                );
            } catch (Throwable ignored) {
            }

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new RevoliumAnimationMessage());

            try {
                player.level().playSound(
                        player,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        ModSounds.REVOLIUM_WAVE_START.get(),
                        SoundSource.PLAYERS,
                        1.0F,
                        1.0F
                );
            } catch (Throwable ignored) {
            }

            revoliumCharging = true;
            revoliumWindupTicks = 0;
            revoliumFired = false;

        } catch (Throwable ignored) {
        }
    }

    /**
     * Flash Colortimer press: the player must be transformed, not winding up or cooling down, and
     * have 1000 energy. The sound plays at volume 2.0, and the throw follows 85 ticks later
     * regardless of the key.
     */
    private static void handleFlashColortimerKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            if (flashColortimerWindup) return;
            if (flashColortimerCooldownTicks > 0) return;

            var data = UltramanEnergyData.getData(player);
            final float FLASH_COLORTIMER_COST = 1000.0f;

            if (data.getCurrentEnergy() < FLASH_COLORTIMER_COST) {
                if (lowEnergyMessageCooldown <= 0) {
                    player.displayClientMessage(
                            net.minecraft.network.chat.Component.translatable("message.ultraman_mod.energy.insufficient"),
                            true
                    );
                    lowEnergyMessageCooldown = 40;
                }
                return;
            }

            try {
                com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playAnimation(
                        player,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("ultraman_mod", "flash_colortimer"),
                        true
                );
            } catch (Throwable ignored) {
            }

            try {
                net.minecraft.sounds.SoundEvent flashSound = com.melrovan.ultraman.registry.ModSounds.FLASH_COLORTIMER.get();
                player.level().playSound(
                        player,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        flashSound,
                        net.minecraft.sounds.SoundSource.PLAYERS,
                        2.0F,
                        1.0F
                );
            } catch (Throwable ignored) {
            }

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new FlashColortimerAnimationMessage());

            flashColortimerWindup = true;
            flashColortimerWindupTicks = 0;

        } catch (Throwable ignored) {
        }
    }

    /**
     * Liquidator press: the player must be transformed, not charging or cooling down, and have 150
     * energy. The charge must then be held for 60 ticks.
     */
    private static void handleLiquidatorKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            if (liquidatorCharging) return;
            if (liquidatorCooldownTicks > 0) return;

            var data = UltramanEnergyData.getData(player);
            final float LIQUIDATOR_COST = 150.0f;

            if (data.getCurrentEnergy() < LIQUIDATOR_COST) {
                if (lowEnergyMessageCooldown <= 0) {
                    player.displayClientMessage(
                            net.minecraft.network.chat.Component.translatable("message.ultraman_mod.energy.insufficient"),
                            true
                    );
                    lowEnergyMessageCooldown = 40;
                }
                return;
            }

            try {
                com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playAnimation(
                        player,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("ultraman_mod", "liquidator"),
                        true
                );
            } catch (Throwable ignored) {
            }

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new LiquidatorAnimationMessage());

            try {
                player.level().playSound(
                        player,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        ModSounds.LIQUIDATOR.get(),
                        SoundSource.PLAYERS,
                        1.0F,
                        1.0F
                );
            } catch (Throwable ignored) {
            }

            liquidatorCharging = true;
            liquidatorWindupTicks = 0;
            liquidatorFired = false;

        } catch (Throwable ignored) {
        }
    }

    /**
     * Glitter variant of Flash Colortimer, with its own windup and cooldown but the same animation
     * and sound.
     */
    private static void handleFlashColortimerGlitterKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            if (flashColortimerGlitterWindup) return;
            if (flashColortimerGlitterCooldownTicks > 0) return;

            var data = UltramanEnergyData.getData(player);
            final float FLASH_COLORTIMER_GLITTER_COST = 1000.0f;

            if (data.getCurrentEnergy() < FLASH_COLORTIMER_GLITTER_COST) {
                if (lowEnergyMessageCooldown <= 0) {
                    player.displayClientMessage(
                            net.minecraft.network.chat.Component.translatable("message.ultraman_mod.energy.insufficient"),
                            true
                    );
                    lowEnergyMessageCooldown = 40;
                }
                return;
            }

            try {
                com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playAnimation(
                        player,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("ultraman_mod", "flash_colortimer"),
                        true
                );
            } catch (Throwable ignored) {
            }

            try {
                net.minecraft.sounds.SoundEvent flashSound = com.melrovan.ultraman.registry.ModSounds.FLASH_COLORTIMER.get();
                player.level().playSound(
                        player,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        flashSound,
                        net.minecraft.sounds.SoundSource.PLAYERS,
                        2.0F,
                        1.0F
                );
            } catch (Throwable ignored) {
            }

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new FlashColortimerGlitterAnimationMessage());

            flashColortimerGlitterWindup = true;
            flashColortimerGlitterWindupTicks = 0;

        } catch (Throwable ignored) {
        }
    }

    /**
     * Lightning Fist press. It is skipped while its cooldown runs, while it is already active, in
     * stone mode or rage, or when untransformed. It plays the animation and sound and asks the
     * server to activate, without setting any cooldown. Failures are logged.
     */
    private static void handleLightningFistKey(LocalPlayer player) {
        try {
            if (lightningFistCooldownTicks > 0) return;

            var data = UltramanEnergyData.getData(player);
            if (data.isLightningFistActive()) return;
            if (data.isStoneMode() || data.isLeonixonRaging()) return;

            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            try {
                com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playAnimation(
                        player,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                "ultraman_mod",
                                "tiga_lightning_fist"
                        ),
                        true
                );
            } catch (Throwable e) {
                com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to play Lightning Fist animation", e);
            }

            try {
                player.level().playSound(
                        player,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        com.melrovan.ultraman.registry.ModSounds.TIGA_LIGHTNING_FIST.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS,
                        1.0F,
                        1.0F
                );
            } catch (Throwable e) {
                com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to play Lightning Fist sound", e);
            }

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.melrovan.ultraman.network.ActivateLightningFistMessage());

        } catch (Throwable e) {
            com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to handle Lightning Fist key", e);
        }
    }

    /**
     * Glitter variant: the same checks against its own active flag and cooldown, the same
     * animation and sound, and a different server message.
     */
    private static void handleLightningFistGlitterKey(LocalPlayer player) {
        try {
            if (lightningFistGlitterCooldownTicks > 0) return;

            var data = UltramanEnergyData.getData(player);
            if (data.isLightningFistGlitterActive()) return;
            if (data.isStoneMode() || data.isLeonixonRaging()) return;

            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            try {
                com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playAnimation(
                        player,
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                "ultraman_mod",
                                "tiga_lightning_fist"
                        ),
                        true
                );
            } catch (Throwable e) {
                com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to play Lightning Fist Glitter animation", e);
            }

            try {
                player.level().playSound(
                        player,
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        com.melrovan.ultraman.registry.ModSounds.TIGA_LIGHTNING_FIST.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS,
                        1.0F,
                        1.0F
                );
            } catch (Throwable e) {
                com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to play Lightning Fist Glitter sound", e);
            }

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.melrovan.ultraman.network.ActivateLightningFistGlitterMessage());

        } catch (Throwable e) {
            com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to handle Lightning Fist Glitter key", e);
        }
    }

    /**
     * Sends the activation when the player is transformed and off cooldown; the cooldown itself is
     * left for others to set.
     */
    private static void handleThunderSprintKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            if (thunderSprintCooldownTicks > 0) return;

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.melrovan.ultraman.network.ThunderSprintActivateMessage());

        } catch (Throwable e) {
            com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to handle Thunder Sprint key", e);
        }
    }

    /**
     * Local mirror of speed move, flipped on each press in handleSpeedMoveKey alongside a toggle
     * message. It gates the double-tap dash and the teleport attack, and nothing here reads it
     * back from the server.
     */
    private static boolean speedMoveActiveClient = false;

    private static void handleSpeedMoveKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            // Flipped before sending, so a message the server rejects still leaves the local flag
            // changed.
            speedMoveActiveClient = !speedMoveActiveClient;

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.melrovan.ultraman.network.SpeedMoveToggleMessage());

        } catch (Throwable e) {
            com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to handle Speed Move key", e);
        }
    }

    /**
     * Ticks left before a pending Speed Force activation takes effect; tickSpeedForceActivation
     * counts it down.
     */
    private static int speedForceActivationDelay = 0;

    private static boolean speedForcePendingActivation = false;

    /**
     * When Speed Force is off, the press plays its animation and schedules activation 15 ticks
     * later, ignoring further presses while pending. When it is on, it switches off at once: the
     * local flag is cleared, collision and gravity are restored on the player, and the toggle is
     * sent.
     */
    private static void handleSpeedForceKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            var data = UltramanEnergyData.getData(player);
            boolean isCurrentlyActive = data.isSpeedForceActive();

            if (!isCurrentlyActive) {
                if (speedForcePendingActivation) return;

                com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playNamedWithFade(
                        player,
                        "player_animations/leonixon",
                        "speed_force",
                        2
                );

                speedForcePendingActivation = true;
                speedForceActivationDelay = 15;

            } else {
                data.setSpeedForceActive(false);
                // noPhysics and no-gravity are reset on the client player directly so movement
                // returns to normal without waiting for the server.
                player.noPhysics = false;
                player.setNoGravity(false);

                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new com.melrovan.ultraman.network.SpeedForceToggleMessage());
            }

        } catch (Throwable e) {
            com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to handle Speed Force key", e);
        }
    }

    /**
     * Public so other code can cancel a scheduled activation before it fires.
     */
    public static void clearSpeedForcePending() {
        speedForcePendingActivation = false;
        speedForceActivationDelay = 0;
    }

    /**
     * Called first thing in onClientTick, before the pause check, so the delay also runs while
     * paused. After 15 calls it sets the local flag and sends the same toggle message used to
     * switch off. If there is no local player by then, the pending state is simply dropped.
     */
    public static void tickSpeedForceActivation() {
        if (!speedForcePendingActivation) return;

        speedForceActivationDelay--;
        if (speedForceActivationDelay <= 0) {
            speedForcePendingActivation = false;

            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                var data = UltramanEnergyData.getData(mc.player);
                data.setSpeedForceActive(true);

                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new com.melrovan.ultraman.network.SpeedForceToggleMessage());
            }
        }
    }

    /**
     * Instant Strike targets only the living entity under the crosshair. With none, it shows a red
     * message and sends nothing.
     */
    private static void handleInstantStrikeKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            Minecraft mc = Minecraft.getInstance();
            Entity targetEntity = null;

            // Entities that are dead or not living are ignored, so aiming at an item or a dying
            // mob counts as no target.
            if (mc.crosshairPickEntity instanceof LivingEntity living && living.isAlive()) {
                targetEntity = living;
            }

            if (targetEntity == null) {
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.instant_strike.no_target")
                                .withStyle(net.minecraft.ChatFormatting.RED),
                        true
                );
                return;
            }

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new InstantStrikeMessage(targetEntity.getId()));

        } catch (Throwable e) {
            com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to handle Instant Strike key", e);
        }
    }

    /**
     * Vertical guillotine press: the player must be transformed, not in a delay or cooldown, and
     * have 150 energy. It starts the animation and tracker, tells the server to animate for
     * others, starts the 20-tick delay, and starts the 100-tick cooldown immediately.
     */
    private static void handleVerticalGuillotineKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            if (verticalGuillotineDelayActive) return;
            if (verticalGuillotineCooldownTicks > 0) return;

            var data = UltramanEnergyData.getData(player);
            final float REQUIRED_ENERGY = 150.0f;

            if (data.getCurrentEnergy() < REQUIRED_ENERGY) {
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.energy.insufficient.vertical_guillotine",
                                (int) REQUIRED_ENERGY),
                        true
                );
                return;
            }

            com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playNamedWithFade(
                    player,
                    "player_animations/ace_animation",
                    "vertical_guillotine",
                    2
            );

            com.melrovan.ultraman.client.animation.GuillotineAnimationTracker.startAnimation(
                    player,
                    com.melrovan.ultraman.client.animation.GuillotineAnimationTracker.AnimationType.VERTICAL_GUILLOTINE
            );

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.melrovan.ultraman.network.PlayVerticalGuillotineAnimationMessage(player.getId()));

            verticalGuillotineDelayActive = true;
            verticalGuillotineDelayTicks = 0;

            verticalGuillotineCooldownTicks = VERTICAL_GUILLOTINE_COOLDOWN_DURATION;

        } catch (Throwable e) {
            com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to start vertical guillotine animation", e);
        }
    }

    /**
     * Ultimate guillotine: 1200 energy, a 40-tick delay before the throw, and a 400-tick cooldown
     * from the press.
     */
    private static void handleUltimateGuillotineKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            if (ultimateGuillotineDelayActive) return;
            if (ultimateGuillotineCooldownTicks > 0) return;

            var data = UltramanEnergyData.getData(player);
            final float REQUIRED_ENERGY = 1200.0f;

            if (data.getCurrentEnergy() < REQUIRED_ENERGY) {
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.energy.insufficient.ultimate_guillotine",
                                (int) REQUIRED_ENERGY),
                        true
                );
                return;
            }

            com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playNamedWithFade(
                    player,
                    "player_animations/ace_animation",
                    "ultimate_guillotine",
                    2
            );

            com.melrovan.ultraman.client.animation.GuillotineAnimationTracker.startAnimation(
                    player,
                    com.melrovan.ultraman.client.animation.GuillotineAnimationTracker.AnimationType.ULTIMATE_GUILLOTINE
            );

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.melrovan.ultraman.network.PlayUltimateGuillotineAnimationMessage(player.getId()));

            ultimateGuillotineDelayActive = true;
            ultimateGuillotineDelayTicks = 0;

            ultimateGuillotineCooldownTicks = ULTIMATE_GUILLOTINE_COOLDOWN_DURATION;

        } catch (Throwable e) {
            com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to start ultimate guillotine animation", e);
        }
    }

    /**
     * Ultra guillotine: 200 energy, a 35-tick delay, and a 200-tick cooldown from the press. It
     * also refuses while any guillotine projectile owned by this player is within 200 blocks of
     * its bounding box, among the entities the client has loaded.
     */
    private static void handleUltraGuillotineKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            if (guillotineDelayActive) return;
            if (ultraGuillotineCooldownTicks > 0) return;

            var data = UltramanEnergyData.getData(player);
            final float REQUIRED_ENERGY = 200.0f;

            if (data.getCurrentEnergy() < REQUIRED_ENERGY) {
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.energy.insufficient.ultra_guillotine",
                                (int) REQUIRED_ENERGY),
                        true
                );
                return;
            }

            // The owner is matched by UUID, so projectiles whose owner the client cannot resolve
            // do not block a new throw.
            boolean hasExistingGuillotine = player.level().getEntitiesOfClass(
                    com.melrovan.ultraman.entity.projectile.UltraGuillotineProjectile.class,
                    player.getBoundingBox().inflate(200.0),
                    guillotine -> {
                        Entity owner = guillotine.getOwner();
                        return owner != null && owner.getUUID().equals(player.getUUID());
                    }
            ).size() > 0;

            if (hasExistingGuillotine) {
                player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.ultraman_mod.guillotine.already_exists"),
                        true
                );
                return;
            }

            com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playNamedWithFade(
                    player,
                    "player_animations/ace_animation",
                    "ultra_guillotine",
                    2
            );

            com.melrovan.ultraman.client.animation.GuillotineAnimationTracker.startAnimation(player);

            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new PlayGuillotineAnimationMessage(player.getId()));

            guillotineDelayActive = true;
            guillotineDelayTicks = 0;

            ultraGuillotineCooldownTicks = ULTRA_GUILLOTINE_COOLDOWN_DURATION;

        } catch (Throwable e) {
            com.melrovan.ultraman.UltramanMod.LOGGER.error("Failed to start guillotine animation", e);
        }
    }

    /**
     * On the client, a beam only needs an energy value of 1 or more.
     */
    private static boolean hasEnoughEnergyForBeam(LocalPlayer player) {
        var data = UltramanEnergyData.getData(player);
        return data.getCurrentEnergy() >= 1.0f;
    }

    /**
     * One 40-tick throttle shared by several hints: use the wheel first, slot not configured,
     * insufficient energy, and Eye Slugger not thrown. Showing one of them holds the others back
     * for two seconds.
     */
    private static int lowEnergyMessageCooldown = 0;

    /**
     * Shows the beam energy hint at most once per 40 ticks through the shared throttle.
     */
    private static void showLowEnergyMessage(LocalPlayer player) {
        if (lowEnergyMessageCooldown <= 0) {
            player.displayClientMessage(
                    Component.translatable("message.ultraman_mod.energy.insufficient.beam"),
                    true
            );

            lowEnergyMessageCooldown = 40;
        }
    }

    /**
     * Colour for Tiga and Trigger morphology names. Ids outside the table, such as "glitter", come
     * out white.
     */
    private static ChatFormatting getMorphologyColor(String morphologyId) {
        return switch (morphologyId) {
            case "multi" -> ChatFormatting.LIGHT_PURPLE;
            case "sky" -> ChatFormatting.AQUA;
            case "strong" -> ChatFormatting.RED;
            default -> ChatFormatting.WHITE;
        };
    }

    /**
     * Dyna table: "strong" is red here as in the Tiga table, while "flash" and "miracle" get their
     * own colours.
     */
    private static ChatFormatting getDynaMorphologyColor(String morphologyId) {
        return switch (morphologyId) {
            case "flash" -> ChatFormatting.AQUA;
            case "miracle" -> ChatFormatting.LIGHT_PURPLE;
            case "strong" -> ChatFormatting.RED;
            default -> ChatFormatting.WHITE;
        };
    }

    private static void handleAbilityWheelKey(LocalPlayer player) {}

    /**
     * The index of the ability AbilityRegistry flags as size change in the player's form. Only a
     * form without one falls to the family checks below; unmatched types and any failure give 3.
     */
    private static int getSizeChangeAbilityIndex(Player player) {
        try {
            var type = com.melrovan.ultraman.client.ability.AbilityRegistry.getType(player);
            for (int i = 0; i < type.getAbilityCount(); i++) if (type.isSizeChangeAbility(i)) return i;
            var data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            // The family checks run in order and the first match decides: ultraman_dyna_strong
            // gives 2, ultraman_dyna_flash gives 1, a sky Tiga gives 0, and every other Tiga gives
            // 3.
            if (ultramanType != null && ultramanType.contains("dyna")) {
                if (ultramanType.contains("dyna_strong")) {
                    return 2;
                } else {
                    return 1;
                }
            }

            if (ultramanType != null && ultramanType.contains("taro")) {
                return 2;
            }

            if (ultramanType != null && ultramanType.contains("tiga")) {
                if (ultramanType.contains("sky")) {
                    return 0;
                } else if (ultramanType.contains("multi")) {
                    return 3;
                } else if (ultramanType.contains("strong")) {
                    return 3;
                } else {
                    return 3;
                }
            }

            if (ultramanType != null && ultramanType.contains("ultraman_leo")) {
                return 1;
            }

            if (ultramanType != null && ultramanType.contains("ultraman_gaia")) {
                return 2;
            }

            if (ultramanType != null && ultramanType.contains("ultraman_agul")) {
                return 0;
            }

            if (ultramanType != null && ultramanType.contains("ultraman_max")) {
                return 0;
            }

            if (ultramanType != null && ultramanType.contains("ultraman_mebius")) {
                return 0;
            }

            return 3;
        } catch (Throwable ignored) {
            return 3;
        }
    }

    /**
     * True when the index appears in any entry of the local player's skillbar config; how many
     * times it appears does not matter. Without a player it is false.
     */
    private static boolean isAbilityConfigured(int abilityIndex) {
        var mc = Minecraft.getInstance();
        if (mc.player == null) return false;

        // The config is read fresh on every call, so panel edits take effect on the next press or
        // tick.
        int[] config = UltramanPanelScreen.getSkillbarConfig(mc.player);
        for (int configuredAbility : config) {
            if (configuredAbility == abilityIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles one press of the use key for abilities that act on press; held beams and heal are
     * driven by onClientTick instead. It needs a transformed player and a wheel selection, moves a
     * listed weapon out of the main hand, then requires a configured slot and dispatches by slot
     * number and form.
     */
    private static void handleUseAbilityKey(LocalPlayer player) {
        try {
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            if (!UltramanAbilityManager.getSelection().hasSelectedThroughWheel()) {
                return;
            }

            // The swap is requested before the slot is validated, so it happens even if the slot
            // turns out to be unconfigured or does nothing.
            autoSwapWeaponSlot(player);

            int selectedAbilityIndex = UltramanAbilityManager.getSelection().getSelectedIndex();

            // A negative index means nothing is selected yet.
            if (selectedAbilityIndex < 0) return;

            if (!isAbilityConfigured(selectedAbilityIndex)) {
                return;
            }

            boolean isSeven = false;
            boolean isJack = false;
            boolean isZoffy = false;
            boolean isAce = false;
            boolean isTaro = false;
            boolean isLeo = false;
            boolean isTigaSky = false;
            boolean isTigaStrong = false;
            boolean isTigaStrongOnly = false;
            boolean isTriggerStrongOnly = false;
            boolean isTigaMulti = false;
            boolean isTigaGlitter = false;
            boolean isDynaStrong = false;
            boolean isDynaMiracle = false;
            boolean isGaia = false;
            boolean isAgul = false;
            boolean isMax = false;
            boolean isMebius = false;
            // The form flags are plain substring tests, so "leo" also matches ids containing
            // "leonixon". A null id throws and leaves every flag false, which sends slot 1 to the
            // cutting wheel and slot 2 to the barrier through the final else branches.
            try {
                var data = UltramanEnergyData.getData(player);
                String ultramanType = data.getUltramanType();
                isSeven = ultramanType.contains("seven");
                isJack = ultramanType.contains("jack");
                isZoffy = ultramanType.contains("zoffy");
                isAce = ultramanType.contains("ace");
                isTaro = ultramanType.contains("taro");
                isLeo = ultramanType.contains("leo");
                isMax = ultramanType.contains("ultraman_max");
                isTigaSky = (ultramanType.contains("tiga") || ultramanType.contains("trigger"))
                        && ultramanType.contains("sky");
                isTigaStrong = (ultramanType.contains("tiga") || ultramanType.contains("trigger"))
                        && ultramanType.contains("strong");
                isTigaStrongOnly = ultramanType.contains("tiga") && ultramanType.contains("strong");
                isTriggerStrongOnly = ultramanType.contains("trigger") && ultramanType.contains("strong");
                isTigaMulti = (ultramanType.contains("tiga") || ultramanType.contains("trigger"))
                        && ultramanType.contains("multi");
                isTigaGlitter = ultramanType.contains("tiga") && ultramanType.contains("glitter");
                isDynaStrong = ultramanType.contains("dyna") && ultramanType.contains("strong");
                isDynaMiracle = ultramanType.contains("dyna") && ultramanType.contains("miracle");
                isGaia = ultramanType.contains("gaia");
                isAgul = ultramanType.contains("agul");
                isMebius = ultramanType.contains("mebius");
            } catch (Throwable ignored) {
            }

            // In each case the first matching branch wins, and an empty branch makes the press do
            // nothing for that form. Slot 1 of ultraman_tiga_sky starts Runbolt, for example,
            // while slot 1 of any Seven does nothing here.
            switch (selectedAbilityIndex) {
                case 0:
                    if (isTigaSky || isTigaGlitter) {
                    } else if (isDynaStrong) {
                        handleGalnateKey(player);
                    } else if (isDynaMiracle) {
                        handleRevoliumWaveKey(player);
                    }
                    break;
                case 1:
                    if (isTigaSky) {
                        handleRunboltKey(player);
                    } else if (isTigaStrongOnly) {
                    } else if (isTriggerStrongOnly) {
                        handleLightningFistKey(player);
                    } else if (isTigaGlitter) {
                        handleLightningFistGlitterKey(player);
                    } else if (isTigaMulti || isSeven || isJack || isZoffy || isTaro || isDynaStrong) {
                    } else if (isDynaMiracle) {
                        handleSpeedMoveKey(player);
                    } else if (isGaia || isMax) {
                    } else {
                        handleCuttingWheelKey(player);
                    }
                    break;
                case 2:
                    if (isAgul) {
                        handleLiquidatorKey(player);
                    } else if (isTigaSky) {
                    } else if (isTigaStrongOnly) {
                        handleLightningFistKey(player);
                    } else if (isTriggerStrongOnly || isTigaGlitter) {
                    } else if (isTigaMulti) {
                        handleFlashColortimerKey(player);
                    } else if (isJack) {
                        handleCuttingWheelKey(player);
                    } else if (isZoffy || isLeo || isMax) {
                    } else {
                        handleDeployBarrierKey(player);
                    }
                    break;
                case 3:
                    if (isMebius) {
                    } else if (isMax) {
                        handleDeployBarrierKey(player);
                    } else if (isTigaSky) {
                        handleThunderSprintKey(player);
                    } else if (isTigaGlitter) {
                        handleFlashColortimerGlitterKey(player);
                    }
                    break;
                case 4:
                    if (isMebius) {
                        handleUltraWisdomKey(player, 0);
                    } else if (isMax) {
                        handleSpeedMoveKey(player);
                    } else if (isZoffy) {
                        // Zoffy's barrier on slot 4 repeats the barrier start inline. It reports
                        // the cooldown in seconds and needs 300 energy, but it does not look up
                        // the ultra_barrier slot.
                        if (barrierCooldownTicks > 0) {
                            player.displayClientMessage(
                                    Component.translatable("message.ultraman_mod.barrier.cooldown",
                                            String.format("%.1f", barrierCooldownTicks / 20.0f)),
                                    true
                            );
                        } else if (!barrierWindup) {
                            UltramanEnergyData energyData = UltramanEnergyData.getData(player);
                            if (energyData.getCurrentEnergy() < 300.0f) {
                                player.displayClientMessage(
                                        Component.translatable("message.ultraman_mod.energy.insufficient.barrier"),
                                        true
                                );
                            } else {
                                barrierWindup = true;
                                barrierWindupTicks = 0;
                                try {
                                    String animFile = getSkillAnimationFile(player);
                                    UltramanAnimationHelper.playNamedWithFade(player, animFile, "ultra_barrier", 2);
                                } catch (Throwable ignored) {
                                }
                                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                        new BarrierAnimationMessage());
                            }
                        }
                    }
                    break;
                case 5:
                    if (isMebius) {
                        handleUltraWisdomKey(player, 1);
                    } else if (isMax) {
                        handleSpeedForceKey(player);
                    } else if (isGaia) {
                        // On Gaia, slot 5 throws the Liquidator only for ids containing "v2" or
                        // "sv"; other Gaia forms get the form-restricted message.
                        UltramanEnergyData gaiaData = UltramanEnergyData.getData(player);
                        String gaiaType = gaiaData.getUltramanType();
                        if (gaiaType != null && (gaiaType.contains("v2") || gaiaType.contains("sv"))) {
                            handleLiquidatorKey(player);
                        } else {
                            player.displayClientMessage(
                                    Component.translatable("message.ultraman_mod.ability.form_restricted"),
                                    true
                            );
                        }
                    } else if (isAce) {
                        handleUltraGuillotineKey(player);
                    } else if (isZoffy) {
                        // Zoffy's slot 5 starts a thrown cutting wheel inline. It does nothing
                        // during its windup or cooldown and needs 10 energy.
                        if (cuttingWheelCooldownTicks > 0 || cuttingWheelWindup) {
                        } else {
                            UltramanEnergyData energyData = UltramanEnergyData.getData(player);
                            if (energyData.getCurrentEnergy() < 10.0f) {
                                player.displayClientMessage(
                                        Component.translatable("message.ultraman_mod.energy.insufficient.cutting_wheel"),
                                        true
                                );
                            } else {
                                try {
                                    boolean isFlying = player.isFallFlying();
                                    String animName = isFlying ? "flying.ultra_slash" : "ultra_slash";
                                    String animFile = getSkillAnimationFile(player);
                                    UltramanAnimationHelper.playNamedWithFade(player, animFile, animName, 2);
                                } catch (Throwable ignored) {
                                }
                                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                        new CuttingWheelAnimationMessage(player.isFallFlying()));
                                cuttingWheelWindup = true;
                                cuttingWheelWindupTicks = 0;
                            }
                        }
                    }
                    break;
                case 6:
                    if (isMebius) {
                        handleUltraWisdomKey(player, 2);
                    } else if (isAce) {
                        handleVerticalGuillotineKey(player);
                    }
                    break;
                case 7:
                    if (isMebius) {
                        handleUltraWisdomKey(player, 3);
                    } else if (isMax) {
                        handleInstantStrikeKey(player);
                    } else if (isAce) {
                        handleUltimateGuillotineKey(player);
                    }
                    break;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * True when this form's slot is a beam fired from the tick handler. A slot whose ability has
     * no beam type in AbilityRegistry never is (Mebius copy slots aside); otherwise checks run in
     * order and the first match decides. A null type or any failure gives false.
     */
    private static boolean isBeamAbility(LocalPlayer player, int abilityIndex) {
        try {
            var data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            var ability = com.melrovan.ultraman.client.ability.AbilityRegistry.getType(player).getAbility(abilityIndex);
            // The Mebius exemption lets copy slots reach the copy lookup at the end even when the
            // slot's own ability has no beam type.
            if (ability != null && ability.getBeamType() == com.melrovan.ultraman.client.ability.Ability.BeamType.NONE && !ultramanType.contains("mebius")) return false;

            // Slot 0 is a beam for every form except these families: ultraman_seven_normal gives
            // true, while ultraman_dyna_miracle gives false.
            if (abilityIndex == 0) {
                if ((ultramanType.contains("tiga") || ultramanType.contains("trigger"))
                        && ultramanType.contains("sky")) {
                    return false;
                }
                if (ultramanType.contains("dyna") && ultramanType.contains("miracle")) {
                    return false;
                }
                if (ultramanType.contains("dyna") && ultramanType.contains("strong")) {
                    return false;
                }
                if (ultramanType.contains("leo")) {
                    return false;
                }
                if (ultramanType.contains("ultraman_max")) {
                    return false;
                }
                if (ultramanType.contains("mebius")) {
                    return false;
                }
                return true;
            }

            if (abilityIndex == 3 && ultramanType.contains("tiga") && ultramanType.contains("glitter")) {
                return false;
            }
            if (abilityIndex == 3 && ultramanType.contains("mebius")) {
                return false;
            }

            // In slot 1, sky and glitter are ruled out before strong or multi Tiga and Trigger are
            // accepted. So ultraman_tiga_multi is true, and ultraman_dyna_flash, which matches
            // none of these, is false.
            if (abilityIndex == 1) {
                if ((ultramanType.contains("tiga") || ultramanType.contains("trigger"))
                        && ultramanType.contains("sky")) {
                    return false;
                }
                if (ultramanType.contains("tiga") && ultramanType.contains("glitter")) {
                    return false;
                }
                if (ultramanType.contains("tiga") || ultramanType.contains("trigger")) {
                    if (ultramanType.contains("strong") || ultramanType.contains("multi")) {
                        return true;
                    }
                }
                if (ultramanType.contains("seven")) {
                    return true;
                }
                if (ultramanType.contains("jack")) {
                    return true;
                }
                if (ultramanType.contains("zoffy")) {
                    return true;
                }
                if (ultramanType.contains("gaia")) {
                    return true;
                }
                if (ultramanType.contains("agul")) {
                    return true;
                }
                if (ultramanType.contains("ultraman_max")) {
                    return true;
                }
                if (ultramanType.contains("mebius")) {
                    return true;
                }
                return false;
            }

            if (abilityIndex == 2 && ultramanType.contains("zoffy")) {
                return true;
            }

            if (abilityIndex == 2 && ultramanType.contains("dyna") && ultramanType.contains("flash")) {
                return true;
            }

            // The slot 4 families listed here return true. A slot 4 form outside them continues to
            // the later checks, such as the Gaia v2 and sv test.
            if (abilityIndex == 4) {
                if (ultramanType.contains("ace")) {
                    return true;
                }
                if (ultramanType.contains("first")) {
                    return true;
                }
                if (ultramanType.contains("jack")) {
                    return true;
                }
                if (ultramanType.contains("taro")) {
                    return true;
                }
                if ((ultramanType.contains("tiga") || ultramanType.contains("trigger"))
                        && ultramanType.contains("multi")) {
                    return true;
                }
            }
            if (abilityIndex == 5 && ultramanType.contains("seven")) {
                return true;
            }
            if (abilityIndex == 8 && ultramanType.contains("ace")) {
                return true;
            }
            if (abilityIndex == 3 && ultramanType.contains("ultraman_leo")) {
                return true;
            }
            if (abilityIndex == 6 && ultramanType.contains("first")) {
                return true;
            }
            if (abilityIndex == 6 && ultramanType.contains("ultraman_max")) {
                return true;
            }
            if (abilityIndex == 5 && ultramanType.contains("taro")) {
                return true;
            }
            // Gaia slot 3 is a beam only in SV. Any other Gaia id returns false here and never
            // reaches the later checks.
            if (abilityIndex == 3 && ultramanType.contains("gaia")) {
                if (ultramanType.contains("sv")) {
                    return true;
                }
                return false;
            }

            if (abilityIndex == 4 && ultramanType.contains("gaia")) {
                if (ultramanType.contains("v2") || ultramanType.contains("sv")) {
                    return true;
                }
                return false;
            }

            if (abilityIndex == 6 && ultramanType.contains("gaia")) {
                return true;
            }

            if (abilityIndex == 3 && ultramanType.contains("agul")) {
                return true;
            }

            // A Mebius copy slot is a beam when the copied ability, looked up in its source type,
            // has a beam type.
            if (abilityIndex >= 4 && abilityIndex <= 7 && ultramanType.contains("mebius")) {
                int copySlotIndex = abilityIndex - 4;
                var slot = com.melrovan.ultraman.common.skillcopy.SkillCopyManager.getSlot(
                        player.getUUID(), copySlotIndex);
                // An empty or uncopied slot, or a source type or skill that no longer resolves,
                // falls through to false.
                if (slot != null && slot.isCopied()) {
                    String copiedFromTypeId = slot.getCopiedFromTypeId();
                    String copiedSkillId = slot.getCopiedSkillId();
                    var sourceType = com.melrovan.ultraman.client.ability.AbilityRegistry.getTypeById(
                            copiedFromTypeId);
                    if (sourceType != null) {
                        var copiedAbility = sourceType.getAbilityById(copiedSkillId);
                        if (copiedAbility != null
                                && copiedAbility.getBeamType() != com.melrovan.ultraman.client.ability.Ability.BeamType.NONE) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Moves a Mebius copy slot through its states. IDLE asks the server to start listening and
     * plays the wisdom animation. LISTENING cancels, resets the local slot and ends the animation.
     * COPIED resets the slot when crouching and otherwise runs the copied skill. A missing slot
     * does nothing.
     */
    private static void handleUltraWisdomKey(LocalPlayer player, int copySlotIndex) {
        try {
            var slot = com.melrovan.ultraman.common.skillcopy.SkillCopyManager.getSlot(player.getUUID(), copySlotIndex);
            if (slot == null) return;

            switch (slot.getState()) {
                case IDLE:
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new com.melrovan.ultraman.network.SkillCopyActivateMessage(copySlotIndex,
                                    com.melrovan.ultraman.network.SkillCopyActivateMessage.Action.ACTIVATE));
                    try {
                        com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playNamedWithFade(
                                player, "player_animations/mebius", "ultra_wisdom", 2);
                    } catch (Throwable ignored) {
                    }
                    player.displayClientMessage(
                            Component.translatable("message.ultraman_mod.skill_copy.activating"),
                            true
                    );
                    break;

                case LISTENING:
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new com.melrovan.ultraman.network.SkillCopyActivateMessage(copySlotIndex,
                                    com.melrovan.ultraman.network.SkillCopyActivateMessage.Action.DEACTIVATE));
                    // The local slot is reset right away, without waiting for the server.
                    slot.reset();
                    try {
                        com.melrovan.ultraman.client.animation.UltramanAnimationHelper.stopAnimation(player, 2);
                        if (player.isFallFlying()) {
                            com.melrovan.ultraman.client.animation.UltramanAnimationHelper.playNamedWithFade(
                                    player, "player_animations/pose_animation", "flying.on", 2);
                        }
                    } catch (Throwable ignored) {
                    }
                    break;

                case COPIED:
                    if (player.isCrouching()) {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new com.melrovan.ultraman.network.SkillCopyActivateMessage(copySlotIndex,
                                        com.melrovan.ultraman.network.SkillCopyActivateMessage.Action.RESET));
                        slot.reset();
                    } else {
                        executeCopiedSkill(player, slot);
                    }
                    break;

                default:
                    break;
            }
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("[SkillCopy] Error handling ultra wisdom key", e);
        }
    }

    /**
     * Runs a copied non-beam skill using this class's own windup and cooldown state, so
     * onClientTick finishes it as if the source form had pressed it. Beam copies return here
     * because the tick loop fires them. A missing source type or skill shows a message instead.
     */
    private static void executeCopiedSkill(LocalPlayer player, com.melrovan.ultraman.common.skillcopy.SkillCopySlot slot) {
        if (!slot.isCopied()) return;

        String copiedFromTypeId = slot.getCopiedFromTypeId();
        String copiedSkillId = slot.getCopiedSkillId();

        var sourceType = com.melrovan.ultraman.client.ability.AbilityRegistry.getTypeById(copiedFromTypeId);
        if (sourceType == null) {
            player.displayClientMessage(
                    Component.translatable("message.ultraman_mod.skill_copy.source_not_found"),
                    true
            );
            return;
        }

        var copiedAbility = sourceType.getAbilityById(copiedSkillId);
        if (copiedAbility == null) {
            player.displayClientMessage(
                    Component.translatable("message.ultraman_mod.skill_copy.skill_not_found"),
                    true
            );
            return;
        }

        if (copiedAbility.getBeamType() != com.melrovan.ultraman.client.ability.Ability.BeamType.NONE) {
            return;
        }

        String animFile = getSkillAnimationFile(player);

        switch (copiedSkillId) {
            case "cutting_wheel":
                // Copies reuse the same windup flags as the native skills, so a copied cutting
                // wheel and a native one cannot overlap.
                if (cuttingWheelWindup || cuttingWheelCooldownTicks > 0) return;
                try {
                    boolean isFlying = player.isFallFlying();
                    String animName = isFlying ? "flying.ultra_slash" : "ultra_slash";
                    UltramanAnimationHelper.playNamedWithFade(player, animFile, animName, 2);
                } catch (Throwable ignored) {
                }
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new CuttingWheelAnimationMessage(player.isFallFlying()));
                cuttingWheelWindup = true;
                cuttingWheelWindupTicks = 0;
                break;

            case "ultra_barrier":
                if (barrierWindup || barrierCooldownTicks > 0) return;
                try {
                    UltramanAnimationHelper.playNamedWithFade(player, animFile, "ultra_barrier", 2);
                } catch (Throwable ignored) {
                }
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new BarrierAnimationMessage());
                barrierWindup = true;
                barrierWindupTicks = 0;
                break;

            case "flash_colortimer":
                if (flashColortimerWindup || flashColortimerCooldownTicks > 0) return;
                try {
                    UltramanAnimationHelper.playNamedWithFade(player, animFile, "flash_colortimer", 2);
                } catch (Throwable ignored) {
                }
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new FlashColortimerAnimationMessage());
                flashColortimerWindup = true;
                flashColortimerWindupTicks = 0;
                break;

            case "flash_colortimer_glitter":
                if (flashColortimerGlitterWindup || flashColortimerGlitterCooldownTicks > 0) return;
                try {
                    UltramanAnimationHelper.playNamedWithFade(player, animFile, "flash_colortimer", 2);
                } catch (Throwable ignored) {
                }
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new FlashColortimerGlitterAnimationMessage());
                flashColortimerGlitterWindup = true;
                flashColortimerGlitterWindupTicks = 0;
                break;

            // Runbolt from a copy bumps the effect id like a native cast, so its effect gets a new
            // instance.
            case "runbolt":
                if (runboltWindup || runboltCooldownTicks > 0) return;
                try {
                    UltramanAnimationHelper.playNamedWithFade(player, animFile, "runboldt", 2);
                } catch (Throwable ignored) {
                }
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new RunboltAnimationMessage());
                runboltWindup = true;
                runboltWindupTicks = 0;
                runboldtVfxWindupId++;
                break;

            // Charged attacks run from a copy fire at once, without the charge, and only start
            // their cooldown.
            case "galnate_bomber":
                if (galnateCooldownTicks > 0) return;
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ThrowGalnateMessage());
                galnateCooldownTicks = GALNATE_COOLDOWN_DURATION;
                break;

            case "liquidator":
                if (liquidatorCooldownTicks > 0) return;
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ThrowLiquidatorMessage());
                liquidatorCooldownTicks = LIQUIDATOR_COOLDOWN_DURATION;
                break;

            case "revolium_wave":
                if (revoliumCooldownTicks > 0) return;
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ThrowRevoliumWaveMessage());
                revoliumCooldownTicks = REVOLIUM_COOLDOWN_DURATION;
                break;

            // Lightning Fist copies check their cooldown but do not set it.
            case "lightning_fist":
                if (lightningFistCooldownTicks > 0) return;
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ActivateLightningFistMessage());
                break;

            case "lightning_fist_glitter":
                if (lightningFistGlitterCooldownTicks > 0) return;
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ActivateLightningFistGlitterMessage());
                break;

            case "thunder_sprint":
                if (thunderSprintCooldownTicks > 0) return;
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ThunderSprintActivateMessage());
                thunderSprintCooldownTicks = THUNDER_SPRINT_COOLDOWN_DURATION;
                break;

            case "speed_move":
                handleSpeedMoveKey(player);
                break;

            case "instant_strike":
                handleInstantStrikeKey(player);
                break;

            case "ultra_guillotine":
                handleUltraGuillotineKey(player);
                break;

            case "vertical_guillotine":
                handleVerticalGuillotineKey(player);
                break;

            // These ids, and any id not listed, do nothing when run from a copy slot.
            case "leo_kick":
            case "leo_combo_punch":
            case "ultra_punch":
            case "strong_punch":
            case "assault_tactics":
            case "body_defense":
            case "heal":
            case "shoulder_throw":
            case "sv_shoulder_throw":
            default:
                break;
        }
    }

    /**
     * Builds the panel menu with container id 0 on the local inventory and shows it with
     * setScreen; no server message is sent. Failures are logged.
     */
    private static void handleOpenPanelKey(LocalPlayer player) {
        try {
            var mc = Minecraft.getInstance();

            var menu = new UltramanPanelMenu(0, player.getInventory());

            var screen = new UltramanPanelScreen(menu, player.getInventory(),
                    Component.translatable("gui.ultraman_mod.panel"));
            mc.setScreen(screen);

        } catch (Exception e) {
            UltramanMod.LOGGER.error("Failed to open Ultraman panel", e);
            e.printStackTrace();
        }
    }

    /**
     * Special skill key, dispatched by substring in this order. Tiga and Dyna open their
     * morphology wheels, and Trigger toggles Circle Arms on the server. Seven and Max start the
     * Eye Slugger, and Jack opens the weapon wheel. Gaia v2 and any Agul toggle the Agul blade,
     * and Mebius toggles its blade. Stone mode, rage or no transformation block the key entirely.
     */
    private static void handleSpecialSkillKey(LocalPlayer player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isStoneMode() || data.isLeonixonRaging()) return;
        } catch (Throwable ignored) {
        }
        if (!ClientUltramanRenderer.isPlayerTransformed(player)) {
            return;
        }

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        String ultramanType = data.getUltramanType();

        if (ultramanType == null) return;

        if (ultramanType.contains("tiga")) {
            TigaMorphologyWheelOverlay.instance.open();
        } else if (ultramanType.contains("dyna")) {
            DynaMorphologyWheelOverlay.instance.open();
        } else if (ultramanType.contains("trigger")) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.melrovan.ultraman.network.ToggleCircleArmsMessage());
        } else if (ultramanType.contains("seven")) {
            // The 20-tick cooldown starts at the press, and the toggle message follows after 10
            // ticks. A thrown slugger that is still flying blocks a new one.
            if (eyeSluggerCooldownTicks > 0) return;

            if (hasActiveFlyingEyeSlugger(player)) {
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.eye_slugger.flying"),
                        true
                );
                return;
            }

            UltramanAnimationHelper.playDirect(player, "eye_slugger.give");

            eyeSluggerDelayActive = true;
            eyeSluggerDelayTicks = 0;
            eyeSluggerCooldownTicks = EYE_SLUGGER_COOLDOWN_DURATION;
        } else if (ultramanType.contains("ultraman_max")) {
            if (eyeSluggerCooldownTicks > 0) return;

            if (hasActiveFlyingEyeSlugger(player)) {
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.eye_slugger.flying"),
                        true
                );
                return;
            }

            UltramanAnimationHelper.playDirect(player, "eye_slugger.give");

            eyeSluggerDelayActive = true;
            eyeSluggerDelayTicks = 0;
            eyeSluggerCooldownTicks = EYE_SLUGGER_COOLDOWN_DURATION;
        } else if (ultramanType.contains("jack")) {
            // The Jack wheel opens only when its cooldown is zero; the choice then comes from a
            // left click in onMouseClick.
            if (jackWheelCooldownTicks > 0) return;

            JackWeaponWheelOverlay.instance.open();
        } else if ((ultramanType.contains("gaia") && ultramanType.contains("v2")) || ultramanType.contains("agul")) {
            // After toggling, the blade counts as on when its phase is UP_ANIM or IDLE, and that
            // result is what the server is told.
            com.melrovan.ultraman.client.render.AgulBladeVfxState.toggleBlade(player);
            com.melrovan.ultraman.client.render.AgulBladeVfxState.BladePhase bladePhase =
                    com.melrovan.ultraman.client.render.AgulBladeVfxState.getPhase(player);
            boolean bladeNowActive = bladePhase == com.melrovan.ultraman.client.render.AgulBladeVfxState.BladePhase.UP_ANIM
                    || bladePhase == com.melrovan.ultraman.client.render.AgulBladeVfxState.BladePhase.IDLE;
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.melrovan.ultraman.network.AgulBladeToggleMessage(bladeNowActive));
        } else if (ultramanType.contains("mebius")) {
            MebiusBladeVfxState.toggleBlade(player);
            boolean bladeNowActive = MebiusBladeVfxState.getPhase(player) ==
                    MebiusBladeVfxState.BladePhase.UP_ANIM
                    || MebiusBladeVfxState.getPhase(player) ==
                    MebiusBladeVfxState.BladePhase.IDLE;
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.melrovan.ultraman.network.MebiusBladeToggleMessage(bladeNowActive));
        }
    }

    /**
     * True when an Eye Slugger projectile owned by this exact player object, and not removed, is
     * within 200 blocks of the player's bounding box. Errors give false.
     */
    private static boolean hasActiveFlyingEyeSlugger(LocalPlayer player) {
        try {
            net.minecraft.world.level.Level level = player.level();
            net.minecraft.world.phys.AABB searchBox = player.getBoundingBox().inflate(200.0);
            for (var entity : level.getEntitiesOfClass(
                    com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile.class,
                    searchBox)) {
                // The owner is compared by object identity, not by UUID.
                if (entity.getOwner() == player && !entity.isRemoved()) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Runs every tick for Seven and Max forms. Selecting anything but the telekinetic ability
     * turns telekinesis off. With it selected, holding the use key turns it on only while a thrown
     * Eye Slugger is flying, and releasing turns it off.
     */
    private static void handleTelekineticControl(LocalPlayer player, boolean keyDown, int selectedAbility,
                                                 boolean isTransformed) {
        if (!isTransformed) return;

        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            if (ultramanType == null) return;
            if (!ultramanType.contains("seven") && !ultramanType.contains("ultraman_max")) return;

            com.melrovan.ultraman.client.ability.Ability selectedAbilityObj =
                    com.melrovan.ultraman.client.ability.UltramanAbilityManager.getAbility(player, selectedAbility);

            // The ability is identified by its id string "telekinetic", not by slot number.
            boolean isTelekineticSelected = selectedAbilityObj != null &&
                    "telekinetic".equals(selectedAbilityObj.getId());

            if (!isTelekineticSelected) {
                if (data.isTelekineticActive()) {
                    data.setTelekineticActive(false);
                    PacketDistributor.sendToServer(new TelekineticToggleMessage(false));
                }
                return;
            }

            // The local flag, the message and the packet only change on a state change, so holding
            // the key does not send a packet every tick.
            if (keyDown) {
                if (!hasActiveFlyingEyeSlugger(player)) {
                    if (lowEnergyMessageCooldown <= 0) {
                        player.displayClientMessage(
                                Component.translatable("message.ultraman_mod.eye_slugger.not_thrown"),
                                true
                        );
                        lowEnergyMessageCooldown = 40;
                    }
                    return;
                }

                if (!data.isTelekineticActive()) {
                    data.setTelekineticActive(true);
                    PacketDistributor.sendToServer(new TelekineticToggleMessage(true));
                    player.displayClientMessage(
                            Component.translatable("message.ultraman_mod.telekinetic.activated"),
                            true
                    );
                }
            } else {
                if (data.isTelekineticActive()) {
                    data.setTelekineticActive(false);
                    PacketDistributor.sendToServer(new TelekineticToggleMessage(false));

                    player.displayClientMessage(
                            Component.translatable("message.ultraman_mod.telekinetic.deactivated"),
                            true
                    );
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Toggles lock mode when the player is transformed, not in stone mode or rage, and the
     * selected slot is a beam. The slot does not have to be on the skillbar for this check.
     */
    private static void handleLockBeamKey(LocalPlayer player) {
        try {
            try {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                if (data.isStoneMode() || data.isLeonixonRaging()) return;
            } catch (Throwable ignored) {
            }
            boolean isTransformed = ClientUltramanRenderer.isPlayerTransformed(player);
            if (!isTransformed) return;

            int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();

            if (!isBeamAbility(player, selectedAbility)) {
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.beam.select_first"),
                        true
                );
                return;
            }

            // Each successful press flips the mode, so pressing twice returns to normal firing.
            beamLockMode = !beamLockMode;

            if (beamLockMode) {
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.beam_lock.enabled")
                                .withStyle(ChatFormatting.GREEN),
                        true
                );
            } else {
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.beam_lock.disabled")
                                .withStyle(ChatFormatting.YELLOW),
                        true
                );
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * While telekinesis is on, scrolling up sends +10 and scrolling down sends -10 to the range,
     * and the event is cancelled so the hotbar selection does not move. A zero delta does nothing.
     */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        var player = mc.player;

        if (player == null || mc.level == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);

        if (!data.isTelekineticActive()) {
            return;
        }

        double scrollDelta = event.getScrollDeltaY();

        if (scrollDelta > 0) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new TelekineticRangeMessage(10));
            event.setCanceled(true);
        } else if (scrollDelta < 0) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new TelekineticRangeMessage(-10));
            event.setCanceled(true);
        }
    }

    /**
     * Indexes 0 to 3 are Ultra Spark, Lance, Cross and Shield; any other index gives false. Every
     * container slot is scanned before the offhand, and errors give false.
     */
    private static boolean playerHasJackWeaponAtIndex(LocalPlayer player, int weaponIndex) {
        if (player == null) return false;

        try {
            net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
            net.minecraft.world.item.Item targetWeapon = switch (weaponIndex) {
                case 0 -> com.melrovan.ultraman.item.ModItems.ULTRA_SPARK.get();
                case 1 -> com.melrovan.ultraman.item.ModItems.ULTRA_LANCE.get();
                case 2 -> com.melrovan.ultraman.item.ModItems.ULTRA_CROSS.get();
                case 3 -> com.melrovan.ultraman.item.ModItems.ULTRA_SHIELD.get();
                default -> null;
            };

            if (targetWeapon == null) return false;

            for (int i = 0; i < inventory.getContainerSize(); i++) {
                if (inventory.getItem(i).is(targetWeapon)) {
                    return true;
                }
            }

            // The offhand is checked separately through the inventory's offhand list.
            if (inventory.offhand.get(0).is(targetWeapon)) {
                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Public so the cooldown can be started from other code as well as from the wheel.
     */
    public static void startJackWheelCooldown() {
        jackWheelCooldownTicks = JACK_WHEEL_COOLDOWN_DURATION;
    }

    /**
     * True when a thrown Jack weapon whose owner has this player's UUID is among the loaded
     * entities within 200 blocks.
     */
    private static boolean hasThrownJackWeaponInWorld(Player player) {
        try {
            net.minecraft.world.level.Level level = player.level();
            java.util.List<com.melrovan.ultraman.entity.projectile.ThrownJackWeaponEntity> nearbyWeapons =
                    level.getEntitiesOfClass(
                            com.melrovan.ultraman.entity.projectile.ThrownJackWeaponEntity.class,
                            player.getBoundingBox().inflate(200.0),
                            weapon -> {
                                Entity owner = weapon.getOwner();
                                return owner != null && owner.getUUID().equals(player.getUUID());
                            }
                    );
            return !nearbyWeapons.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * If the main hand holds one of the weapon items, asks the server to swap it with an empty
     * hotbar slot. When no hotbar slot is empty, the swap goes to the next slot instead, which
     * wraps from slot 8 to 0.
     */
    private static void autoSwapWeaponSlot(LocalPlayer player) {
        try {
            Inventory inventory = player.getInventory();
            int currentSlot = inventory.selected;
            ItemStack mainHandItem = inventory.getItem(currentSlot);

            // An empty hand or any other item leaves the inventory alone.
            if (mainHandItem.isEmpty() || !isWeaponNeedSwap(mainHandItem)) {
                return;
            }

            int emptySlot = findEmptyHotbarSlot(inventory, currentSlot);
            if (emptySlot == -1) {
                // With a full hotbar the held weapon is exchanged with whatever sits in the next
                // slot.
                int nextSlot = (currentSlot + 1) % 9;
                emptySlot = nextSlot;
            }

            var swapMsg = new com.melrovan.ultraman.network.SwapInventorySlotsMessage(currentSlot, emptySlot);
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(swapMsg);

        } catch (Exception e) {
        }
    }

    /**
     * True only for the six listed weapon items; an empty stack is false.
     */
    private static boolean isWeaponNeedSwap(ItemStack stack) {
        if (stack.isEmpty()) return false;

        return stack.is(com.melrovan.ultraman.item.ModItems.EYE_SLUGGER.get()) ||
                stack.is(com.melrovan.ultraman.item.ModItems.CIRCLE_ARMS.get()) ||
                stack.is(com.melrovan.ultraman.item.ModItems.ULTRA_SPARK.get()) ||
                stack.is(com.melrovan.ultraman.item.ModItems.ULTRA_LANCE.get()) ||
                stack.is(com.melrovan.ultraman.item.ModItems.ULTRA_CROSS.get()) ||
                stack.is(com.melrovan.ultraman.item.ModItems.ULTRA_SHIELD.get());
    }

    /**
     * Prefers the slot to the right, then the slot to the left, both wrapping around. From slot 0
     * it tries 1, then 8, then scans 0 to 8 for any other empty slot. -1 means none is empty.
     */
    private static int findEmptyHotbarSlot(Inventory inventory, int currentSlot) {
        int nextSlot = (currentSlot + 1) % 9;
        if (inventory.getItem(nextSlot).isEmpty()) {
            return nextSlot;
        }

        int prevSlot = (currentSlot - 1 + 9) % 9;
        if (inventory.getItem(prevSlot).isEmpty()) {
            return prevSlot;
        }

        for (int i = 0; i < 9; i++) {
            if (i != currentSlot && inventory.getItem(i).isEmpty()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Last press tick for each movement key, used for dash detection. -999 keeps a first press
     * from ever pairing.
     */
    private static int lastWKeyPressTick = -999;
    private static int lastSKeyPressTick = -999;
    private static int lastAKeyPressTick = -999;
    private static int lastDKeyPressTick = -999;
    /**
     * A dash needs two presses of the same movement key at most 7 ticks apart, and after a dash
     * further dashes wait 10 ticks.
     */
    private static final int SPEED_DASH_DOUBLE_TAP_WINDOW = 7;
    private static boolean speedDashCooldown = false;
    private static int speedDashCooldownTicks = 0;
    private static final int SPEED_DASH_COOLDOWN_DURATION = 10;

    /**
     * Detects a double tap of a movement key for Dyna Miracle or Max while speed move is on and
     * the dash is not cooling down. Presses made while these conditions fail are not recorded. W
     * on tick 200 and again on 205 differ by 5, so a forward dash with speed_move_ww is sent.
     */
    private static void handleSpeedMoveDashDoubleTap(LocalPlayer player, int keyCode) {
        Minecraft mc = Minecraft.getInstance();

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;
        if (!speedMoveActiveClient) return;

        String ultramanType = data.getUltramanType();
        if (ultramanType == null) return;

        boolean isDynaMiracle = ultramanType.contains("dyna") && ultramanType.contains("miracle");
        boolean isUltramanMax = ultramanType.contains("ultraman_max");
        if (!isDynaMiracle && !isUltramanMax) return;

        if (speedDashCooldown) return;

        // Raw key codes are compared with the bound keys' values, so remapped movement keys are
        // followed.
        int keyW = mc.options.keyUp.getKey().getValue();
        int keyS = mc.options.keyDown.getKey().getValue();
        int keyA = mc.options.keyLeft.getKey().getValue();
        int keyD = mc.options.keyRight.getKey().getValue();

        com.melrovan.ultraman.network.SpeedMoveDashMessage.DashDirection direction = null;
        String animationName = null;

        if (keyCode == keyW) {
            // The timestamp is updated whether or not this press completed a pair, so the next tap
            // is always measured from the latest press.
            if (currentTick - lastWKeyPressTick <= SPEED_DASH_DOUBLE_TAP_WINDOW) {
                direction = com.melrovan.ultraman.network.SpeedMoveDashMessage.DashDirection.FORWARD;
                animationName = "speed_move_ww";
            }
            lastWKeyPressTick = currentTick;
        } else if (keyCode == keyS) {
            if (currentTick - lastSKeyPressTick <= SPEED_DASH_DOUBLE_TAP_WINDOW) {
                direction = com.melrovan.ultraman.network.SpeedMoveDashMessage.DashDirection.BACKWARD;
                animationName = "speed_move_ss";
            }
            lastSKeyPressTick = currentTick;
        } else if (keyCode == keyA) {
            if (currentTick - lastAKeyPressTick <= SPEED_DASH_DOUBLE_TAP_WINDOW) {
                direction = com.melrovan.ultraman.network.SpeedMoveDashMessage.DashDirection.LEFT;
                animationName = "speed_move_aa";
            }
            lastAKeyPressTick = currentTick;
        } else if (keyCode == keyD) {
            if (currentTick - lastDKeyPressTick <= SPEED_DASH_DOUBLE_TAP_WINDOW) {
                direction = com.melrovan.ultraman.network.SpeedMoveDashMessage.DashDirection.RIGHT;
                animationName = "speed_move_dd";
            }
            lastDKeyPressTick = currentTick;
        }

        // The dash plays its animation locally and sends only the direction; onClientTick counts
        // the cooldown from here.
        if (direction != null && animationName != null) {
            speedDashCooldown = true;
            speedDashCooldownTicks = 0;

            try {
                UltramanAnimationHelper.playDirect(player, animationName);
            } catch (Throwable ignored) {
            }

            PacketDistributor.sendToServer(
                    new com.melrovan.ultraman.network.SpeedMoveDashMessage(direction)
            );

            // All four timestamps reset after a dash, so a third tap starts a new pair instead of
            // chaining another dash.
            lastWKeyPressTick = -999;
            lastSKeyPressTick = -999;
            lastAKeyPressTick = -999;
            lastDKeyPressTick = -999;
        }
    }

    /**
     * Body defense toggle for forms whose id contains "first". An active defense turns off at once
     * and stops its animation. Starting needs the cooldown at zero and 10 energy. A null form id
     * throws and does nothing.
     */
    private static void handleBodyDefenseKey(LocalPlayer player) {
        try {
            var data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            if (!ultramanType.contains("first")) {
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.body_defense.wrong_form")
                                .withStyle(ChatFormatting.RED),
                        true);
                return;
            }

            // Turning off is allowed during the cooldown, since the cooldown check comes after
            // this branch.
            if (bodyDefenseActive) {
                bodyDefenseActive = false;
                UltramanAnimationHelper.stopAnimation(player, 5);

                PacketDistributor.sendToServer(
                        new com.melrovan.ultraman.network.BodyDefenseMessage(false));
                return;
            }

            if (bodyDefenseCooldownTicks > 0) {
                // Integer division rounds down to whole seconds, so 139 ticks shows 6.
                int remainingSeconds = bodyDefenseCooldownTicks / 20;
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.body_defense.cooldown",
                                remainingSeconds)
                                .withStyle(ChatFormatting.RED),
                        true);
                return;
            }

            // At least 10 energy is required only to start; stopping never checks energy.
            if (data.getCurrentEnergy() < 10.0f) {
                player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.body_defense.no_energy")
                                .withStyle(ChatFormatting.RED),
                        true);
                return;
            }

            bodyDefenseActive = true;

            UltramanAnimationHelper.playNamed(player,
                    "player_animations/first_animation",
                    "chest_defense");

            PacketDistributor.sendToServer(
                    new com.melrovan.ultraman.network.BodyDefenseMessage(true));

        } catch (Throwable ignored) {
        }
    }

    /**
     * Finds a teleport attack target in two passes. First, living entities whose bounding boxes,
     * grown by 0.3, are hit by the eye ray within maxRange, with the nearest hit winning. If there
     * are none, it takes the nearest living entity within maxRange horizontally that is at least
     * 0.5 away and within 60 degrees of the horizontal look direction.
     */
    private static LivingEntity findTeleportAttackTarget(LocalPlayer player, double maxRange) {
        Vec3 eyePos = player.getEyePosition(1.0f);
        Vec3 lookVec = player.getLookAngle();
        Vec3 endPos = eyePos.add(lookVec.scale(maxRange));

        // The ray box sweeps the player's box along the look vector and grows by 1, so only
        // entities near the ray are tested.
        AABB rayBox = player.getBoundingBox().expandTowards(lookVec.scale(maxRange)).inflate(1.0);
        LivingEntity rayTarget = null;
        double rayClosest = maxRange;

        for (Entity entity : player.level().getEntities(player, rayBox)) {
            if (!(entity instanceof LivingEntity living) || !living.isAlive() || living == player) continue;

            AABB entityBox = entity.getBoundingBox().inflate(0.3);
            // clip gives the point where the segment enters the grown box, and its distance from
            // the eye decides which hit is nearest.
            Optional<Vec3> hitOpt = entityBox.clip(eyePos, endPos);
            if (hitOpt.isPresent()) {
                double hitDist = eyePos.distanceTo(hitOpt.get());
                if (hitDist < rayClosest) {
                    rayClosest = hitDist;
                    rayTarget = living;
                }
            }
        }

        // A ray hit always takes priority over the cone search, even if a cone target is closer.
        if (rayTarget != null) return rayTarget;

        // Looking almost straight up or down leaves no horizontal direction, so no cone search is
        // made.
        double lookX = lookVec.x;
        double lookZ = lookVec.z;
        double lookLen = Math.sqrt(lookX * lookX + lookZ * lookZ);
        if (lookLen < 0.001) return null;
        lookX /= lookLen;
        lookZ /= lookLen;

        // The search box grows by maxRange in every direction, but the distance and angle tests
        // below ignore height.
        AABB searchBox = player.getBoundingBox().inflate(maxRange);
        LivingEntity closest = null;
        double closestDist = maxRange + 1.0;

        for (Entity entity : player.level().getEntities(player, searchBox)) {
            if (!(entity instanceof LivingEntity living) || !living.isAlive() || living == player) continue;

            double dx = living.getX() - player.getX();
            double dz = living.getZ() - player.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);

            // Entities closer than 0.5 horizontally are skipped, which also avoids dividing by a
            // distance near zero.
            if (dist > maxRange || dist < 0.5) continue;

            // Cosine of the horizontal angle to the target. Facing +X, a target at dx 4, dz 4
            // gives about 0.71 and is kept, while one at dx 2, dz 4 gives about 0.45 and is
            // skipped.
            double dot = (dx / dist) * lookX + (dz / dist) * lookZ;
            if (dot < 0.5) continue;

            if (dist < closestDist) {
                closestDist = dist;
                closest = living;
            }
        }

        return closest;
    }
}
