/*
 * Runs the local player's shoulder-throw ability as a state machine that advances once per call to
 * clientTick. Each tick it first decides whether the selected ability slot is the throw for the
 * current Ultraman type. It then moves the phase through windup, hold, throw and cooldown. Phase
 * and phase-tick counts are stored per player UUID, but the cooldown counter is one static value.
 * Each transition helper resets the phase ticks, plays a clip picked by getAnimationFile and
 * getAnimationPrefix, and sends a state message to the server. The only exception is startHolding,
 * which sends nothing; while holding, a HOLD_TICK message is sent every tick instead.
 */
package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.network.SVShoulderThrowMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class SVShoulderThrowHandler {

    /**
     * Normal order is IDLE, WINDUP, HOLDING, THROWING, COOLDOWN, then back to IDLE. WINDUP can
     * also drop straight back to IDLE when it is cancelled.
     */
    public enum Phase {
        IDLE,
        WINDUP,
        HOLDING,
        THROWING,
        COOLDOWN
    }

    /**
     * A missing entry is read as IDLE through getOrDefault, so a player who has never used the
     * ability needs no setup.
     */
    private static final Map<UUID, Phase> PHASES = new ConcurrentHashMap<>();
    /**
     * Counts ticks spent in the current phase; every transition helper resets it to 0.
     */
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();

    /**
     * Durations are counted in client ticks, one per clientTick call.
     */
    private static final int WINDUP_DURATION = 10;
    private static final int THROW_DURATION = 15;
    /**
     * Energy is only compared against this cost before starting; nothing here deducts it.
     */
    private static final float ENERGY_COST = 15.0f;

    private static final int COOLDOWN_DURATION = 30;

    /**
     * Shared across all UUID entries and counted down once per clientTick. currentCooldownDuration
     * keeps the full length that getCooldownDuration reports.
     */
    private static int cooldownTicks = 0;
    private static int currentCooldownDuration = COOLDOWN_DURATION;

    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // With no local player the method returns early, so the cooldown does not count down
        // either.
        if (player == null) return;

        UUID playerId = player.getUUID();
        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);

        // The decrement runs before the phase switch, so COOLDOWN returns to IDLE on the same tick
        // the counter reaches 0. For example, after being set to 30 the counter reaches 0 on the
        // 30th tick, and the phase becomes IDLE on that tick.
        if (cooldownTicks > 0) cooldownTicks--;

        boolean useAbilityKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();

        boolean isSVShoulderThrow = false;
        // If reading the player data throws, isSVShoulderThrow stays false, so IDLE cannot start
        // the throw that tick. Types are matched by substring, and the first matching branch
        // decides the slot: gaia uses 8, first uses 7, strong tiga uses 4, and strong trigger or
        // dyna use 3.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType != null) {
                if (ultramanType.contains("gaia") && selectedAbility == 8) {
                    isSVShoulderThrow = true;
                } else if (ultramanType.contains("first") && selectedAbility == 7) {
                    isSVShoulderThrow = true;
                } else if (ultramanType.contains("tiga") && ultramanType.contains("strong") && selectedAbility == 4) {
                    isSVShoulderThrow = true;
                } else if (ultramanType.contains("trigger") && ultramanType.contains("strong") && selectedAbility == 3) {
                    isSVShoulderThrow = true;
                } else if (ultramanType.contains("dyna") && ultramanType.contains("strong") && selectedAbility == 3) {
                    isSVShoulderThrow = true;
                }

                // Mebius selections 4 to 7 map to copy slots 0 to 3; for example, selection 6
                // reads copy slot 2. Both copied skill ids count as this throw.
                if (!isSVShoulderThrow && ultramanType.contains("mebius") && selectedAbility >= 4 && selectedAbility <= 7) {
                    int copySlotIndex = selectedAbility - 4;
                    SkillCopySlot slot = SkillCopyManager.getSlot(player.getUUID(), copySlotIndex);
                    if (slot != null && slot.isCopied()) {
                        if ("shoulder_throw".equals(slot.getCopiedSkillId())
                                || "sv_shoulder_throw".equals(slot.getCopiedSkillId())) {
                            isSVShoulderThrow = true;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        Phase currentPhase = PHASES.getOrDefault(playerId, Phase.IDLE);
        int phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);

        switch (currentPhase) {
            case IDLE:
                // All four conditions must hold, and energy is checked only at the moment of
                // starting.
                if (transformed && useAbilityKeyDown && isSVShoulderThrow && cooldownTicks <= 0) {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    if (data.getCurrentEnergy() >= ENERGY_COST) {
                        startWindup(player);
                    }
                }
                break;

            case WINDUP:
                // The pre-increment means windup ends on the 10th WINDUP tick, when phaseTicks
                // reaches WINDUP_DURATION.
                PHASE_TICKS.put(playerId, ++phaseTicks);

                // Release is tested before the duration, so letting go on the 10th tick cancels
                // instead of moving to holding.
                if (!useAbilityKeyDown) {
                    cancelThrow(player);
                } else if (phaseTicks >= WINDUP_DURATION) {
                    startHolding(player);
                }
                break;

            case HOLDING:
                PHASE_TICKS.put(playerId, ++phaseTicks);

                // Sent on every HOLDING tick, including the tick on which release starts the
                // throw. Nothing here limits how long the hold can last.
                PacketDistributor.sendToServer(
                    new SVShoulderThrowMessage(SVShoulderThrowMessage.State.HOLD_TICK)
                );

                if (!useAbilityKeyDown) {
                    startThrow(player);
                }
                break;

            case THROWING:
                PHASE_TICKS.put(playerId, ++phaseTicks);
                // After 15 THROWING ticks the throw ends and the cooldown begins.
                if (phaseTicks >= THROW_DURATION) {
                    enterCooldown(player);
                }
                break;

            case COOLDOWN:
                // Leaves COOLDOWN only once the shared counter, decremented at the top of
                // clientTick, has run out.
                if (cooldownTicks <= 0) {
                    PHASES.put(playerId, Phase.IDLE);
                }
                break;
        }
    }

    /**
     * An animation failure is logged but does not stop the GRAB message, so server state still
     * advances.
     */
    private static void startWindup(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, Phase.WINDUP);
        PHASE_TICKS.put(playerId, 0);

        try {
            String animFile = getAnimationFile(player);
            String animName = getAnimationPrefix(player) + ".start";
            UltramanAnimationHelper.playNamedWithFade(player, animFile, animName, 2);
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to play shoulder_throw.start animation", e);
        }

        PacketDistributor.sendToServer(
            new SVShoulderThrowMessage(SVShoulderThrowMessage.State.GRAB)
        );
    }

    /**
     * No server message is sent on entering HOLDING; the HOLD_TICK messages in clientTick carry
     * the hold instead.
     */
    private static void startHolding(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, Phase.HOLDING);
        PHASE_TICKS.put(playerId, 0);

        try {
            String animFile = getAnimationFile(player);
            String animName = getAnimationPrefix(player) + ".on";
            UltramanAnimationHelper.playNamedWithFade(player, animFile, animName, 2, true);
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to play shoulder_throw.on animation", e);
        }
    }

    private static void startThrow(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, Phase.THROWING);
        PHASE_TICKS.put(playerId, 0);

        try {
            String animFile = getAnimationFile(player);
            String animName = getAnimationPrefix(player) + ".up";
            UltramanAnimationHelper.playNamedWithFade(player, animFile, animName, 2);
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to play shoulder_throw.up animation", e);
        }

        PacketDistributor.sendToServer(
            new SVShoulderThrowMessage(SVShoulderThrowMessage.State.THROW)
        );
    }

    /**
     * Returns straight to IDLE without setting cooldownTicks, so a cancelled windup costs no
     * cooldown. Restarting only needs the key pressed again.
     */
    private static void cancelThrow(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, Phase.IDLE);
        PHASE_TICKS.put(playerId, 0);

        try {
            UltramanAnimationHelper.stopAnimation(player, 2);
        } catch (Throwable ignored) {
        }

        PacketDistributor.sendToServer(
            new SVShoulderThrowMessage(SVShoulderThrowMessage.State.CANCEL)
        );
    }

    /**
     * Always applies the fixed 30-tick cooldown, and also records it as the current duration.
     */
    private static void enterCooldown(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, Phase.COOLDOWN);
        PHASE_TICKS.put(playerId, 0);

        cooldownTicks = COOLDOWN_DURATION;
        currentCooldownDuration = COOLDOWN_DURATION;

        try {
            UltramanAnimationHelper.stopAnimation(player, 2);
        } catch (Throwable ignored) {
        }

        PacketDistributor.sendToServer(
            new SVShoulderThrowMessage(SVShoulderThrowMessage.State.END)
        );
    }

    /**
     * Checks only the local player. IDLE and COOLDOWN both count as inactive.
     */
    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        Phase phase = PHASES.getOrDefault(mc.player.getUUID(), Phase.IDLE);
        return phase == Phase.WINDUP || phase == Phase.HOLDING || phase == Phase.THROWING;
    }

    public static boolean isOnCooldown() {
        return cooldownTicks > 0;
    }

    public static int getCooldownTicks() {
        return cooldownTicks;
    }

    public static int getCooldownDuration() {
        return currentCooldownDuration;
    }

    public static Phase getPhase(UUID playerId) {
        return PHASES.getOrDefault(playerId, Phase.IDLE);
    }

    /**
     * Only the phase is overwritten. PHASE_TICKS is left alone, so the tick count carries on from
     * its previous value.
     */
    public static void updateState(UUID playerId, Phase phase) {
        PHASES.put(playerId, phase);
    }

    /**
     * first, strong tiga, strong trigger, strong dyna and mebius use first_animation. Any other
     * type, a null type, or an exception falls back to gaia_animation.
     */
    public static String getAnimationFile(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            if (ultramanType == null) return "player_animations/gaia_animation";

            if (ultramanType.contains("first")) {
                return "player_animations/first_animation";
            }
            if (ultramanType.contains("strong") && (ultramanType.contains("tiga") || ultramanType.contains("trigger") || ultramanType.contains("dyna"))) {
                return "player_animations/first_animation";
            }
            if (ultramanType.contains("mebius")) {
                return "player_animations/first_animation";
            }

            return "player_animations/gaia_animation";
        } catch (Throwable ignored) {
        }

        return "player_animations/gaia_animation";
    }

    /**
     * Uses the same branches as getAnimationFile, so the prefix always matches the chosen file.
     * Callers append .start, .on or .up to it.
     */
    public static String getAnimationPrefix(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String type = data.getUltramanType();
            if (type == null) return "sv_shoulder_throw";

            if (type.contains("first")) {
                return "shoulder_throw";
            }

            if (type.contains("strong") && (type.contains("tiga") || type.contains("trigger") || type.contains("dyna"))) {
                return "shoulder_throw";
            }

            if (type.contains("mebius")) {
                return "shoulder_throw";
            }

            return "sv_shoulder_throw";
        } catch (Throwable ignored) {
        }

        return "sv_shoulder_throw";
    }
}
