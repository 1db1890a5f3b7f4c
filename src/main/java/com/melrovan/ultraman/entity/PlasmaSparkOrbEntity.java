/*
 * One of a group of server-driven orbs that appear above a block position. Each orb waits a
 * staggered delay, flies to a target player, circles their chest for 70 ticks on a randomised
 * path, then sinks into the player. The state moves only forward, from FLYING to ORBITING to
 * ENTERING. tick dispatches to one handler per state after the shared target and warmup checks.
 * Every orb that arrives plays a pickup sound, but only the orb built with the last index acts: it
 * either finishes the Seven-X unlock or grants ability 6 to a player whose Ultraman type contains
 * "first", then saves and syncs that data.
 */
package com.melrovan.ultraman.entity;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.network.LearnSevenXMessage;
import com.melrovan.ultraman.network.UnlockedAbilitiesSyncMessage;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** 等离子火花放出的光球：飞向玩家、环绕片刻后进入玩家体内，最后一颗触发解锁。 */
public class PlasmaSparkOrbEntity extends Projectile {
    private static final int BASE_WARMUP_TICKS = 5;
    private static final double FLY_SPEED = 0.4;
    private static final int ORBIT_DURATION = 70;  // 环绕持续时间
    private static final double ENTER_SPEED = 0.25;

    /**
     * The states run in declaration order, and no state leads back to an earlier one.
     */
    private enum OrbState { FLYING, ORBITING, ENTERING }

    private OrbState state = OrbState.FLYING;
    /**
     * This stays 0 for orbs built through the registry constructor, so they start moving on their
     * first server tick.
     */
    private int warmup;
    private UUID targetPlayer;
    private int particleTimer = 0;
    private int orbIndex = 0;
    private boolean isFinalOrb = false;
    private boolean isSevenXUnlock = false;

    // 环绕参数
    private int orbitTicks = 0;
    private double orbitAngle = 0;
    private double orbitRadius = 1.2;
    private double orbitHeight = 0;  // 高度偏移
    private double orbitSpeed = 0.12;  // 环绕速度
    private boolean orbitClockwise = true;

    public PlasmaSparkOrbEntity(EntityType<? extends PlasmaSparkOrbEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public PlasmaSparkOrbEntity(Level level, ServerPlayer target, BlockPos plasmaSparkPos) {
        // A lone orb is index 0 of 1, which makes it the final orb.
        this(level, target, plasmaSparkPos, 0, 1);
    }

    public PlasmaSparkOrbEntity(Level level, ServerPlayer target, BlockPos plasmaSparkPos, int index, int totalCount) {
        this(ModEntities.PLASMA_SPARK_ORB.get(), level);
        this.targetPlayer = target.getUUID();
        this.orbIndex = index;
        // Only the orb at index totalCount − 1 triggers the unlock; for example, with 5 orbs that
        // is index 4.
        this.isFinalOrb = (index == totalCount - 1);
        // Example: index 3 waits 5 + 3·2 = 11 ticks before moving.
        this.warmup = BASE_WARMUP_TICKS + index * 2;  // 按序号递增延迟
        // 随机环绕参数，每个火花略有不同
        this.orbitAngle = index * 2.0 * Math.PI / totalCount + random.nextDouble() * 0.5;
        this.orbitRadius = 0.8 + random.nextDouble() * 0.8;  // 0.8-1.6格
        // Gives an offset between −0.6 and +0.6 blocks.
        this.orbitHeight = (random.nextDouble() - 0.5) * 1.2;  // 高度波动
        // Between 0.08 and 0.16 radians per tick.
        this.orbitSpeed = 0.08 + random.nextDouble() * 0.08;  // 速度差异
        this.orbitClockwise = random.nextBoolean();  // 顺时针或逆时针
        // The spawn point is scattered up to ±0.5 horizontally and 0–0.6 upward around a point 1.5
        // blocks above the block's centre.
        double offsetX = (random.nextDouble() - 0.5) * 1.0;
        double offsetY = random.nextDouble() * 0.6;
        double offsetZ = (random.nextDouble() - 0.5) * 1.0;

        this.setPos(plasmaSparkPos.getX() + 0.5 + offsetX,
                plasmaSparkPos.getY() + 1.5 + offsetY,
                plasmaSparkPos.getZ() + 0.5 + offsetZ);
    }

    /** 设置为七倍解锁流程 */
    public void setSevenXUnlock(boolean sevenX) {
        this.isSevenXUnlock = sevenX;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // 无同步参数
    }

    @Override
    public void tick() {
        super.tick();

        // On the client the orb only runs spawnParticles; the state machine and every reward run
        // only on the server.
        if (this.level().isClientSide) {
            spawnParticles();
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            this.discard();
            return;
        }

        ServerPlayer player = this.targetPlayer == null ? null
                : serverLevel.getPlayerByUUID(this.targetPlayer) instanceof ServerPlayer sp ? sp : null;

        if (player == null || !player.isAlive()) {
            this.discard();
            return;
        }

        // The delay holds every state, which spaces out the group's departures.
        if (this.warmup > 0) {
            this.warmup--;
            return;
        }

        switch (state) {
            case FLYING -> tickFlying(player);
            case ORBITING -> tickOrbiting(player);
            case ENTERING -> tickEntering(serverLevel, player);
        }
    }

    private void tickFlying(ServerPlayer player) {
        Vec3 targetPos = player.position().add(0, player.getEyeHeight() * 0.6, 0);
        Vec3 dir = targetPos.subtract(this.position());
        double dist = dir.length();

        // The orbit starts once the orb is within its own radius plus 0.5 of a point at 0.6 eye
        // height; for example, a radius of 1.0 switches at under 1.5 blocks.
        if (dist < orbitRadius + 0.5) {
            state = OrbState.ORBITING;
            return;
        }

        Vec3 motion = dir.normalize().scale(FLY_SPEED);
        this.setDeltaMovement(motion);
        this.moveTo(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z,
                this.getYRot(), this.getXRot());
    }

    private void tickOrbiting(ServerPlayer player) {
        // The counter increases before the check, so the switch to ENTERING happens on the 70th
        // orbit tick without placing the orb that tick. At 0.1 rad per tick this is about 7
        // radians, a little over one turn.
        orbitTicks++;

        // 更新环绕角度
        if (orbitClockwise) {
            orbitAngle += orbitSpeed;
        } else {
            orbitAngle -= orbitSpeed;
        }

        if (orbitTicks >= ORBIT_DURATION) {
            state = OrbState.ENTERING;
            return;
        }

        // 计算环绕位置（环绕玩家胸前）
        Vec3 playerCenter = player.position().add(0, player.getEyeHeight() * 0.6, 0);
        double x = playerCenter.x + Math.cos(orbitAngle) * orbitRadius;
        // A bob of ±0.15 blocks that repeats about every 42 ticks (2π / 0.15).
        double y = playerCenter.y + orbitHeight + Math.sin(orbitTicks * 0.15) * 0.15;
        double z = playerCenter.z + Math.sin(orbitAngle) * orbitRadius;
        // The position is set straight from the player's current position each tick, so the orbit
        // follows a moving player.
        this.setPos(x, y, z);
        this.setDeltaMovement(Vec3.ZERO);
    }

    private void tickEntering(ServerLevel level, ServerPlayer player) {
        Vec3 targetPos = player.position().add(0, player.getEyeHeight() * 0.5, 0);
        Vec3 dir = targetPos.subtract(this.position());
        double dist = dir.length();

        // Because a 0.25 step is shorter than the 0.3 capture radius, a stationary target is
        // reached without the orb stepping past it.
        if (dist < 0.3) {
            onReachPlayer(level, player);
            this.discard();
            return;
        }

        Vec3 motion = dir.normalize().scale(ENTER_SPEED);
        this.setDeltaMovement(motion);
        this.moveTo(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z,
                this.getYRot(), this.getXRot());
    }

    private void spawnParticles() {
    }

    private void onReachPlayer(ServerLevel level, ServerPlayer player) {
        // 播放吸收音效
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.4f, 1.0f + random.nextFloat() * 0.4f);

        // 只有最后一个火花会触发解锁
        if (!isFinalOrb) {
            return;
        }

        // 七倍解锁流程
        if (isSevenXUnlock) {
            // The Seven-X path returns here, skipping the Ultraman type check and the ability-6
            // grant.
            LearnSevenXMessage.completeSevenXUnlock(player);
            return;
        }

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // The data is loaded before the Ultraman type is read.
        data.ensureLoaded(player);
        String ultramanType = data.getUltramanType();

        // 仅初代奥特曼可解锁巨神光线
        if (ultramanType == null || !ultramanType.contains("first")) {
            return;
        }

        // 检查是否已解锁
        if (data.isAbilityUnlocked(6)) {
            return;
        }

        // 播放解锁音效
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.5f);

        // 解锁巨神光线（ID=6）
        String key = UltramanEnergyData.buildAbilityKey(ultramanType, 6);
        // The unlock is applied, written to file, and then sent to the client with the player's id
        // and the full unlocked set, so the client view matches the saved data.
        data.forceUnlockAbility(key);
        data.saveToFile(player);
        PacketDistributor.sendToPlayer(player,
                new UnlockedAbilitiesSyncMessage(player.getId(), data.getUnlockedAbilities()),
                new CustomPacketPayload[0]);

        // 检查大师成就
        data.checkAndTriggerMasteryAdvancement(player);

        // 显示解锁消息
        player.sendSystemMessage(Component.translatable("message.ultraman_mod.giga_spacium.learned")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        // A server log line records each completed unlock on this path.
        UltramanMod.LOGGER.info(
                "Player {} completed learning Giga Spacium Beam",
                player.getName().getString()
        );
    }

    /**
     * Replaces the target by UUID; the lookup in tick uses it from the next tick on.
     */
    public void setTarget(ServerPlayer target) {
        this.targetPlayer = target.getUUID();
    }
}
