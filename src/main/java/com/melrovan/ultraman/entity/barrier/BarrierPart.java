/*
 * Collision pieces of the barrier grid. Each instance is a fixed-size square box owned by an
 * UltraBarrierEntity, which creates, positions and numbers it. A part keeps nothing in saves or
 * synced data. A hit on a part goes to the parent together with the part's centre, and the
 * parent's hurtThisTick flag limits this to one forwarded hit per tick across all parts.
 */
package com.melrovan.ultraman.entity.barrier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.entity.PartEntity;

public class BarrierPart extends PartEntity<UltraBarrierEntity> {
    private final EntityDimensions size;
    private final String name;
    private final boolean hasCollision;

    public BarrierPart(UltraBarrierEntity parent, String name, float width, float height) {
        super(parent);
        this.size = EntityDimensions.scalable(width, height);
        this.name = name;
        this.hasCollision = true;
        // The size field is set before this call, so the bounding box uses the width and height
        // given here rather than the entity type's default.
        this.refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder pBuilder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag pCompound) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag pCompound) {
    }

    @Override
    public boolean canBeCollidedWith() {
        return hasCollision;
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    @Override
    public boolean hurt(DamageSource pSource, float pAmount) {
        // A hit is refused on the client and when any sibling part already forwarded a hit this
        // tick, so several parts struck in one tick cause damage only once.
        if (this.level().isClientSide || this.isInvulnerableTo(pSource) || this.getParent() == null || getParent().hurtThisTick) {
            return false;
        }
        // 直接将伤害转发给父实体处理
        this.getParent().takeDamage(pSource, pAmount, this.getBoundingBox().getCenter());
        this.getParent().hurtThisTick = true;
        return true;
    }

    @Override
    public boolean is(Entity pEntity) {
        // Counts the parent as the same entity, so identity checks against either one match both.
        return this == pEntity || this.getParent() == pEntity;
    }

    @Override
    public EntityDimensions getDimensions(Pose pPose) {
        return this.size;
    }

    @Override
    public boolean shouldBeSaved() {
        // Parts are rebuilt by the parent's constructor instead of being saved.
        return false;
    }

    public String getPartName() {
        return name;
    }
}
