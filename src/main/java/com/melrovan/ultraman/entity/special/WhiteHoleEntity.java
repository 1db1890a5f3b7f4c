/*
 * A portal entity that hovers with a slight bob for up to 1200 server ticks. Any player inside its
 * box widened by 2 blocks is sent to an overworld spawn point. Once a teleport is carried out, the
 * entity removes itself, and its remaining lifetime is saved with the entity.
 */
package com.melrovan.ultraman.entity.special;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WhiteHoleEntity extends Entity {
    private int lifeTime = 0;
    private static final int MAX_LIFE = 1200; // 60 seconds

    public WhiteHoleEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag compound) {
        // Restoring lifeTime keeps the 1200-tick limit counting across reloads.
        this.lifeTime = compound.getInt("LifeTime");
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag compound) {
        compound.putInt("LifeTime", this.lifeTime);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            this.lifeTime++;
            // Removal comes on the 1201st tick, and the return skips the motion and player checks
            // for that tick.
            if (this.lifeTime > MAX_LIFE) {
                this.discard();
                return;
            }

            // Bob up and down slightly along a sine wave
            this.setDeltaMovement(0, Math.sin(this.tickCount / 10.0) * 0.01, 0);
            this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());

            // Find nearby players
            net.minecraft.world.phys.AABB box = this.getBoundingBox().inflate(2.0D);
            for (net.minecraft.server.level.ServerPlayer player : level().getEntitiesOfClass(
                    net.minecraft.server.level.ServerPlayer.class,
                    box)) {
                // Each player found in this tick is teleported; discard inside the call does not
                // stop the loop.
                teleportPlayerToOverworld(player);
            }
        }
    }

    private void teleportPlayerToOverworld(net.minecraft.server.level.ServerPlayer player) {
        // If no overworld is loaded, nothing happens and the hole stays.
        net.minecraft.server.level.ServerLevel overworld = player.server
                .getLevel(
                        net.minecraft.world.level.Level.OVERWORLD);

        if (overworld != null) {
            // Teleport to player's overworld spawn point or world spawn
            net.minecraft.core.BlockPos respawnPos = player.getRespawnPosition();
            // The player's respawn point is used only when its dimension is the overworld;
            // otherwise the world's shared spawn is used.
            if (respawnPos == null || player.getRespawnDimension() != Level.OVERWORLD) {
                respawnPos = overworld.getSharedSpawnPos();
            }

            // Teleport, keeping rotation
            player.teleportTo(overworld, respawnPos.getX() + 0.5, respawnPos.getY() + 1, respawnPos.getZ() + 0.5,
                    player.getYRot(), player.getXRot());

            // Remove the white hole immediately after use
            this.discard();
        }
    }
}
