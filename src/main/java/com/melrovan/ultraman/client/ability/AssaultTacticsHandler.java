/*
 * Runs the local player's held dash ability as a three-phase state machine advanced by clientTick
 * once per client tick. From IDLE it starts when the player is transformed, holds the use-ability
 * key, has the ability selected for their form, has no cooldown and has at least 30 energy;
 * startActive begins fall-flying and tells the server. While ACTIVE each tick steers the player
 * along the look direction and periodically requests damage, until a condition fails and
 * enterCooldown ends the flight and notifies the server. Phases and tick counts are per player
 * UUID, but the cooldown counter is one static value.
 */
package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.flight.UltramanFlightHandler;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.network.AssaultTacticsDamageMessage;
import com.melrovan.ultraman.network.AssaultTacticsMessage;
import com.melrovan.ultraman.network.FlightPoseMessage;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class AssaultTacticsHandler {
    public enum Phase {
        IDLE,
        ACTIVE,
        COOLDOWN
    }

    /**
     * Missing entries count as IDLE; updateState lets other code overwrite a player's phase
     * directly.
     */
    private static final Map<UUID, Phase> PHASES = new ConcurrentHashMap<>();
    /**
     * Ticks spent in ACTIVE, reset to 0 by both startActive and enterCooldown; the damage and
     * sound intervals are taken from it.
     */
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();
    /**
     * In this class it only sets the energy below which a running dash stops; no energy is taken
     * here.
     */
    private static final float ENERGY_COST_PER_TICK = 1.5f;
    private static final float DASH_SPEED = 1.8f;
    private static final float PUNCH_DAMAGE = 30f;
    private static final int COOLDOWN_DURATION = 60;
    private static final int DAMAGE_INTERVAL = 5;
    private static final int SOUND_INTERVAL = 20;

    private static int cooldownTicks = 0;
    private static boolean wasActive = false;

    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }

        UUID playerId = player.getUUID();
        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);

        // The count drops before the phase switch, so a cooldown of 60 set on the stopping tick
        // reaches 0 on the 60th tick after it, the COOLDOWN branch returns to IDLE on that same
        // tick, and a new dash can start on the next.
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }

        boolean useAbilityKeyDown = ModKeyBindings.USE_ABILITY_KEY.isDown();
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();

        // 检查当前形态是否选中了 assault_tactics
        boolean isAssaultTactics = false;
        // The form is recognised by a substring of the ultraman type: gaia uses ability index 7,
        // agul index 4, and mebius indices 4 to 7 only when the matching copy slot holds
        // assault_tactics. Any exception leaves the flag false, which keeps IDLE from starting and
        // stops an ACTIVE dash.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            if (ultramanType != null && ultramanType.contains("gaia") && selectedAbility == 7) {
                isAssaultTactics = true;
            }

            // agul：原生 assault_tactics
            if (ultramanType != null && ultramanType.contains("agul") && selectedAbility == 4) {
                isAssaultTactics = true;
            }
            // mebius：复制槽中的 assault_tactics
            if (ultramanType != null && ultramanType.contains("mebius") && selectedAbility >= 4 && selectedAbility <= 7) {
                // Wheel indices 4 to 7 map to copy slots 0 to 3, for example index 6 reads copy
                // slot 2.
                int copySlotIndex = selectedAbility - 4;
                SkillCopySlot slot = SkillCopyManager.getSlot(player.getUUID(), copySlotIndex);
                if (slot != null && slot.isCopied() &&
                        "assault_tactics".equals(slot.getCopiedSkillId())) {
                    isAssaultTactics = true;
                }
            }
        } catch (Throwable e) {
            // 忽略异常
        }

        Phase currentPhase = PHASES.getOrDefault(playerId, Phase.IDLE);
        int phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0);

        switch (currentPhase) {
            case IDLE -> {
                if (transformed && useAbilityKeyDown && isAssaultTactics && cooldownTicks <= 0) {
                    // 检查能量是否足够
                    UltramanEnergyData data = UltramanEnergyData.getData(player);
                    if (data.getCurrentEnergy() >= 30) {  // 30点起步
                        startActive(player);
                    }
                }
            }
            case ACTIVE -> {
                // Both the stored and the local count rise, so the first ACTIVE tick after
                // startActive sees 1 and damage packets go out on ticks 5, 10, 15 and so on.
                PHASE_TICKS.put(playerId, phaseTicks + 1);
                phaseTicks++;

                UltramanEnergyData data = UltramanEnergyData.getData(player);
                boolean shouldStop = !useAbilityKeyDown ||
                        !isAssaultTactics ||
                        data.getCurrentEnergy() < ENERGY_COST_PER_TICK ||
                        !transformed;

                if (shouldStop) {
                    enterCooldown(player);
                } else {
                    // Repeated every tick rather than once at start, so hovering, slow falling or
                    // a glide ended by something else during the dash is undone before the
                    // velocity is set.
                    UltramanFlightHandler.stopHover(player);
                    UltramanFlightHandler.setSlowFalling(player, false);

                    if (!player.isFallFlying()) {
                        player.startFallFlying();
                    }

                    Vec3 lookVec = player.getLookAngle();
                    // 获取玩家尺寸倍率
                    double scale = getPlayerScale(player);
                    // 体型放大时冲刺速度乘以 1.5
                    float speed = (scale > 1.5) ? (DASH_SPEED * 1.5f) : DASH_SPEED;
                    // A scale above 1.5 gives 1.8 × 1.5 = 2.7 blocks per tick, while exactly 1.5
                    // still uses 1.8; the velocity is replaced, not added to, so gravity and
                    // earlier momentum are overridden each tick, and zeroing fallDistance keeps
                    // fall damage from building up.
                    player.setDeltaMovement(lookVec.scale(speed));
                    player.fallDistance = 0;

                    // 每5tick客户端发送伤害包
                    if (phaseTicks % DAMAGE_INTERVAL == 0) {
                        PacketDistributor.sendToServer(new AssaultTacticsDamageMessage());
                    }

                    // 每20tick播放一次音效（大约1秒）
                    if (phaseTicks % SOUND_INTERVAL == 1) {
                        // Plays on ticks 1, 21, 41 and so on, so tick 1 repeats the opening sound
                        // from startActive one tick later.
                        player.level().playSound(player, player.blockPosition(),
                                ModSounds.ASSAULT_TACTICS.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                    }
                }
            }
            case COOLDOWN -> {
                if (cooldownTicks <= 0) {
                    PHASES.put(playerId, Phase.IDLE);
                }
            }
        }
        wasActive = (currentPhase == Phase.ACTIVE);
    }

    /**
     * Sets ACTIVE first so the next clientTick steers the dash, and turns off creative flight,
     * synced through onUpdateAbilities, before fall-flying starts.
     */
    private static void startActive(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, Phase.ACTIVE);
        PHASE_TICKS.put(playerId, 0);

        // 强制关闭创造模式飞行
        if (player.getAbilities().flying) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }

        // 开始 FallFlying
        if (!player.isFallFlying()) {
            player.startFallFlying();
        }
        UltramanAnimationHelper.playNamedWithFade(player, "player_animations/gaia_animation", "assault_tactics", 2, true);

        // 播放开场音效
        player.level().playSound(player, player.blockPosition(),
                ModSounds.ASSAULT_TACTICS.get(), SoundSource.PLAYERS, 1.0f, 1.0f);

        Vec3 lookVec = player.getLookAngle();
        // This first push ignores player scale; the scaled speed applies from the next tick.
        player.setDeltaMovement(lookVec.scale(DASH_SPEED));
        player.fallDistance = 0;

        // 发送开始消息到服务器
        PacketDistributor.sendToServer(new AssaultTacticsMessage(AssaultTacticsMessage.State.START));

        // 通知服务器进入飞行姿态
        PacketDistributor.sendToServer(new FlightPoseMessage(FlightPoseMessage.Action.START));

        // 清空之前的击中记录
        AssaultTacticsDamageMessage.clearHitRecord(player.getUUID());
    }

    /**
     * Undoes startActive: sets COOLDOWN with the full 60-tick counter, ends fall-flying, sends the
     * pose STOP, stops the animation using the same 2 passed when it was played, stops the dash
     * sound, turns slow falling on and sends END last.
     */
    private static void enterCooldown(LocalPlayer player) {
        UUID playerId = player.getUUID();
        PHASES.put(playerId, Phase.COOLDOWN);
        PHASE_TICKS.put(playerId, 0);
        cooldownTicks = COOLDOWN_DURATION;

        if (player.isFallFlying()) {
            player.stopFallFlying();
        }

        // 通知服务器结束飞行姿态
        PacketDistributor.sendToServer(new FlightPoseMessage(FlightPoseMessage.Action.STOP));

        // 停止动作
        UltramanAnimationHelper.stopAnimation(player, 2);

        // 停止音效
        try {
            // Wrapped so a failure here still lets slow falling and the END message run.
            Minecraft.getInstance().getSoundManager().stop(ModSounds.ASSAULT_TACTICS.get().getLocation(), SoundSource.PLAYERS);
        } catch (Throwable ignored) {
            // 忽略
        }

        UltramanFlightHandler.setSlowFalling(player, true);

        // 发送结束消息到服务器
        PacketDistributor.sendToServer(new AssaultTacticsMessage(AssaultTacticsMessage.State.END));
    }


    private static double getPlayerScale(LocalPlayer player) {
        try {
            return player.getAttributeValue(Attributes.SCALE);
        } catch (Throwable ignored) {
            return 1.0;
        }
    }

    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        Phase phase = PHASES.getOrDefault(mc.player.getUUID(), Phase.IDLE);
        return phase == Phase.ACTIVE;
    }

    public static boolean isOnCooldown() {
        return cooldownTicks > 0;
    }

    public static int getCooldownTicks() {
        return cooldownTicks;
    }

    public static int getCooldownDuration() {
        return COOLDOWN_DURATION;
    }

    public static Phase getPhase(UUID playerId) {
        return PHASES.getOrDefault(playerId, Phase.IDLE);
    }

    /**
     * Overwrites only the phase; PHASE_TICKS and the cooldown counter keep their values, so a
     * player set to ACTIVE here continues from whatever tick count was stored.
     */
    public static void updateState(UUID playerId, Phase phase) {
        PHASES.put(playerId, phase);
    }
}
