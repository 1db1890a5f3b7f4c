/*
 * A short-lived, non-living effect entity that runs on the server. Twenty ticks after it starts,
 * it moves the living entity chosen through setTargetId into the black-hole dimension and hits it
 * with an out-of-world hit of Float.MAX_VALUE. It removes itself after 40 ticks. setTargetId has
 * to be called before the 20th tick, or nothing is affected.
 */
package com.melrovan.ultraman.entity.special;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RevoliumBlackHoleEntity extends Entity {
    private int lifeTime = 0;
    private static final int MAX_LIFE = 40; // 动画时长：2秒

    public RevoliumBlackHoleEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    /**
     * -1 means no target; any other value is a runtime entity id looked up in this entity's own
     * level.
     */
    private int targetId = -1;
    private static final int KILL_DELAY = 20; // 1秒延迟 (20 ticks)

    public void setTargetId(int id) {
        this.targetId = id;
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag compound) {
        compound.putInt("LifeTime", lifeTime);
        // TargetId is written here but ignored on load.
        compound.putInt("TargetId", targetId);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag compound) {
        // Restoring lifeTime lets a reloaded entity finish its 40-tick life instead of starting
        // over.
        lifeTime = compound.getInt("LifeTime");
        // Runtime entity ids are not stable across sessions, so a loaded entity has no target.
        targetId = -1;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            lifeTime++;

            // 延迟后执行击杀与传送
            if (lifeTime == KILL_DELAY && targetId != -1) {
                Entity target = level().getEntity(targetId);
                // If the id no longer resolves, or points at something that is not a LivingEntity,
                // the tick passes with no effect.
                if (target instanceof net.minecraft.world.entity.LivingEntity livingTarget) {
                    // 执行传送与击杀逻辑
                    teleportAndKill(livingTarget);
                }
            }

            if (lifeTime > MAX_LIFE) {
                this.discard();
            }
        }
    }

    private void teleportAndKill(net.minecraft.world.entity.LivingEntity target) {
        // 直接跨维度传送到黑洞维度，最后才杀死
        if (level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // A null result, when that dimension is not available, falls through to killing the
            // target where it stands.
            net.minecraft.server.level.ServerLevel blackHoleDim = serverLevel.getServer().getLevel(com.melrovan.ultraman.registry.ModDimensions.BLACK_HOLE_LEVEL);
            if (blackHoleDim != null) {
                // Keeps the target's position, velocity and rotation in the new dimension, with no
                // post-transition action.
                Entity moved = target.changeDimension(new net.minecraft.world.level.portal.DimensionTransition(
                        blackHoleDim, target.position(), target.getDeltaMovement(),
                        target.getYRot(), target.getXRot(),
                        net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING
                ));

                // 传送后杀死它（非玩家实体传送后会换成新实体）
                Entity victim = moved != null ? moved : target;
                // Hits the entity returned by changeDimension when there is one, otherwise the
                // original; the damage source is still built from the original target.
                victim.hurt(target.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
            } else {
                // 如果找不到维度，直接杀
                target.hurt(target.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
            }
        }
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getAddEntityPacket(
            net.minecraft.server.level.ServerEntity serverEntity) {
        // Sends the standard add-entity packet so clients create the entity.
        return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this, serverEntity);
    }
}
