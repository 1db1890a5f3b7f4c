/*
 * Flies a small server-side projectile from one player to another at a fixed speed, and on arrival
 * switches the source player's camera to the target. The full constructor records both player ids
 * and whether this orb's index is the last of its batch, then places the orb at 60% of the source
 * player's eye height. Each server tick looks up the target by UUID and discards the orb if the
 * target is missing or dead; otherwise it steps straight toward the target's mid-body. Within 0.5
 * blocks the orb plays a sound, runs the arrival effects and removes itself, and the final-index
 * orb also completes the Super Taro transformation.
 */
package com.melrovan.ultraman.entity;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.SuperTaroHandler;
import com.melrovan.ultraman.registry.ModEntities;

import java.util.UUID;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 兄弟融合投射物 — 小光球，从光之巨人飞向Taro
 *
 * 逻辑：
 * - 服务端生成后朝目标Taro匀速直线飞行
 * - 飞到Taro附近后销毁
 * - 最后一个球到达时触发超太郎变身完成
 */
public class UltraBrotherOrbEntity extends Projectile {

    /**
     * Blocks moved per tick. Because a step is smaller than the 0.5 arrival radius, the orb cannot
     * skip past a stationary target: starting 2.0 away, the distances run 1.6, 1.2, 0.8, 0.4, and
     * the check on the fifth tick sees 0.4 and arrives.
     */
    private static final double FLY_SPEED = 0.4;

    /**
     * Set only by the player constructor. An orb built with the type constructor has null ids and
     * is discarded on its first server tick.
     */
    private UUID targetTaroId;
    private UUID sourceBrotherId;
    private boolean isFinalOrb = false;

    public UltraBrotherOrbEntity(EntityType<? extends UltraBrotherOrbEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public UltraBrotherOrbEntity(Level level, ServerPlayer sourceBrother, ServerPlayer targetTaro, int index, int totalCount) {
        this(ModEntities.ULTRA_BROTHER_ORB.get(), level);
        this.targetTaroId = targetTaro.getUUID();
        this.sourceBrotherId = sourceBrother.getUUID();
        // Finality is decided by index, not by arrival order: with totalCount 4 only the orb with
        // index 3 completes the transformation, even if another orb reaches the target later.
        this.isFinalOrb = (index == totalCount - 1);

        // Spawn at source brother's position
        this.setPos(
            sourceBrother.getX(),
            sourceBrother.getY() + sourceBrother.getEyeHeight() * 0.6,
            sourceBrother.getZ());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    public void tick() {
        super.tick();

        // Movement, arrival and effects all run only on the server.
        if (this.level().isClientSide) return;

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            this.discard();
            return;
        }

        // Get target player
        Player target = targetTaroId != null ? serverLevel.getPlayerByUUID(targetTaroId) : null;
        if (!(target instanceof ServerPlayer taroPlayer) || !taroPlayer.isAlive()) {
            this.discard();
            return;
        }

        // Move towards target at constant speed
        tickFlyToTaro(serverLevel, taroPlayer);
    }

    /** 匀速直线飞向Taro */
    private void tickFlyToTaro(ServerLevel level, ServerPlayer taro) {
        // Aims at half the target's eye height and re-reads the target's position every tick, so
        // the orb follows a moving target.
        Vec3 targetPos = taro.position().add(0, taro.getEyeHeight() * 0.5, 0);
        Vec3 dir = targetPos.subtract(this.position());
        double dist = dir.length();

        if (dist < 0.5) {
            // Reached Taro — trigger final effects
            onReachTaro(level, taro);
            this.discard();
            return;
        }

        // moveTo places the orb directly, with no collision checks, in keeping with noPhysics.
        Vec3 motion = dir.normalize().scale(FLY_SPEED);
        this.setDeltaMovement(motion);
        this.moveTo(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z,
                    this.getYRot(), this.getXRot());
    }

    private void onReachTaro(ServerLevel level, ServerPlayer taro) {
        // Pickup sound at Taro
        level.playSound(null, taro.getX(), taro.getY(), taro.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS,
                0.5f, 0.8f + random.nextFloat() * 0.4f);

        // 切换光之巨人玩家视角到Taro
        if (sourceBrotherId != null) {
            // Looked up through the server's player list rather than this level. If the player is
            // not found, only the camera switch is skipped and the final-orb step still runs.
            ServerPlayer brotherPlayer = level.getServer().getPlayerList().getPlayer(sourceBrotherId);
            if (brotherPlayer != null) {
                brotherPlayer.setCamera(taro);
                UltramanMod.LOGGER.info("🌟 UltraBrotherOrbEntity: {} merged into Taro, camera switched to Taro",
                        brotherPlayer.getName().getString());
            }
        }

        // If this is the final orb, complete Super Taro transformation
        if (isFinalOrb) {
            UltramanMod.LOGGER.info("🌟 UltraBrotherOrbEntity: Final orb reached Taro, completing Super Taro transformation");
            level.playSound(null, taro.getX(), taro.getY(), taro.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
            SuperTaroHandler.completeSuperTaroTransformation(taro);
        }
    }
}
