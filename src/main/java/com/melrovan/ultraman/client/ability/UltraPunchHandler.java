package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.network.UltraPunchDamageMessage;
import com.melrovan.ultraman.network.UltraPunchMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Ultra Punch ability handler.
 * <p>
 * Flow:
 * 1. Player holds use_ability_key with ultra_punch selected
 * 2. Damage requests are sent to the server while the key is held
 * 3. Damage requests are sent every 2 ticks starting at tick 5, the punch ends at tick 95
 * 4. After 2s cooldown, the punch can be used again
 * <p>
 * Also checks Mebius skill copy slots for ultra_punch.
 */
public class UltraPunchHandler {

    private enum PunchPhase {
        IDLE,
        ACTIVE,
        COOLDOWN
    }

    /**
     * Phases are per player, but cooldownTicks is a single static value for this client. It counts
     * down every tick whether or not the player is transformed.
     */
    private static final Map<UUID, PunchPhase> PUNCH_PHASES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();

    // Timing constants (ticks)
    private static final int DAMAGE_START_TICK = 5;
    private static final int DAMAGE_END_TICK = 95;
    private static final int DAMAGE_INTERVAL = 2;  // send damage calc every 2 ticks
    private static final int COOLDOWN_DURATION = 40;  // 2 seconds
    private static final float ENERGY_COST = 5.0F;

    // Cooldown for the local player
    private static int cooldownTicks = 0;

    /**
     * Called every client tick. Updates phase timers and handles punch logic.
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        UUID playerId = player.getUUID();

        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);

        // Update cooldown ticks (global for local player)
        if (cooldownTicks > 0) {
            // This runs before the switch. After stopPunch sets 40, the 40th following tick brings
            // it to 0 and COOLDOWN turns into IDLE in that same tick, so a new punch can start on
            // the 41st.
            cooldownTicks--;
        }

        boolean useAbilityKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();

        // Check if ultra_punch is the active ability
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();
        boolean isUltraPunchAbility = false;
        // Any exception while reading the energy data or a copy slot leaves the ability
        // unselected.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            // Taro: ultra_punch is ability index 1
            if (ultramanType != null && ultramanType.contains("taro") && selectedAbility == 1) {
                isUltraPunchAbility = true;
            }

            // Check skill copy slots for ultra_punch (index 4-7 for Mebius)
            if (!isUltraPunchAbility && ultramanType != null && ultramanType.contains("mebius")) {
                if (selectedAbility >= 4 && selectedAbility <= 7) {
                    // Selection indices 4-7 map to copy slots 0-3; for example, index 6 reads slot
                    // 2.
                    int copySlot = selectedAbility - 4;
                    SkillCopySlot copySlotData = SkillCopyManager.getSlot(player.getUUID(), copySlot);
                    if (copySlotData != null && copySlotData.isCopied() && "ultra_punch".equals(copySlotData.getCopiedSkillId())) {
                        isUltraPunchAbility = true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        PunchPhase currentPhase = PUNCH_PHASES.getOrDefault(playerId, PunchPhase.IDLE);
        int phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);

        switch (currentPhase) {
            case IDLE -> {
                // Check if should start punch
                if (transformed && useAbilityKeyDown && isUltraPunchAbility && cooldownTicks <= 0) {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    // Energy is only compared with the cost here; nothing is deducted on the
                    // client.
                    if (data.getCurrentEnergy() >= ENERGY_COST) {
                        startPunch(player);
                    }
                }
            }
            case ACTIVE -> {
                // Incremented before the checks, so the first ACTIVE tick counts as 1.
                PHASE_TICKS.put(playerId, phaseTicks + 1);
                phaseTicks++;

                // Check if key released or max duration reached
                if (!useAbilityKeyDown || phaseTicks >= DAMAGE_END_TICK) {
                    // The stop check runs first, so the punch ends on release or when the count
                    // reaches 95, and tick 95 sends no damage.
                    stopPunch(player);
                } else if (phaseTicks >= DAMAGE_START_TICK && phaseTicks <= DAMAGE_END_TICK) {
                    // Send damage update every DAMAGE_INTERVAL ticks
                    if ((phaseTicks - DAMAGE_START_TICK) % DAMAGE_INTERVAL == 0) {
                        // Requests go out on ticks 5, 7, ..., 93, which is at most 45 per punch,
                        // each with a swing sound.
                        playPunchSound(player);
                        sendDamageRequest();
                    }
                }
            }
            case COOLDOWN -> {
                if (cooldownTicks <= 0) {
                    PUNCH_PHASES.put(playerId, PunchPhase.IDLE);
                }
            }
        }
    }

    /**
     * Start the punch: play animation, send start packet to server.
     */
    private static void startPunch(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PUNCH_PHASES.put(playerId, PunchPhase.ACTIVE);
        PHASE_TICKS.put(playerId, 0);

        // Play the ultra_punch animation
        try {
            ResourceLocation animRes = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "ultra_punch");
            // A failed animation is only logged. The punch still goes ACTIVE and the server is
            // still notified.
            UltramanAnimationHelper.playAnimationWithFade(player, animRes, 2);
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to play ultra_punch animation", e);
        }

        PacketDistributor.sendToServer(new UltraPunchMessage(true));
        UltramanMod.LOGGER.trace("Ultra Punch started for player {}", player.getName().getString());
    }

    /**
     * Stop the punch: stop animation, start 2s cooldown, send stop packet.
     */
    private static void stopPunch(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PUNCH_PHASES.put(playerId, PunchPhase.COOLDOWN);
        PHASE_TICKS.put(playerId, 0);
        // This shared value also gates starts from IDLE, and setCooldown can overwrite it at any
        // time.
        cooldownTicks = COOLDOWN_DURATION;

        // Stop the animation
        try {
            UltramanAnimationHelper.stopAnimation(player, 2);
        } catch (Throwable e) {
            UltramanMod.LOGGER.error("Failed to stop ultra_punch animation", e);
        }

        PacketDistributor.sendToServer(new UltraPunchMessage(false));
        UltramanMod.LOGGER.trace("Ultra Punch stopped for player {}, cooldown: {} ticks",
                player.getName().getString(), COOLDOWN_DURATION);
    }

    /**
     * Send a punch damage request to the server.
     */
    private static void sendDamageRequest() {
        PacketDistributor.sendToServer(new UltraPunchDamageMessage());
    }

    /**
     * Play punch swing sound.
     * Ultraman full-scale: strong attack sound at 3x volume, low pitch.
     * Otherwise: normal player attack sound.
     */
    private static void playPunchSound(LocalPlayer player) {
        try {
            boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);
            boolean fullScale = false;

            if (transformed) {
                try {
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    fullScale = data.isFullScale();
                } catch (Throwable ignored) {
                }
            }

            Minecraft mc = Minecraft.getInstance();
            if (transformed && fullScale) {
                // Ultraman full-scale: strong attack sound at 3x volume, low pitch
                if (mc.level != null) {
                    // Played at the player's position; the final false means no distance delay.
                    mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                            SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 3.0F, 0.8F, false);
                }
            } else {
                // Normal player attack sound
                player.playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.0F, 1.0F);
            }
        } catch (Throwable ignored) {
        }
    }

    // ==================== Query methods ====================

    /**
     * Get the current cooldown ticks remaining for ultra_punch.
     */
    public static int getCooldownTicks() {
        return cooldownTicks;
    }

    /**
     * Get the total cooldown duration in ticks for ultra_punch.
     */
    public static int getCooldownDuration() {
        return COOLDOWN_DURATION;
    }

    /**
     * Set the ultra_punch cooldown.
     */
    public static void setCooldown(int ticks) {
        // A positive value blocks starts from IDLE; it does not move an ACTIVE punch into
        // COOLDOWN.
        cooldownTicks = ticks;
    }

    /**
     * Check if ultra_punch is currently on cooldown.
     */
    public static boolean isOnCooldown() {
        return cooldownTicks > 0;
    }

    /**
     * Check if ultra punch is currently in the active phase for the local player.
     */
    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        PunchPhase phase = PUNCH_PHASES.getOrDefault(mc.player.getUUID(), PunchPhase.IDLE);
        return phase == PunchPhase.ACTIVE;
    }
}
