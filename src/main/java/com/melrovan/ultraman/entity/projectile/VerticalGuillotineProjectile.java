/*
 * Runs a short-lived spinning slash projectile that pierces up to ten distinct targets, damaging
 * barriers and living entities. It stops on the first block it strikes. The player-owner
 * constructor picks between a large fast hitbox and a small one from the owner's transformation
 * state. A custom width and height then drive the bounding box on every tick and position change.
 * Each tick advances a spin angle, runs hit detection, records the pre-move velocity for the
 * renderer and then travels. Size, pierce count and already-hit ids are carried to clients through
 * spawn data written and read in the same field order.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.entity.barrier.BarrierPart;
import com.melrovan.ultraman.entity.barrier.UltraBarrierEntity;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.SliceEffectHelper;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

public class VerticalGuillotineProjectile extends AbstractUltramanProjectile implements IEntityWithComplexSpawn {
    
    /**
     * Spin angle in degrees, kept in [0, 360) by tick and exposed through getRotationAngle.
     */
    private float rotationAngle = 0.0F;
    private float speedMultiplier = 1.0F;
    private boolean isFullScale = false;
    
    
    /**
     * Velocity before the latest travel step; the renderer blends from this to the current
     * velocity across partial ticks to smooth the blade's orientation.
     */
    public Vec3 deltaMovementOld = Vec3.ZERO;
    
    private static final int MAX_LIFETIME = 100;
    private int piercedEntities = 0;
    private static final int MAX_PIERCE = 10;
    
    /**
     * Entity ids already struck, so the same target is never damaged twice by one projectile while
     * it pierces through.
     */
    private final Set<Integer> hitEntities = new HashSet<>();
    
    public VerticalGuillotineProjectile(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.setNoGravity(true);
    }
    
    /**
     * Owners that are not transformed players keep the default size and hasCustomSize stays false,
     * so getDimensions falls back to the inherited dimensions and speed stays at 2.5.
     */
    public VerticalGuillotineProjectile(Level pLevel, LivingEntity owner) {
        this(ModEntities.VERTICAL_GUILLOTINE_PROJECTILE.get(), pLevel);
        this.setOwner(owner);
        
        this.setDamage(DebugConfig.VERTICAL_GUILLOTINE_DAMAGE);
        

        if (owner instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            
            if (data != null && data.isTransformed()) {
                if (data.isFullScale()) {

                    // Full scale gives a 2.5-wide, 10-tall hitbox and 1.5x speed, so getSpeed
                    // returns 2.5 * 1.5 = 3.75.
                    this.setInitialSize(2.5F, 10.0F);
                    this.speedMultiplier = 1.5F;
                    this.isFullScale = true;
                } else {

                    this.setInitialSize(0.5F, 2.5F);
                    this.speedMultiplier = 1.0F;
                    this.isFullScale = false;
                }
            }
        }
    }
    
    @Override
    public void tick() {
        baseTick();
        
        // Seeds deltaMovementOld on the first tick so the renderer does not blend from zero
        // velocity.
        if (this.tickCount == 1) {
            this.deltaMovementOld = this.getDeltaMovement();
        }
        
        // The projectile lives through tick 100 and is removed on tick 101.
        if (this.tickCount > MAX_LIFETIME) {
            this.discard();
            return;
        }
        
        if (this.level().isClientSide) {
            trailParticles();
        }
        
        // Adds 30 degrees per tick, one full turn every 12 ticks; for example 330 + 30 = 360 wraps
        // back to 0.
        this.rotationAngle += 30.0F;
        if (this.rotationAngle >= 360.0F) {
            this.rotationAngle -= 360.0F;
        }
        
        // Hits are resolved before the velocity snapshot and the move, so deltaMovementOld holds
        // the velocity the projectile had when it hit.
        this.handleHitDetection();
        
        this.deltaMovementOld = this.getDeltaMovement();
        
        travel();
        

        // Rebuilds the box at the new position after travel so the custom size follows the moved
        // entity.
        if (hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }
    }
    
    public float getRotationAngle() {
        return this.rotationAngle;
    }
    
    @Override
    public void trailParticles() {

    }
    
    @Override
    public void impactParticles(double x, double y, double z) {

    }
    
    @Override
    public float getSpeed() {
        return 2.5F * this.speedMultiplier;
    }
    
    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        return Optional.of(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModSounds.ULTRA_SLASH_TO.get()));
    }
    
    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        super.onHitEntity(entityHitResult);
        
        // Damage, sounds and pierce counting run only on the server.
        if (!this.level().isClientSide) {
            Entity target = entityHitResult.getEntity();
            Entity owner = this.getOwner();
            
            // Dragon parts are mapped to the dragon itself, so striking several parts counts as
            // one target and one id in hitEntities.
            if (target instanceof EnderDragonPart dragonPart) {
                target = dragonPart.parentMob;
            }
            
            if (hitEntities.contains(target.getId())) {
                return;
            }
            
            // A barrier takes damage through its own takeDamage at the target position instead of
            // hurt, and each barrier hit uses up one pierce.
            if (target instanceof UltraBarrierEntity barrier) {

                DamageSource damageSource = UltramanDamageSources.get(this.level())
                        .aceGuillotine(this, owner instanceof LivingEntity le ? le : null);
                barrier.takeDamage(damageSource, this.getDamage(), target.position());
                
                if (!this.level().isClientSide) {
                    this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                                          ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS,
                                          this.isFullScale ? 3.0F : 1.5F, 1.2F);
                }
                
                hitEntities.add(target.getId());
                this.piercedEntities++;
                
                if (this.piercedEntities >= MAX_PIERCE) {
                    this.discard();
                }
                return;
            }
            
            // A barrier part forwards damage to its parent barrier, but the part's own id is
            // recorded, so another part of the same barrier can still be hit; parts whose parent
            // is not an UltraBarrierEntity fall through to the living-entity branch.
            if (target instanceof BarrierPart barrierPart) {
                Object parent = barrierPart.getParent();
                if (parent instanceof UltraBarrierEntity ultraBarrier) {

                    DamageSource damageSource = UltramanDamageSources.get(this.level())
                            .aceGuillotine(this, owner instanceof LivingEntity le ? le : null);
                    ultraBarrier.takeDamage(damageSource, this.getDamage(), target.position());
                    
                    if (!this.level().isClientSide) {
                        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                                              ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS,
                                              this.isFullScale ? 3.0F : 1.5F, 1.2F);
                    }
                    
                    hitEntities.add(target.getId());
                    this.piercedEntities++;
                    
                    if (this.piercedEntities >= MAX_PIERCE) {
                        this.discard();
                    }
                    return;
                }
            }
            
            if (target instanceof LivingEntity livingTarget) {
                // Clearing the hurt cooldown lets this hit land even if the target was just
                // damaged by something else.
                livingTarget.invulnerableTime = 0;
                livingTarget.hurtTime = 0;
                
                if (!this.level().isClientSide) {
                    this.level().playSound(null, livingTarget.getX(), livingTarget.getY(), livingTarget.getZ(),
                                          ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS,
                                          this.isFullScale ? 3.0F : 1.5F, 1.2F);
                }
                

                DamageSource damageSource = UltramanDamageSources.get(this.level())
                        .aceGuillotine(this, owner instanceof LivingEntity le ? le : null);
                target.hurt(damageSource, this.getDamage());
                

                if (livingTarget.isDeadOrDying()) {
                    SliceEffectHelper.trySpawnSlice(this, livingTarget);
                }
                
                // Pushes the target 1.5 blocks per tick along the projectile's direction of
                // travel, added to its existing motion.
                Vec3 knockback = this.getDeltaMovement().normalize().scale(1.5);
                target.setDeltaMovement(target.getDeltaMovement().add(knockback));
                
                hitEntities.add(target.getId());
                this.piercedEntities++;
                
                // After the tenth distinct target the projectile is removed.
                if (this.piercedEntities >= MAX_PIERCE) {
                    this.discard();
                }
            }
        }
    }
    
    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        
        if (!this.level().isClientSide) {
            ServerLevel server = (ServerLevel) this.level();
            BlockPos hitPos = hit.getBlockPos();
            

            // When both config flags are on, the block hit makes a non-fire explosion of TNT kind,
            // capped at the configured power plus 0.3; for example a full-scale hit with a
            // configured power of 2.0 explodes at min(2.8, 2.3) = 2.3.
            if (DebugConfig.ENHANCED_BEAM_DESTRUCTION && DebugConfig.BREATH_EXPLOSION_EFFECT) {

                float power = this.isFullScale ? 2.8F : 1.8F;
                
                server.explode(
                    this,
                    hitPos.getX() + 0.5,
                    hitPos.getY() + 0.5,
                    hitPos.getZ() + 0.5,
                    Math.min(power, DebugConfig.BREATH_EXPLOSION_POWER + 0.3F),  
                    false,
                    Level.ExplosionInteraction.TNT
                );
            } else {
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                                      ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS,
                                      this.isFullScale ? 3.0F : 1.5F, 1.0F);
            }
        }
        
        // Any block hit ends the projectile on both client and server, with no piercing through
        // blocks.
        this.discard();
    }
    
    @Override
    protected boolean canHitEntity(Entity pTarget) {
        // Excludes the owner so the slash cannot strike whoever fired it.
        return super.canHitEntity(pTarget) && pTarget != this.getOwner();
    }
    
    @Override
    public boolean shouldBeSaved() {
        return false;
    }
    
    private float customWidth = 0.6F;
    private float customHeight = 0.2F;
    private boolean hasCustomSize = false;
    
    /**
     * Clamps each side to at least 0.1 and applies the box at once, so the size holds before the
     * first tick.
     */
    private void setInitialSize(float width, float height) {
        this.customWidth = Math.max(0.1F, width);
        this.customHeight = Math.max(0.1F, height);
        this.hasCustomSize = true;
        
        EntityDimensions dims = EntityDimensions.scalable(customWidth, customHeight);
        this.setBoundingBox(dims.makeBoundingBox(this.position()));
    }
    
    @Override
    public EntityDimensions getDimensions(Pose pose) {
        if (this.hasCustomSize) {
            return EntityDimensions.scalable(customWidth, customHeight);
        }
        return super.getDimensions(pose);
    }
    
    /**
     * Rebuilds the custom-size box on every reposition; without this, the inherited position
     * update would use the inherited dimensions.
     */
    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        if (this.hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }
    }
    
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("RotationAngle", this.rotationAngle);
        tag.putFloat("SpeedMultiplier", this.speedMultiplier);
        tag.putBoolean("IsFullScale", this.isFullScale);
        tag.putInt("PiercedEntities", this.piercedEntities);
        
        // Saves the already-hit ids so a reloaded projectile does not damage the same targets
        // again.
        int[] hitEntityArray = hitEntities.stream().mapToInt(Integer::intValue).toArray();
        tag.putIntArray("HitEntities", hitEntityArray);
        if (this.hasCustomSize) {
            tag.putFloat("CustomWidth", this.customWidth);
            tag.putFloat("CustomHeight", this.customHeight);
        }
    }
    
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.rotationAngle = tag.getFloat("RotationAngle");
        this.speedMultiplier = tag.getFloat("SpeedMultiplier");
        this.isFullScale = tag.getBoolean("IsFullScale");
        this.piercedEntities = tag.getInt("PiercedEntities");
        
        int[] hitEntityArray = tag.getIntArray("HitEntities");
        hitEntities.clear();
        for (int id : hitEntityArray) {
            hitEntities.add(id);
        }
        // The size keys exist only when a custom size was saved, so a default-size projectile
        // reloads with its inherited dimensions.
        if (tag.contains("CustomWidth") && tag.contains("CustomHeight")) {
            this.setInitialSize(tag.getFloat("CustomWidth"), tag.getFloat("CustomHeight"));
        }
    }
    
    /**
     * The write order here must match readSpawnData field for field, or the client reads
     * misaligned values.
     */
    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        buffer.writeFloat(this.getDamage());
        
        // 同步实时尺寸
        buffer.writeFloat(this.customWidth);
        buffer.writeFloat(this.customHeight);
        buffer.writeBoolean(this.hasCustomSize);
        
        buffer.writeFloat(this.speedMultiplier);
        buffer.writeBoolean(this.isFullScale);
        buffer.writeInt(this.piercedEntities);
        
        buffer.writeInt(hitEntities.size());
        for (int id : hitEntities) {
            buffer.writeInt(id);
        }
        
        Entity owner = this.getOwner();
        // Writes 0 when there is no owner; the reader sets an owner only if the level resolves
        // that id.
        buffer.writeInt(owner != null ? owner.getId() : 0);
    }
    
    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        this.setDamage(buffer.readFloat());
        
        // 读取实时尺寸
        float w = buffer.readFloat();
        float h = buffer.readFloat();
        boolean hasSize = buffer.readBoolean();
        
        this.speedMultiplier = buffer.readFloat();
        this.isFullScale = buffer.readBoolean();
        this.piercedEntities = buffer.readInt();
        
        int hitEntitiesSize = buffer.readInt();
        hitEntities.clear();
        for (int i = 0; i < hitEntitiesSize; i++) {
            hitEntities.add(buffer.readInt());
        }
        
        // Sets the fields directly instead of via setInitialSize, keeping the server's values
        // without re-clamping.
        if (hasSize) {
            this.customWidth = w;
            this.customHeight = h;
            this.hasCustomSize = true;
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }
        
        int ownerId = buffer.readInt();
        Entity owner = this.level().getEntity(ownerId);
        if (owner != null) {
            this.setOwner(owner);
        }
    }
}
