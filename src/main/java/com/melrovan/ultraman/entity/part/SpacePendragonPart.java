package com.melrovan.ultraman.entity.part;

import com.melrovan.ultraman.entity.SpacePendragonEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Collision part of a Space Pendragon. The parent places it every tick; it keeps no state of its
 * own and passes damage on to the parent.
 */
public class SpacePendragonPart extends PartEntity<SpacePendragonEntity> {
    private final EntityDimensions size;
    private final String name;

    public SpacePendragonPart(SpacePendragonEntity parent, String name, float width, float height) {
        super(parent);
        this.size = EntityDimensions.scalable(width, height);
        this.name = name;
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
        return true;
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    @Override
    public boolean hurt(DamageSource pSource, float pAmount) {
        // The parent decides, so its own rules (riders can't hurt it) apply to the part too.
        if (this.isInvulnerableTo(pSource)) {
            return false;
        }
        return this.getParent().hurt(pSource, pAmount);
    }

    @Override
    public boolean is(Entity pEntity) {
        return this == pEntity || this.getParent() == pEntity;
    }

    @Override
    public EntityDimensions getDimensions(Pose pPose) {
        return this.size;
    }

    @Override
    public boolean shouldBeSaved() {
        // The parent builds its parts again in its constructor.
        return false;
    }
}
