package com.melrovan.ultraman.entity.projectile;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Base of the Ultraman light projectiles: a straight flight at getSpeed() blocks per tick, hit-tested
 * along the move vector before each move. Subclasses supply particles, speed and impact sound.
 */
public abstract class AbstractUltramanProjectile extends Projectile {
    /** Removed after this many ticks even if nothing was hit (15 seconds). */
    private static final int EXPIRE_TIME = 300;

    /**
     * The velocity the last move started with; renderers interpolate between it and the current
     * velocity.
     */
    public Vec3 deltaMovementOld = Vec3.ZERO;
    protected float damage;

    protected AbstractUltramanProjectile(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public float getDamage() {
        return damage;
    }

    /**
     * Launches along the given direction at this projectile's speed.
     */
    public void shoot(Vec3 direction) {
        this.setDeltaMovement(direction.normalize().scale(getSpeed()));
    }

    /**
     * Moves by the current velocity, with no gravity or drag.
     */
    public void travel() {
        Vec3 motion = this.getDeltaMovement();
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
    }

    /**
     * Tests the segment this tick's move covers; a cancelled ProjectileImpactEvent skips onHit.
     */
    public void handleHitDetection() {
        HitResult hitresult = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hitresult.getType() != HitResult.Type.MISS) {
            if (!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hitresult)).isCanceled()) {
                this.onHit(hitresult);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();

        // Seeds the previous velocity with the launch velocity.
        if (this.tickCount == 1) {
            this.deltaMovementOld = this.getDeltaMovement();
        }

        if (this.tickCount > EXPIRE_TIME) {
            this.discard();
            return;
        }

        if (this.level().isClientSide) {
            this.trailParticles();
        }

        // Hits are checked before moving; the old velocity is saved before travel.
        this.handleHitDetection();
        this.deltaMovementOld = this.getDeltaMovement();
        this.travel();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Damage", this.damage);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.damage = tag.getFloat("Damage");
    }

    /** Client-side particles along the flight, called each tick. */
    public abstract void trailParticles();

    /** Particles at an impact point. */
    public abstract void impactParticles(double x, double y, double z);

    /** Flight speed in blocks per tick. */
    public abstract float getSpeed();

    public abstract Optional<Holder<SoundEvent>> getImpactSound();
}
