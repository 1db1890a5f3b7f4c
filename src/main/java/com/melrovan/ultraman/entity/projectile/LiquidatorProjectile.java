/*
 * A gravity-free slash wave whose hitbox and speed come from its owner's transformation state,
 * read once at construction. A transformed full-scale player gives a 3x3 box and speed 8. Any
 * other transformed player gives a 0.5x0.5 box and speed 4. Any other owner keeps the type's own
 * box and speed 4. Each tick it checks hits, moves, then forces the custom box back onto the
 * entity, and it is removed after 600 ticks. An entity hit damages a barrier, a barrier part's
 * parent, or a living target, then plays a sound and discards the wave. The spawn packet carries
 * the owner, damage, speed and scale flag, and the saved tag carries only the custom size.
 */
package com.melrovan.ultraman.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * Liquidator Projectile - Tiga's melee slash wave
 * <p>
 * - Default: 0.5x0.5 hitbox, 1.0x speed
 * - Full scale: 3.0x3.0 hitbox, 2.0x speed
 */
public class LiquidatorProjectile extends AbstractUltramanProjectile implements IEntityWithComplexSpawn {

    /**
     * Speed multiplier based on scale (1.0 default, 2.0 full scale)
     */
    private float speedMultiplier = 1.0f;

    /**
     * Whether this is a full-scale projectile
     */
    private boolean isFullScale = false;

    /**
     * Form damage multiplier applied at construction.
     * NOT part of spawn data - server sends final damage; client only needs size/speed.
     */
    private float formDamageMultiplier = 1.0f;

    public LiquidatorProjectile(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // Gravity is off for every instance, including client copies made through this
        // constructor.
        this.setNoGravity(true);
    }

    /**
     * Constructor for shooting - applies the form multiplier to the damage and sets hitbox size and speed
     * from the owner's scale.
     */
    public LiquidatorProjectile(Level pLevel, net.minecraft.world.entity.LivingEntity owner, float damage, float formDamageMultiplier) {
        this(com.melrovan.ultraman.registry.ModEntities.LIQUIDATOR_PROJECTILE.get(), pLevel);
        this.setOwner(owner);
        this.formDamageMultiplier = formDamageMultiplier;
        // Final damage is the base times the form multiplier, e.g. 10 × 1.5 = 15; only this
        // product reaches the client through spawn data.
        this.setDamage(damage * formDamageMultiplier);

        // Set hitbox size based on scale
        if (owner instanceof net.minecraft.world.entity.player.Player player) {
            com.melrovan.ultraman.registry.attachments.UltramanEnergyData data =
                    com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);

            // If the data is null or the player is not transformed, no branch runs:
            // speedMultiplier stays 1, isFullScale stays false and hasCustomSize stays false.
            if (data != null && data.isTransformed()) {
                if (data.isFullScale()) {
                    this.setInitialSize(3.0f, 3.0f);
                    this.speedMultiplier = 2.0f;
                    this.isFullScale = true;
                } else {
                    this.setInitialSize(0.5f, 0.5f);
                    this.speedMultiplier = 1.0f;
                    this.isFullScale = false;
                }
            }
        }
    }

    /**
     * Set the custom hitbox size, at least 0.1 in each dimension
     */
    private void setInitialSize(float width, float height) {
        // Each side is clamped to at least 0.1, so 0.05 becomes 0.1 while 3.0 stays 3.0.
        this.customWidth = Math.max(0.1f, width);
        this.customHeight = Math.max(0.1f, height);
        this.hasCustomSize = true;
    }

    // Store custom dimensions
    private float customWidth = 0.6f;
    private float customHeight = 0.6f;
    /**
     * Set only by setInitialSize; tick uses it to reapply the box and addAdditionalSaveData uses
     * it to decide whether to save the size.
     */
    protected boolean hasCustomSize = false;

    @Override
    public void tick() {
        this.baseTick();

        // Seeds deltaMovementOld from the launch motion on the first tick, before any move has
        // been recorded.
        if (this.tickCount == 1) {
            this.deltaMovementOld = this.getDeltaMovement();
        }

        // Despawn after 600 ticks
        if (this.tickCount > 600) {
            this.discard();
            return;
        }

        // The override of trailParticles is empty, so this call has no visible effect.
        if (this.level().isClientSide) {
            this.trailParticles();
        }

        this.handleHitDetection();
        // Saved after hit detection and before travel, so deltaMovementOld is the motion from
        // before this tick's move.
        this.deltaMovementOld = this.getDeltaMovement();
        this.travel();

        // Apply the custom hitbox size if one was set
        if (this.hasCustomSize) {
            // Runs after travel and rebuilds the box around the new position from the custom width
            // and height. The entity then carries the custom box (e.g. 3x3) and not the size its
            // type would give it.
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight)
                    .makeBoundingBox(this.position()));
        }
    }

    // Handled by LiquidatorRenderer - no particles needed
    @Override
    public void trailParticles() {
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        // No particles on impact
    }

    // ==================== Projectile Properties ====================

    @Override
    public float getSpeed() {
        // 4.0 (Normal) vs 8.0 (Full Scale)
        return 4.0f * speedMultiplier;
    }

    @Override
    public java.util.Optional<net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent>> getImpactSound() {
        return java.util.Optional.of(
                net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.wrapAsHolder(
                        com.melrovan.ultraman.registry.ModSounds.ULTRA_SLASH_TO.get())
        );
    }

    // ==================== Hit Detection ====================

    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        super.onHitEntity(entityHitResult);

        Entity target = entityHitResult.getEntity();
        Entity owner = this.getOwner();

        // Handle barrier entity hits
        if (target instanceof com.melrovan.ultraman.entity.barrier.UltraBarrierEntity barrier) {
            // Apply liquidator damage to barrier
            net.minecraft.world.damagesource.DamageSource damageSource =
                    com.melrovan.ultraman.common.damage.UltramanDamageSources.get(this.level())
                            .liquidator(this, owner instanceof net.minecraft.world.entity.LivingEntity le ? le : null);
            // The barrier takes the damage along with the hit location; discard and return keep
            // the wave from also reaching the mob branch below.
            barrier.takeDamage(damageSource, this.getDamage(), entityHitResult.getLocation());

            // Sound on hit
            if (!this.level().isClientSide) {
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        com.melrovan.ultraman.registry.ModSounds.ULTRA_SLASH_TO.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS, isFullScale ? 3.5f : 1.8f, 1.3f);
            }

            this.discard();
            return;
        }

        // Handle barrier part hits
        if (target instanceof com.melrovan.ultraman.entity.barrier.BarrierPart part) {
            // A part whose parent is not an UltraBarrierEntity falls through to the mob branch and
            // still ends in the sound and discard.
            var parent = part.getParent();
            if (parent instanceof com.melrovan.ultraman.entity.barrier.UltraBarrierEntity ultraBarrier) {
                net.minecraft.world.damagesource.DamageSource damageSource =
                        com.melrovan.ultraman.common.damage.UltramanDamageSources.get(this.level())
                                .liquidator(this, owner instanceof net.minecraft.world.entity.LivingEntity le ? le : null);
                ultraBarrier.takeDamage(damageSource, this.getDamage(), entityHitResult.getLocation());

                // Sound on hit
                if (!this.level().isClientSide) {
                    this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                            com.melrovan.ultraman.registry.ModSounds.ULTRA_SLASH_TO.get(),
                            net.minecraft.sounds.SoundSource.PLAYERS, isFullScale ? 3.5f : 1.8f, 1.3f);
                }

                this.discard();
                return;
            }
        }

        // Handle mob hits
        if (target instanceof net.minecraft.world.entity.LivingEntity && owner instanceof net.minecraft.world.entity.LivingEntity livingOwner) {
            // Reached only when both target and owner are living; without a living owner no damage
            // is dealt, but the sound and discard below still happen.
            net.minecraft.world.damagesource.DamageSource damageSource =
                    com.melrovan.ultraman.common.damage.UltramanDamageSources.get(this.level())
                            .liquidator(this, livingOwner);
            target.hurt(damageSource, this.getDamage());

            // Knockback
            net.minecraft.world.phys.Vec3 knockback = this.getDeltaMovement().normalize().scale(1.0);
            target.setDeltaMovement(target.getDeltaMovement().add(knockback));
        }

        // Sound on hit
        if (!this.level().isClientSide) {
            // Volume is 3.5 for a full-scale wave and 1.8 otherwise, at pitch 1.3, the same as in
            // the barrier branches.
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    com.melrovan.ultraman.registry.ModSounds.ULTRA_SLASH_TO.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, isFullScale ? 3.5f : 1.8f, 1.3f);
        }

        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult blockHitResult) {
        super.onHitBlock(blockHitResult);
        // A block hit plays no sound or particles here; the wave is simply removed after the
        // parent's handling.
        this.discard();
    }

    // ==================== Networking ====================

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        net.minecraft.world.entity.Entity owner = this.getOwner();
        // -1 marks a missing owner; readSpawnData checks for the same value.
        buf.writeInt(owner != null ? owner.getId() : -1);
        buf.writeFloat(this.getDamage());
        buf.writeFloat(speedMultiplier);
        buf.writeBoolean(isFullScale);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        int ownerId = buf.readInt();
        // The owner is set only when the id is not -1 and the client level already knows that
        // entity; otherwise the client copy has no owner.
        if (ownerId != -1 && this.level() != null) {
            net.minecraft.world.entity.Entity owner = this.level().getEntity(ownerId);
            if (owner != null) {
                this.setOwner(owner);
            }
        }
        // Fields are read in the order writeSpawnData writes them (int, float, float, boolean);
        // changing one side without the other shifts every later value.
        this.damage = buf.readFloat();
        this.speedMultiplier = buf.readFloat();
        this.isFullScale = buf.readBoolean();

        // Set hitbox size on client
        if (this.isFullScale) {
            // The client always gets a custom box from the flag, so any wave sent with false,
            // including one whose owner was not a transformed player, gets the 0.5x0.5 box here.
            this.setInitialSize(3.0f, 3.0f);
        } else {
            this.setInitialSize(0.5f, 0.5f);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the box size is written; speedMultiplier and isFullScale are not in the tag, so a
        // reloaded wave keeps their default values.
        if (this.hasCustomSize) {
            tag.putFloat("CustomWidth", this.customWidth);
            tag.putFloat("CustomHeight", this.customHeight);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Both keys must be present; the size then passes through setInitialSize, which clamps it
        // and sets hasCustomSize.
        if (tag.contains("CustomWidth") && tag.contains("CustomHeight")) {
            this.setInitialSize(tag.getFloat("CustomWidth"), tag.getFloat("CustomHeight"));
        }
    }
}
