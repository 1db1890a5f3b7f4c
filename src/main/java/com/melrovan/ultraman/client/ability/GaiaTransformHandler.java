/*
 * Runs the local player through a client-side rise, fall and land sequence that advances one step
 * per clientTick call. startSequence records the start Y and enters RISING. tickRising pushes the
 * player straight up until they gain 50 blocks, hit a ceiling, stall, enter water or time out;
 * startFalling then plays the first animation. tickFalling waits for ground contact, and
 * startLanding plays the second animation, spawns particles and counts down until endSequence
 * clears everything. Four UUID-keyed maps hold the phase, start Y, per-phase tick count and
 * landing countdown, and every phase change sends a GaiaTransformMessage to the server.
 */
package com.melrovan.ultraman.client.ability;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.flight.UltramanFlightHandler;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.network.GaiaTransformMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 盖亚腾空变身流程状态机（客户端）
 *
 * 流程：
 * 1. 变身开始 -> 停止旧动画 -> 向上飞直到 Y = 起始Y + 50（或撞顶、受阻、超时）
 * 2. 下落阶段播放 on_1 动画 -> 落地
 * 3. 落地 -> 播放 on_2 动画 + 落地粒子，持续 40 tick
 * 4. on_2 结束 -> 停止动画 -> 序列结束
 *
 * 每次阶段切换都会通知服务端。
 */
public class GaiaTransformHandler {

    /**
     * IDLE is never stored in PHASES: every writer either puts a non-IDLE phase or removes the
     * entry, so a missing entry is what IDLE means.
     */
    public enum Phase {
        IDLE,       // 无流程
        RISING,     // 飞天到50格
        FALLING,    // 悬停下落（动画 on_1）
        LANDING     // 落地恢复（动画 on_2）
    }

    /**
     * clientTick advances only the local player's entry, while updateRemotePhase can write an
     * entry for any UUID.
     */
    private static final Map<UUID, Phase> PHASES = new ConcurrentHashMap<>();
    private static final Map<UUID, Double> START_Y = new ConcurrentHashMap<>();
    /**
     * Reset to 0 on each phase entry and incremented in clientTick before the handler runs, so the
     * first handler call in a phase receives 1.
     */
    private static final Map<UUID, Integer> PHASE_TICKS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> LANDING_TICKS = new ConcurrentHashMap<>();

    /**
     * Vertical velocity in blocks per tick, rewritten every rising tick, so gaining 50 blocks
     * takes roughly 34 ticks (50 / 1.5 ≈ 33.3).
     */
    private static final float RISE_SPEED = 1.5f;
    private static final double TARGET_HEIGHT = 50.0;
    private static final int LANDING_DURATION = 40; // on_2 动画持续 40 ticks (2秒)
    private static final int MAX_RISING_TICKS = 200; // 最大上升 tick（~10秒），超时强制切换
    private static final int MAX_FALLING_TICKS = 400; // 最大下落 tick（~20秒），超时强制结束

    // ===== 客户端 tick 核心逻辑 =====

    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        UUID playerId = player.getUUID();
        // Returning on IDLE keeps this call cheap when no sequence is running.
        Phase currentPhase = PHASES.getOrDefault(playerId, Phase.IDLE);
        if (currentPhase == Phase.IDLE) return;

        // 如果玩家死亡，无条件清理所有变身状态
        if (player.isDeadOrDying()) {
            forceCleanup(player);
            return;
        }

        // 变身状态失效时，无论当前阶段如何，强制清理所有残留状态
        boolean transformed = ClientUltramanRenderer.isPlayerTransformed(player);
        if (!transformed) {
            forceCleanup(player);
            return;
        }

        // 进入水中自动落下
        if (player.isInWater() && currentPhase == Phase.RISING) {
            // Water interrupts only RISING. The return skips this tick's counter increment, and
            // startFalling has already reset the counter to 0.
            startFalling(player);
            return;
        }

        // 递增阶段 tick 并获取最新值
        int phaseTicks = PHASE_TICKS.getOrDefault(playerId, 0) + 1;
        PHASE_TICKS.put(playerId, phaseTicks);

        // There is no IDLE branch because IDLE returned above.
        switch (currentPhase) {
            case RISING -> tickRising(player, playerId, phaseTicks);
            case FALLING -> tickFalling(player, playerId, phaseTicks);
            case LANDING -> tickLanding(player, playerId);
        }
    }

    /**
     * Velocity is overwritten with exactly (0, 1.5, 0) every tick, which cancels gravity and
     * horizontal input. Gliding, hover and slow falling are switched off first so they cannot
     * alter that motion.
     */
    private static void tickRising(LocalPlayer player, UUID playerId, int phaseTicks) {
        // 确保不飞行，纯客户端抵消重力向上飞
        if (player.isFallFlying()) {
            player.stopFallFlying();
        }
        UltramanFlightHandler.stopHover(player);
        UltramanFlightHandler.setSlowFalling(player, false);
        player.setDeltaMovement(0, RISE_SPEED, 0);
        player.fallDistance = 0.0f; // 飞行时重置摔落距离

        // 以 START_Y 为基准判断是否达到目标高度
        double startY = START_Y.getOrDefault(playerId, player.getY());
        // When no start Y was recorded, the current Y becomes the baseline, so the height is 0 on
        // this tick.
        double currentHeight = player.getY() - startY;

        // 卡顶检测：飞数个 tick 仍顶在天花板下
        if (phaseTicks > 3) {
            // The first three ticks are skipped. After that, a vertical collision while off the
            // ground means the head is against a block above.
            if (player.verticalCollision && !player.onGround()) {
                UltramanMod.LOGGER.info("[GaiaTransform] Ceiling collision detected at Y={}, switching to FALLING", player.getY());
                startFalling(player);
                return;
            }
            // 受阻兜底：飞了超过 10 tick 但几乎没位移（被天花板等阻挡但碰撞箱未报 vertical）
            if (phaseTicks > 10 && currentHeight < 3.0) {
                UltramanMod.LOGGER.info("[GaiaTransform] Stuck detected (height={} after {} ticks), switching to FALLING", currentHeight, phaseTicks);
                startFalling(player);
                return;
            }
        }

        // 达到目标高度 或 超时，开始下落
        if (currentHeight >= TARGET_HEIGHT || phaseTicks >= MAX_RISING_TICKS) {
            // The 200-tick timeout ends a rise that keeps moving but never reaches 50 blocks.
            startFalling(player);
        }
    }

    /**
     * No motion is applied here, so the player falls under normal physics. Fall distance is zeroed
     * every tick so the landing from about 50 blocks does no fall damage.
     */
    private static void tickFalling(LocalPlayer player, UUID playerId, int phaseTicks) {
        player.fallDistance = 0.0f; // 下落阶段重置摔落距离

        // 落地检测：只有在下落阶段至少持续 5 tick 后才允许落地切换
        // 防止刚从 RISING 切换时第一帧的 onGround 导致误判
        if (player.onGround() && phaseTicks > 5) {
            startLanding(player);
            return;
        }
        // 超时保护：强制结束（防止卡在 FALLING）
        if (phaseTicks >= MAX_FALLING_TICKS) {
            // After 400 ticks without ground contact the sequence ends directly, with no landing
            // animation or particles.
            endSequence(player);
            return;
        }
    }

    private static void tickLanding(LocalPlayer player, UUID playerId) {
        // The countdown starts at 40. Calls that read 40 down to 1 decrement it, and the call that
        // reads 0 ends the sequence, so LANDING lasts 41 calls. A missing entry ends it at once.
        int left = LANDING_TICKS.getOrDefault(playerId, 0);
        if (left <= 0) {
            endSequence(player);
        } else {
            LANDING_TICKS.put(playerId, left - 1);
        }
    }

    // ===== 阶段切换 =====

    public static void startSequence(LocalPlayer player) {
        // The current phase is not checked, so calling this during a running sequence restarts it
        // from RISING with a new start Y.
        UUID playerId = player.getUUID();
        UltramanMod.LOGGER.info("[GaiaTransform] Starting RISING phase for player {}", player.getName().getString());
        PHASES.put(playerId, Phase.RISING);
        PHASE_TICKS.put(playerId, 0);
        START_Y.put(playerId, player.getY());
        // 确保飞行状态被取消
        if (player.getAbilities().flying) {
            // Ability flight is turned off so it cannot fight the velocity that tickRising sets
            // each tick.
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        // 停止当前动画
        UltramanAnimationHelper.stopAnimation(player, 2); // 2 ticks 快速淡出旧动画
        PacketDistributor.sendToServer(new GaiaTransformMessage(GaiaTransformMessage.Phase.RISING));
    }

    private static void startFalling(LocalPlayer player) {
        UUID playerId = player.getUUID();
        UltramanMod.LOGGER.info("[GaiaTransform] Starting FALLING phase at Y={}", player.getY());
        PHASES.put(playerId, Phase.FALLING);
        PHASE_TICKS.put(playerId, 0);
        // Zeroing the velocity stops the 1.5 upward speed from carrying the player higher after
        // the switch.
        player.setDeltaMovement(0, 0, 0);
        // 播放 on_1 动画（agul 用 agul_on_1，其他 transformer_on_1）
        String fallAnim = getAnimationFile(player);
        // The animation name is chosen by whether the path from getAnimationFile contains "agul".
        String fallAnimName = fallAnim.contains("agul") ? "agul_on_1" : "transformer_on_1";
        UltramanAnimationHelper.playNamedWithFade(player, fallAnim, fallAnimName, 2, true);
        PacketDistributor.sendToServer(new GaiaTransformMessage(GaiaTransformMessage.Phase.FALLING));
    }

    private static void startLanding(LocalPlayer player) {
        UUID playerId = player.getUUID();
        UltramanMod.LOGGER.info("[GaiaTransform] Starting LANDING phase");
        PHASES.put(playerId, Phase.LANDING);
        PHASE_TICKS.put(playerId, 0);
        // Seeds the countdown that tickLanding consumes.
        LANDING_TICKS.put(playerId, LANDING_DURATION);
        // 播放 on_2 动画（agul 用 agul_on_2，其他 transformer_on_2）
        String landAnim = getAnimationFile(player);
        String landAnimName = landAnim.contains("agul") ? "agul_on_2" : "transformer_on_2";
        // LANDING_DURATION 耗尽后由 tickLanding 结束序列
        UltramanAnimationHelper.playNamedWithFade(player, landAnim, landAnimName, 2, false);
        spawnLandingParticles(player);
        PacketDistributor.sendToServer(new GaiaTransformMessage(GaiaTransformMessage.Phase.LANDING));
    }

    /**
     * Removing all four entries returns the player to IDLE, and the final message tells the server
     * the sequence has ended.
     */
    private static void endSequence(LocalPlayer player) {
        UUID playerId = player.getUUID();
        UltramanMod.LOGGER.info("[GaiaTransform] Sequence ended");
        PHASES.remove(playerId);
        PHASE_TICKS.remove(playerId);
        START_Y.remove(playerId);
        LANDING_TICKS.remove(playerId);
        // 留 4 ticks 淡出
        UltramanAnimationHelper.stopAnimation(player, 4);
        PacketDistributor.sendToServer(new GaiaTransformMessage(GaiaTransformMessage.Phase.END));
    }

    /**
     * Clears the same entries as endSequence, but the animation stop and the server message are
     * each wrapped so that a throw in one does not skip the other.
     */
    private static void forceCleanup(LocalPlayer player) {
        UUID playerId = player.getUUID();
        UltramanMod.LOGGER.info("[GaiaTransform] Force cleanup (death/detransform)");
        PHASES.remove(playerId);
        PHASE_TICKS.remove(playerId);
        START_Y.remove(playerId);
        LANDING_TICKS.remove(playerId);
        try {
            UltramanAnimationHelper.stopAnimation(player, 2);
        } catch (Throwable ignored) {}
        try {
            PacketDistributor.sendToServer(new GaiaTransformMessage(GaiaTransformMessage.Phase.END));
        } catch (Throwable ignored) {}
    }

    // ===== 落地粒子效果 =====

    private static void spawnLandingParticles(LocalPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        // Particles use the block under the player's feet and are skipped when that block is air.
        BlockPos landingPos = player.blockPosition().below();
        BlockState blockState = mc.level.getBlockState(landingPos);
        if (blockState.isAir()) return;

        for (int i = 0; i < 40; i++) {
            // Horizontal offsets fall in [-1.25, 1.25) and vertical offsets in [0, 0.5). Particle
            // speed is 0.3 times the horizontal offset and the vertical offset plus 0.3, so dx =
            // 1.0 gives an x speed of 0.3.
            double dx = (player.getRandom().nextDouble() - 0.5) * 2.5;
            double dz = (player.getRandom().nextDouble() - 0.5) * 2.5;
            double dy = player.getRandom().nextDouble() * 0.5;
            mc.level.addParticle(
                    new BlockParticleOption(ParticleTypes.BLOCK, blockState),
                    player.getX() + dx, player.getY() + dy, player.getZ() + dz,
                    dx * 0.3, dy + 0.3, dz * 0.3
            );
        }
    }

    // ===== 工具方法 =====

    private static String getAnimationFile(Player player) {
        // Any throw while reading the type falls back to the gaia path, the same as a null or
        // non-agul type.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String type = data.getUltramanType();
            if (type != null && type.contains("agul")) {
                return "player_animations/agul_animation";
            } else {
                return "player_animations/gaia_animation";
            }
        } catch (Throwable e) {
            return "player_animations/gaia_animation";
        }
    }

    // ===== 对外接口 =====

    public static Phase getPhase(UUID playerId) { return PHASES.getOrDefault(playerId, Phase.IDLE); }

    public static Phase getPhase(Player player) { return PHASES.getOrDefault(player.getUUID(), Phase.IDLE); }

    public static boolean isRising(Player player) { return getPhase(player) == Phase.RISING; }

    /**
     * True for RISING, FALLING or LANDING, that is, whenever PHASES holds an entry.
     */
    public static boolean isActive(Player player) {
        Phase p = getPhase(player);
        return p != Phase.IDLE;
    }

    public static void updateRemotePhase(UUID playerId, Phase phase) {
        // Storing IDLE as a removal keeps "absent means IDLE". Only PHASES is touched, so START_Y
        // and the tick maps are not set.
        if (phase == Phase.IDLE) {
            PHASES.remove(playerId);
        } else {
            PHASES.put(playerId, phase);
        }
    }
}
