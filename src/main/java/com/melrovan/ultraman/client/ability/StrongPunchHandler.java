/*
 * Runs a charged punch on the client as a per-tick state machine: windup, charging while the key
 * is held, attack on release, then a cooldown. The charge is counted in CHARGE_TICKS, which lasts
 * from windup until enterCooldown. It sets both the damage sent on release and the cooldown length
 * afterwards. Phases and tick counts are stored per player UUID, while the cooldown counter is one
 * static value decremented once per clientTick. Each transition plays a clip from the dyna
 * animation file and sends a StrongPunchMessage state to the server. On release, a
 * StrongPunchDamageMessage is sent first.
 */
package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.network.StrongPunchDamageMessage;
import com.melrovan.ultraman.network.StrongPunchMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class StrongPunchHandler {

    /**
     * Normal order is IDLE, WINDUP, CHARGING, ATTACKING, COOLDOWN, then back to IDLE. Releasing
     * the key during WINDUP returns to IDLE.
     */
    public enum PunchPhase {
        IDLE,
        WINDUP,
        CHARGING,
        ATTACKING,
        COOLDOWN
    }

    private static final Map<UUID, PunchPhase> PUNCH_PHASES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();
    /**
     * Counts only CHARGING ticks, separately from PHASE_TICKS. releaseAttack must not clear it,
     * because enterCooldown reads it afterwards to size the cooldown.
     */
    private static final Map<UUID, Integer> CHARGE_TICKS = new ConcurrentHashMap<>();

    private static final int WINDUP_DURATION = 5;
    private static final int ATTACK_DURATION = 5;
    private static final float ENERGY_COST = 10.0f;
    /**
     * A charge of under 20 ticks counts as a tap, which gets fixed damage and a fixed cooldown.
     */
    private static final int TAP_THRESHOLD_TICKS = 20;
    private static final float TAP_DAMAGE = 20.0f;
    private static final float BASE_DAMAGE = 20.0f;
    /**
     * Growth factor per second of charge past the tap threshold, capped at MAX_DAMAGE.
     */
    private static final float DAMAGE_MULTIPLIER = 2.115f;
    private static final float MAX_DAMAGE = 400.0f;
    private static final int TAP_COOLDOWN = 80;
    private static final int MIN_COOLDOWN = 80;
    private static final int MAX_COOLDOWN = 160;

    private static int cooldownTicks = 0;
    /**
     * The 60 is only reported until the first punch ends; enterCooldown replaces it.
     */
    private static int currentCooldownDuration = 60;

    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        UUID playerId = player.getUUID();
        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);

        // The decrement runs before the switch, so COOLDOWN reaches IDLE on the tick the counter
        // hits 0.
        if (cooldownTicks > 0) cooldownTicks--;

        boolean useAbilityKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();

        boolean isStrongPunchAbility = false;
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            // Only strong dyna with selection 1 maps to this punch directly. A thrown exception
            // leaves the flag false.
            if (ultramanType != null && ultramanType.contains("dyna") && ultramanType.contains("strong") && selectedAbility == 1) {
                isStrongPunchAbility = true;
            }

            // Mebius selections 4 to 7 map to copy slots 0 to 3; only the strong_punch id counts.
            if (!isStrongPunchAbility && ultramanType != null && ultramanType.contains("mebius") && selectedAbility >= 4 && selectedAbility <= 7) {
                int copySlotIndex = selectedAbility - 4;
                SkillCopySlot slot = SkillCopyManager.getSlot(player.getUUID(), copySlotIndex);
                if (slot != null && slot.isCopied()) {
                    if ("strong_punch".equals(slot.getCopiedSkillId())) {
                        isStrongPunchAbility = true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        PunchPhase currentPhase = PUNCH_PHASES.getOrDefault(playerId, PunchPhase.IDLE);
        int phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);

        switch (currentPhase) {
            case IDLE:
                // Energy is only checked here, when starting.
                if (transformed && useAbilityKeyDown && isStrongPunchAbility && cooldownTicks <= 0) {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    if (data.getCurrentEnergy() >= ENERGY_COST) {
                        startWindup(player);
                    }
                }
                break;

            case WINDUP:
                PHASE_TICKS.put(playerId, ++phaseTicks);

                // Letting go before 5 WINDUP ticks cancels with no cooldown.
                if (!useAbilityKeyDown) {
                    cancelPunch(player);
                } else if (phaseTicks >= WINDUP_DURATION) {
                    startCharging(player);
                }
                break;

            case CHARGING:
                PHASE_TICKS.put(playerId, ++phaseTicks);
                // The charge is counted before the release check, so a release on the first
                // CHARGING tick gives chargeTicks 1.
                int chargeTicks = CHARGE_TICKS.getOrDefault(playerId, 0) + 1;
                CHARGE_TICKS.put(playerId, chargeTicks);

                if (!useAbilityKeyDown) {
                    releaseAttack(player, chargeTicks);
                }
                break;

            case ATTACKING:
                PHASE_TICKS.put(playerId, ++phaseTicks);
                if (phaseTicks >= ATTACK_DURATION) {
                    enterCooldown(player);
                }
                break;

            case COOLDOWN:
                if (cooldownTicks <= 0) {
                    PUNCH_PHASES.put(playerId, PunchPhase.IDLE);
                }
                break;
        }
    }

    private static void startWindup(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PUNCH_PHASES.put(playerId, PunchPhase.WINDUP);
        PHASE_TICKS.put(playerId, 0);
        // The charge is cleared at the start so a previous punch cannot carry over.
        CHARGE_TICKS.put(playerId, 0);

        try {
            // The animation file is always dyna_animation, whatever the Ultraman type.
            UltramanAnimationHelper.playNamedWithFade(
                    player, "player_animations/dyna_animation", "strong_punch.start", 2);
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to play strong_punch.start animation", e);
        }

        PacketDistributor.sendToServer(
                new StrongPunchMessage(StrongPunchMessage.State.START)
        );
    }

    private static void startCharging(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PUNCH_PHASES.put(playerId, PunchPhase.CHARGING);
        PHASE_TICKS.put(playerId, 0);

        try {
            UltramanAnimationHelper.playNamedWithFade(
                    player, "player_animations/dyna_animation", "strong_punch.charge_up", 2);
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to play strong_punch.charge_up animation", e);
        }

        PacketDistributor.sendToServer(
                new StrongPunchMessage(StrongPunchMessage.State.CHARGING)
        );
    }

    private static void releaseAttack(LocalPlayer player, int chargeTicks) {
        UUID playerId = player.getUUID();
        PUNCH_PHASES.put(playerId, PunchPhase.ATTACKING);
        PHASE_TICKS.put(playerId, 0);

        try {
            UltramanAnimationHelper.playNamedWithFade(
                    player, "player_animations/dyna_animation", "strong_punch.on", 2);
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to play strong_punch.on animation", e);
        }

        // The damage is worked out on the client and sent before the ATTACK state message.
        float damage = calculateDamage(chargeTicks);
        PacketDistributor.sendToServer(
                new StrongPunchDamageMessage(damage)
        );

        PacketDistributor.sendToServer(
                new StrongPunchMessage(StrongPunchMessage.State.ATTACK)
        );
    }

    private static void cancelPunch(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PUNCH_PHASES.put(playerId, PunchPhase.IDLE);
        PHASE_TICKS.put(playerId, 0);
        CHARGE_TICKS.put(playerId, 0);

        try {
            UltramanAnimationHelper.stopAnimation(player, 2);
        } catch (Throwable ignored) {
        }

        PacketDistributor.sendToServer(
                new StrongPunchMessage(StrongPunchMessage.State.CANCEL)
        );
    }

    private static void enterCooldown(LocalPlayer player) {
        UUID playerId = player.getUUID();
        // The charge is read before it is reset below, because the cooldown depends on it.
        int chargeTicks = CHARGE_TICKS.getOrDefault(playerId, 0);

        PUNCH_PHASES.put(playerId, PunchPhase.COOLDOWN);
        PHASE_TICKS.put(playerId, 0);
        CHARGE_TICKS.put(playerId, 0);

        int calculated = calculateCooldown(chargeTicks);
        cooldownTicks = calculated;
        currentCooldownDuration = calculated;

        try {
            UltramanAnimationHelper.stopAnimation(player, 2);
        } catch (Throwable ignored) {
        }

        PacketDistributor.sendToServer(
                new StrongPunchMessage(StrongPunchMessage.State.END)
        );
    }

    /**
     * Below 20 ticks the result is 20. Otherwise it is 20 * 2.115^((t-20)/20), capped at 400. For
     * example, t=40 gives one second past the threshold and 42.3. At t=100 the result is about
     * 400.2, so it is capped to 400.
     */
    public static float calculateDamage(int chargeTicks) {
        if (chargeTicks < TAP_THRESHOLD_TICKS) {
            return TAP_DAMAGE;
        }

        float chargeSecondsAfterThreshold = (chargeTicks - TAP_THRESHOLD_TICKS) / 20.0f;
        float damage = (float) (BASE_DAMAGE * Math.pow(DAMAGE_MULTIPLIER, chargeSecondsAfterThreshold));

        return Math.min(damage, MAX_DAMAGE);
    }

    /**
     * A tap gives 80. Otherwise the result is twice the charge, clamped to the range 80 to 160.
     * For example, t=20 gives 40, which is raised to 80. t=60 gives 120, and t of 80 or more gives
     * 160.
     */
    public static int calculateCooldown(int chargeTicks) {
        if (chargeTicks < TAP_THRESHOLD_TICKS) {
            return TAP_COOLDOWN;
        }

        int cooldown = Math.max(chargeTicks * 2, MIN_COOLDOWN);

        return Math.min(cooldown, MAX_COOLDOWN);
    }

    /**
     * Checks only the local player. IDLE and COOLDOWN count as inactive.
     */
    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        PunchPhase phase = PUNCH_PHASES.getOrDefault(mc.player.getUUID(), PunchPhase.IDLE);
        return phase == PunchPhase.WINDUP ||
               phase == PunchPhase.CHARGING ||
               phase == PunchPhase.ATTACKING;
    }

    public static int getCooldownTicks() {
        return cooldownTicks;
    }

    public static int getCooldownDuration() {
        return currentCooldownDuration;
    }

    public static PunchPhase getPhase(UUID playerId) {
        return PUNCH_PHASES.getOrDefault(playerId, PunchPhase.IDLE);
    }

    /**
     * Only the phase is replaced; PHASE_TICKS and CHARGE_TICKS keep their values.
     */
    public static void updateState(UUID playerId, PunchPhase phase) {
        PUNCH_PHASES.put(playerId, phase);
    }

    public static boolean isOnCooldown() {
        return cooldownTicks > 0;
    }
}
