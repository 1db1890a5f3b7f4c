/*
 * A straight-flying, gravity-free bullet with a 2.5 speed that is removed after 300 ticks. When it
 * hits a living entity other than its owner, it deals its damage (5 when built for an owner) as a
 * player attack. On the server it shows one of three particles, chosen at random, and plays an
 * explosion sound. It is then discarded, and a block hit does the same, only quieter. Its damage
 * goes into the spawn packet so the client copy carries the server's value.
 */
package com.melrovan.ultraman.entity.projectile;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * Guts' Hyper Bullet Projectile
 * Low-power bullet that explodes on impact.
 */
public class GutsHyperBulletProjectile extends AbstractUltramanProjectile implements IEntityWithComplexSpawn {

    public GutsHyperBulletProjectile(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // Gravity is switched off in the type constructor, so both server-built and client-spawned
        // copies share it.
        this.setNoGravity(true);
    }

    public GutsHyperBulletProjectile(Level pLevel, LivingEntity owner) {
        this(com.melrovan.ultraman.registry.ModEntities.GUTS_HYPER_BULLET.get(), pLevel);
        this.setOwner(owner);
        // Every bullet built for an owner starts at 5 damage; on the client readSpawnData replaces
        // it with the server's value.
        this.setDamage(5.0f);
    }

    @Override
    public void tick() {
        this.baseTick();

        // Seeds deltaMovementOld from the launch motion on the first tick.
        if (this.tickCount == 1) {
            this.deltaMovementOld = this.getDeltaMovement();
        }

        // The return skips hit checks and movement on the tick the bullet is removed.
        if (this.tickCount > 300) {
            this.discard();
            return;
        }

        if (this.level().isClientSide) {
            this.trailParticles();
        }

        // Hits are checked before travel, and deltaMovementOld is saved in between, so it holds
        // the motion from before this tick's move.
        this.handleHitDetection();
        this.deltaMovementOld = this.getDeltaMovement();
        this.travel();
    }

    @Override
    public void trailParticles() {
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        // On the client this does nothing; only the server broadcasts the particle.
        if (this.level() instanceof ServerLevel sl) {
            // Random choice between 3 particles
            int random = this.random.nextInt(3);
            net.minecraft.core.particles.SimpleParticleType particle;
            switch (random) {
                case 1 -> particle = com.melrovan.ultraman.registry.ModParticles.ATTACK_ONE.get();
                case 2 -> particle = com.melrovan.ultraman.registry.ModParticles.FINAL_ATTACK.get();
                default -> particle = com.melrovan.ultraman.registry.ModParticles.ATTACK.get();
            }
            // One particle with an offset of 1 on the y axis only and zero speed.
            sl.sendParticles(particle, x, y, z, 1, 0, 1, 0, 0);
        }
    }

    @Override
    public float getSpeed() {
        return 2.5f;
    }

    @Override
    public java.util.Optional<net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent>> getImpactSound() {
        return java.util.Optional.of(
                net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.wrapAsHolder(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value())
        );
    }

    // ==================== Hit Detection ====================

    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        super.onHitEntity(entityHitResult);

        Entity target = entityHitResult.getEntity();
        Entity owner = this.getOwner();

        // A hit on the owner returns before damage, particles, sound or discard, so the bullet
        // keeps flying; super.onHitEntity has already run by then.
        if (target == owner) return;

        if (target instanceof LivingEntity livingTarget) {
            net.minecraft.world.damagesource.DamageSource damageSource = this.level().damageSources()
                    .playerAttack(owner instanceof net.minecraft.world.entity.player.Player p ? p : null);
            livingTarget.hurt(damageSource, this.getDamage());
        }

        // Particles appear at the bullet's own position, not at the entity hit location.
        impactParticles(this.getX(), this.getY(), this.getZ());
        if (!this.level().isClientSide) {
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.5f, 1.5f);
        }

        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult blockHitResult) {
        super.onHitBlock(blockHitResult);
        impactParticles(
                blockHitResult.getLocation().x,
                blockHitResult.getLocation().y,
                blockHitResult.getLocation().z);
        if (!this.level().isClientSide) {
            // The sound plays at the bullet's position at volume 0.3, against 0.5 for an entity
            // hit.
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.3f, 1.5f);
        }
        this.discard();
    }

    // ==================== Networking ====================

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // Only the damage goes into the spawn packet, and readSpawnData reads back that single
        // float.
        buffer.writeFloat(this.getDamage());
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf additionalData) {
        this.setDamage(additionalData.readFloat());
    }
}
