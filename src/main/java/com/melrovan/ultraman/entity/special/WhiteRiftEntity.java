package com.melrovan.ultraman.entity.special;

import com.melrovan.ultraman.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A crack of light that BlackHoleDimensionHandler places in the Black Hole. When a player comes
 * within OPEN_RANGE blocks it opens: a WhiteHoleEntity, the way out, takes its place.
 */
public class WhiteRiftEntity extends Entity {
    private static final double OPEN_RANGE = 8.0;

    public WhiteRiftEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            // Spectators drift through without opening it.
            boolean playerNear = !level().getEntitiesOfClass(ServerPlayer.class,
                    this.getBoundingBox().inflate(OPEN_RANGE), p -> !p.isSpectator()).isEmpty();
            if (playerNear) {
                openWhiteHole();
            }
        }
    }

    /**
     * Replaces the rift with a white hole at the same place and facing.
     */
    private void openWhiteHole() {
        WhiteHoleEntity hole = ModEntities.WHITE_HOLE.get().create(level());
        if (hole != null) {
            hole.moveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0.0f);
            level().addFreshEntity(hole);
        }
        this.discard();
    }
}
