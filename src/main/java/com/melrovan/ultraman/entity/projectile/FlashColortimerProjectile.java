/*
 * Runs a straight, gravity-free energy projectile that deals a fixed hit and then removes itself
 * on its first contact. The owner's transformation state, read once in the constructor, picks its
 * size, speed multiplier and sound volume. Each tick calls handleHitDetection(), which first tries
 * the standard move-vector test, then a widened entity search and finally a block clip. The result
 * passes through a cancellable impact event to onHitEntity() or onHitBlock(). Size and speed reach
 * clients through the spawn buffer, and the custom-size fields keep the bounding box in step on
 * every move and tick.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.entity.barrier.BarrierPart;
import com.melrovan.ultraman.entity.barrier.UltraBarrierEntity;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public class FlashColortimerProjectile extends AbstractUltramanProjectile
        implements IEntityWithComplexSpawn {

    /**
     * Multiplies the base speed of 4 in getSpeed(); it is set by the owner constructor and copied
     * to clients in the spawn data.
     */
    private float speedMultiplier = 1.0f;
    /**
     * Chooses the louder sound and the stronger block explosion; it is also carried in the spawn
     * data.
     */
    private boolean isFullScale = false;
    
    public FlashColortimerProjectile(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // The projectile flies straight along its motion vector because gravity is switched off
        // for both constructors.
        this.setNoGravity(true);
    }
    
    public FlashColortimerProjectile(Level pLevel, LivingEntity owner) {
        this(ModEntities.FLASH_COLORTIMER_PROJECTILE.get(), pLevel);
        this.setOwner(owner);
        // Fixed damage, applied unchanged to barriers and living targets.
        this.setDamage(300.0F);

        if (owner instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed()) {
                // Full scale gives a 4 x 4 box and double speed; a transformed player who is not
                // full scale gets 0.6 x 0.6. Non-player owners or untransformed players keep the
                // defaults: multiplier 1 and no custom size.
                if (data.isFullScale()) {
                    // 全尺寸速度快两倍，尺寸放大
                    this.setInitialSize(4.0F, 4.0F);
                    this.speedMultiplier = 2.0f;
                    this.isFullScale = true;
                } else {
                    // 未达到全尺寸速度保持，使用较小尺寸
                    this.setInitialSize(0.6F, 0.6F);
                    this.speedMultiplier = 1.0f;
                    this.isFullScale = false;
                }
            }
        }
    }

    @Override
    public void tick() {
        this.baseTick();

        // On the first tick the old motion is seeded with the current motion so the first
        // comparison does not start from zero.
        if (this.tickCount == 1) {
            this.deltaMovementOld = this.getDeltaMovement();
        }
        
        // Lifetime cap: after 600 ticks the projectile is removed even if it hit nothing.
        if (this.tickCount > 600) {
            this.discard();
            return;
        }
        
        if (this.level().isClientSide) {
            this.trailParticles();
        }
        
        // Hit detection uses the position and motion from before travel(), so the test covers the
        // path the projectile is about to take this tick.
        this.handleHitDetection();

        // Holds the motion as it stood before travel() runs this tick.
        this.deltaMovementOld = this.getDeltaMovement();
        
        this.travel();

        // Rebuilds the box around the new position after travel() so the custom width and height
        // survive the move.
        if (this.hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(this.customWidth, this.customHeight).makeBoundingBox(this.position()));
        }
    }
    
    @Override
    public void trailParticles() {
        // 禁用粒子效果
    }
    
    @Override
    public void impactParticles(double x, double y, double z) {
        // 禁用爆炸粒子效果
    }
    
    @Override
    public float getSpeed() {
        // Base speed 4 times the multiplier: 8 when full scale, 4 otherwise.
        return 4.0F * speedMultiplier;
    }

    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        return Optional.of(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModSounds.ULTRA_SLASH_TO.get()));
    }
    
    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        // Parent handling runs first; every branch below then ends with discard(), so each
        // projectile hits at most once.
        super.onHitEntity(entityHitResult);
        
        Entity target = entityHitResult.getEntity();
        Entity owner = this.getOwner();
        
        // A barrier takes damage at the exact hit point. When the owner is not a living entity the
        // damage source gets null as its causing entity.
        if (target instanceof UltraBarrierEntity barrier) {
            DamageSource damageSource =
                    UltramanDamageSources.get(level()).flashColortimer(this, owner instanceof LivingEntity le ? le : null);
            barrier.takeDamage(damageSource, this.getDamage(), entityHitResult.getLocation());

            if (!this.level().isClientSide) {
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                                       ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS,
                                       this.isFullScale ? 3.5f : 1.8f, 1.3f);
            }
            
            this.discard();
            return;
        }

        // Hits on a barrier sub-part are sent to its parent barrier; a part without an
        // UltraBarrierEntity parent falls through to the normal path.
        if (target instanceof BarrierPart part) {
            Object parent = part.getParent();
            if (parent instanceof UltraBarrierEntity ultraBarrier) {
                DamageSource damageSource =
                        UltramanDamageSources.get(level()).flashColortimer(this, owner instanceof LivingEntity le ? le : null);
                ultraBarrier.takeDamage(damageSource, this.getDamage(), entityHitResult.getLocation());

                if (!this.level().isClientSide) {
                    this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                                           ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS,
                                           this.isFullScale ? 3.5f : 1.8f, 1.3f);
                }
                
                this.discard();
                return;
            }
        }

        // Living targets are hurt only when the owner is also living; otherwise the projectile
        // still plays its sound and vanishes without dealing damage.
        if (target instanceof LivingEntity && owner instanceof LivingEntity livingOwner) {
            DamageSource damageSource =
                    UltramanDamageSources.get(level()).flashColortimer(this, livingOwner);
            target.hurt(damageSource, this.getDamage());
            
            // Knockback pushes along the flight direction with strength 1.2, added to the target's
            // current motion.
            Vec3 knockback = this.getDeltaMovement().normalize().scale(1.2);
            target.setDeltaMovement(target.getDeltaMovement().add(knockback));
        }

        // Sound plays only on the server, which broadcasts it to nearby players; the volume is 3.5
        // when full scale, 1.8 otherwise.
        if (!this.level().isClientSide) {
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                                   ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS,
                                   this.isFullScale ? 3.5f : 1.8f, 1.3f);
        }
        
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        
        if (!this.level().isClientSide) {
            ServerLevel server = (ServerLevel) this.level();
            BlockPos hitPos = hit.getBlockPos();
            
            // 检查是否启用破坏
            if (com.melrovan.ultraman.client.DebugConfig.ENHANCED_BEAM_DESTRUCTION && com.melrovan.ultraman.client.DebugConfig.BREATH_EXPLOSION_EFFECT) {
                // 根据全尺寸状态调整爆炸威力
                float power = this.isFullScale ? 4.0F : 2.5F;
                // Explodes at the block centre with power capped by the configured explosion power
                // plus 1: full scale asks for 4, so a configured power of 2 gives min(4, 3) = 3.
                server.explode(this,
                    hitPos.getX() + 0.5,
                    hitPos.getY() + 0.5,
                    hitPos.getZ() + 0.5,
                    Math.min(power, com.melrovan.ultraman.client.DebugConfig.BREATH_EXPLOSION_POWER + 1.0F),
                    com.melrovan.ultraman.client.DebugConfig.BREATH_EXPLOSION_FIRE,
                    Level.ExplosionInteraction.TNT  // 使用TNT级别的破坏
                );
            } else {
                // 使用粒子效果
                server.sendParticles(ParticleTypes.FLASH, hit.getLocation().x, hit.getLocation().y, hit.getLocation().z, 5, 0, 0, 0, 0);
                // Without the explosion, 5 flash particles at the exact hit point and 8 explosion
                // particles spread 0.5 blocks mark the impact instead.
                server.sendParticles(ParticleTypes.EXPLOSION, hit.getLocation().x, hit.getLocation().y, hit.getLocation().z, 8, 0.5, 0.5, 0.5, 0);

                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                                       ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS,
                                       this.isFullScale ? 3.5f : 1.8f, 1.3f);
            }
        }
        
        // Removal happens on both sides, ending the projectile at its first block contact.
        this.discard();
    }
    
    @Override
    protected boolean canHitEntity(Entity pTarget) {
        // Excludes the owner so the projectile cannot strike whoever fired it.
        return super.canHitEntity(pTarget) && pTarget != this.getOwner();
    }

    @Override
    public void handleHitDetection() {
        // Any non-miss result is first posted as a ProjectileImpactEvent; onHit runs only if no
        // listener cancelled it.
        HitResult hitresult = getImprovedHitResult();

        if (hitresult.getType() != HitResult.Type.MISS) {
            ProjectileImpactEvent event = new ProjectileImpactEvent(this, hitresult);
            if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
                this.onHit(hitresult);
            }
        }
    }

    private HitResult getImprovedHitResult() {

        // The standard test handles both blocks and entities; a block or entity it finds is
        // returned at once and the wider search below is skipped.
        HitResult standardHit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (standardHit.getType() != HitResult.Type.MISS) {
            return standardHit;
        }

        Vec3 start = this.position();
        Vec3 end = start.add(this.getDeltaMovement());

        // The search margin is at least 4 blocks and grows with width: a 4-wide full-scale
        // projectile searches 8 blocks around its path, a 0.6-wide one 4.
        double expandFactor = Math.max(4.0, this.customWidth * 2.0);
        AABB searchBox = new AABB(
            Math.min(start.x, end.x) - expandFactor,
            Math.min(start.y, end.y) - expandFactor,
            Math.min(start.z, end.z) - expandFactor,
            Math.max(start.x, end.x) + expandFactor,
            Math.max(start.y, end.y) + expandFactor,
            Math.max(start.z, end.z) + expandFactor
        );

        Entity closestEntity = null;
        Vec3 closestHitPos = null;
        double closestDist = Double.MAX_VALUE;

        // Among candidates that pass canHitEntity, the one whose hit point is nearest the start
        // (by squared distance) wins.
        for (Entity entity : this.level().getEntities(this, searchBox, this::canHitEntity)) {
            if (entity != this && entity != this.getOwner()) {
                Vec3 hitPos = checkEntityHit(start, end, entity);
                if (hitPos != null) {
                    double dist = start.distanceToSqr(hitPos);
                    if (dist < closestDist) {
                        closestDist = dist;
                        closestEntity = entity;
                        closestHitPos = hitPos;
                    }
                }
            }
        }

        if (closestEntity != null && closestHitPos != null) {
            return new EntityHitResult(closestEntity, closestHitPos);
        }

        // With no entity found, a block clip along the same segment ignores fluids and uses
        // collision shapes.
        BlockHitResult blockHit = this.level().clip(new ClipContext(
            start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        return blockHit;
    }

    private Vec3 checkEntityHit(Vec3 start, Vec3 end, Entity entity) {
        AABB box = entity.getBoundingBox();

        // The plain segment-box intersection is tried first for every entity.
        java.util.Optional<Vec3> standardClip = box.clip(start, end);
        if (standardClip.isPresent()) {
            return standardClip.get();
        }

        if (entity instanceof LivingEntity living) {
            try {
                double scale = living.getAttributeValue(Attributes.SCALE);
                // Only living entities whose scale attribute is above 1.5 get the looser checks;
                // others count as a miss after the plain clip fails.
                if (scale > 1.5) {
                    double expandAmount = scale * 0.5;
                    // The box grows by half the scale on each side: scale 4 inflates it by 2
                    // blocks.
                    AABB expandedBox = box.inflate(expandAmount);

                    java.util.Optional<Vec3> expandedClip = expandedBox.clip(start, end);
                    if (expandedClip.isPresent()) {
                        return expandedClip.get();
                    }

                    // Finds the point on the segment nearest the entity's centre by projecting the
                    // centre onto the ray direction and clamping to 0..rayLength.
                    Vec3 rayDir = end.subtract(start).normalize();
                    Vec3 entityCenter = box.getCenter();

                    Vec3 startToCenter = entityCenter.subtract(start);
                    double projection = startToCenter.dot(rayDir);

                    double rayLength = start.distanceTo(end);
                    // The centre must project no more than 1 block before the start or beyond the
                    // end for the segment to count.
                    if (projection >= -1.0 && projection <= rayLength + 1.0) {
                        Vec3 closestPoint = start.add(rayDir.scale(Math.max(0, Math.min(projection, rayLength))));

                        double distToCenter = closestPoint.distanceTo(entityCenter);
                        double entityRadius = Math.max(box.getXsize(), box.getZsize()) / 2.0;

                        // Hit if the nearest point lies within 1.5 times half the larger
                        // horizontal size: a box 2.4 wide gives radius 1.2 and a limit of 1.8.
                        if (distToCenter <= entityRadius * 1.5) {
                            return closestPoint;
                        }
                    }
                }
            } catch (Throwable ignored) {
                // Treat as no hit
            }
        }

        // A null result means no hit; any throwable from the attribute lookup or geometry also
        // ends up here.
        return null;
    }
    
    @Override
    public boolean shouldBeSaved() {
        // Returning false keeps the projectile out of world saves.
        return false;
    }

    /**
     * The custom size stays unused until hasCustomSize is set; while it is false, getDimensions
     * and the box updates fall back to the default entity size.
     */
    private float customWidth = 0.6f;
    private float customHeight = 0.6f;
    private boolean hasCustomSize = false;
    
    private void setInitialSize(float width, float height) {
        // Width and height are clamped to at least 0.1, so 0.05 becomes 0.1; the box is rebuilt at
        // the current position right away.
        this.customWidth = Math.max(0.1f, width);
        this.customHeight = Math.max(0.1f, height);
        this.hasCustomSize = true;
        
        EntityDimensions dims = EntityDimensions.scalable(this.customWidth, this.customHeight);
        this.setBoundingBox(dims.makeBoundingBox(this.position()));
    }

    /**
     * Same clamping and immediate box rebuild as setInitialSize, callable from outside after
     * construction.
     */
    public void setCustomSize(float width, float height) {
        this.customWidth = Math.max(0.1f, width);
        this.customHeight = Math.max(0.1f, height);
        this.hasCustomSize = true;

        EntityDimensions newDims = EntityDimensions.scalable(this.customWidth, this.customHeight);
        this.setBoundingBox(newDims.makeBoundingBox(this.position()));
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Returning the custom dimensions keeps any size recalculation from reverting to the
        // registered entity size.
        if (this.hasCustomSize) {
            return EntityDimensions.scalable(this.customWidth, this.customHeight);
        }
        return super.getDimensions(pose);
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        // Every position change rebuilds the custom box so it stays centred on the new position.
        if (this.hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(this.customWidth, this.customHeight).makeBoundingBox(this.position()));
        }
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // The write order here must match the read order in readSpawnData exactly: damage, width,
        // height, flag, speed multiplier, full-scale flag.
        buffer.writeFloat(getDamage());
        buffer.writeFloat(this.customWidth);
        buffer.writeFloat(this.customHeight);
        buffer.writeBoolean(this.hasCustomSize);
        buffer.writeFloat(this.speedMultiplier);
        buffer.writeBoolean(this.isFullScale);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        // Reads fields in the same order they were written; the speed multiplier and full-scale
        // flag are set on the client so its speed and sound match the server's.
        setDamage(buffer.readFloat());
        float w = buffer.readFloat();
        float h = buffer.readFloat();
        boolean hasSize = buffer.readBoolean();
        this.speedMultiplier = buffer.readFloat();
        this.isFullScale = buffer.readBoolean();

        // The width and height are always read to keep the buffer aligned, but they are applied
        // only when the sender had a custom size.
        if (hasSize) {
            this.customWidth = w;
            this.customHeight = h;
            this.hasCustomSize = true;
            this.setBoundingBox(EntityDimensions.scalable(this.customWidth, this.customHeight).makeBoundingBox(this.position()));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Width and height are written only for a custom size; the reader needs both keys present.
        if (this.hasCustomSize) {
            tag.putFloat("CustomWidth", this.customWidth);
            tag.putFloat("CustomHeight", this.customHeight);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Restoring goes through setInitialSize, so saved values are clamped again and the box is
        // rebuilt.
        if (tag.contains("CustomWidth") && tag.contains("CustomHeight")) {
            this.setInitialSize(tag.getFloat("CustomWidth"), tag.getFloat("CustomHeight"));
        }
    }
}
