/*
 * A server-driven projectile that rewards one player. After a 20-tick pause, it homes in on a
 * player stored by UUID, moving at a fixed speed. Once it is within one block of the player's
 * mid-body, it gives them a LIGHT_FRAGMENT item and disappears. If it has no target, or the player
 * is gone or dead, it removes itself on its next server tick.
 */
package com.melrovan.ultraman.entity;

import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModEntities;

import java.util.UUID;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** 追踪目标玩家的光团，吸附后给予玩家光碎片。 */
public class LightRewardOrbEntity extends Projectile {
    private static final int WARMUP_TICKS = 20;
    /**
     * Blocks moved per tick while homing.
     */
    private static final double SPEED = 0.35;

    private int warmup = WARMUP_TICKS;
    private UUID targetPlayer;

    public LightRewardOrbEntity(EntityType<? extends LightRewardOrbEntity> type, Level level) {
        super(type, level);
        // With noPhysics the orb passes through blocks; the tick moves it with moveTo, without
        // collision.
        this.noPhysics = true;
    }

    public LightRewardOrbEntity(Level level, ServerPlayer target, double x, double y, double z) {
        this(ModEntities.LIGHT_REWARD_ORB.get(), level);
        this.targetPlayer = target.getUUID();
        this.setPos(x, y, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            return;
        }
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            this.discard();
            return;
        }

        // The UUID is looked up only among this level's players, so a target in another dimension
        // counts as missing and the orb is discarded.
        ServerPlayer player = this.targetPlayer == null
                ? null
                : serverLevel.getPlayerByUUID(this.targetPlayer) instanceof ServerPlayer sp ? sp : null;
        if (player == null || !player.isAlive()) {
            this.discard();
            return;
        }

        // The warmup counts down only while the target stays valid; a lost target ends the orb
        // even during the pause.
        if (this.warmup > 0) {
            this.warmup--;
            return;
        }

        // Aims at half the player's eye height above their feet, roughly mid-body.
        Vec3 dir = player.position().add(0, player.getEyeHeight() * 0.5, 0).subtract(this.position());
        double distSqr = dir.lengthSqr();
        // A squared distance under 1.0 means under one block away; at 0.35 per step, an orb 1.2
        // blocks out needs one more tick.
        if (distSqr < 1.0) {
            this.giveReward(serverLevel, player);
            this.discard();
            return;
        }

        Vec3 motion = dir.normalize().scale(SPEED);
        this.setDeltaMovement(motion);
        this.moveTo(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z,
                this.getYRot(), this.getXRot());
    }

    private void giveReward(ServerLevel level, ServerPlayer player) {
        ItemStack reward = new ItemStack(ModItems.LIGHT_FRAGMENT.get());
        // If the inventory cannot take the item, it is dropped at the player instead.
        if (!player.addItem(reward)) {
            player.drop(reward, false);
        }
    }

    public void setTarget(ServerPlayer target) {
        this.targetPlayer = target.getUUID();
    }
}
