/*
 * Fire projectile that flies without gravity, passes through living targets and explodes on blocks
 * and barriers. At creation the owner's energy data sets its size and speed. Those values, its
 * damage and the ids it has already hit reach clients through the spawn-data pair and are also
 * written to save tags. Each tick it ages, spawns client trail particles, checks hits, stores its
 * pre-move velocity, moves and re-fits its custom box. onHitEntity and onHitBlock share
 * createExplosion for particles, sound and an explosion that only happens when debug settings
 * allow it.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.entity.barrier.BarrierPart;
import com.melrovan.ultraman.entity.barrier.UltraBarrierEntity;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

public class GalnateProjectile extends AbstractUltramanProjectile implements IEntityWithComplexSpawn {

    /**
     * Scales getSpeed's base of 2.5; the full-scale value of 1.2 gives 3.0.
     */
    private float speedMultiplier = 1.0F;
    private boolean isFullScale = false;
    private float customWidth = 0.6f;
    private float customHeight = 0.6f;
    /**
     * While false, getDimensions, setPos and tick leave the entity type's own size in place.
     */
    private boolean hasCustomSize = false;

    /**
     * Ids of entities already struck, so that a target the projectile passes through is handled
     * only once.
     */
    private final Set<Integer> hitEntities = new HashSet<>();

    public GalnateProjectile(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.setNoGravity(true);
    }

    /**
     * Damage is fixed at 300. An owner that is not a transformed player leaves the custom size off
     * and the multiplier at 1.0.
     */
    public GalnateProjectile(Level pLevel, LivingEntity owner) {
        this(ModEntities.GALNATE_PROJECTILE.get(), pLevel);
        this.setOwner(owner);
        this.setDamage(300.0F);

        if (owner instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed()) {
                if (data.isFullScale()) {
                    setInitialSize(3.5f, 3.5f);
                    this.speedMultiplier = 1.2F;
                    this.isFullScale = true;
                } else {
                    setInitialSize(0.6f, 0.6f);
                    this.speedMultiplier = 1.0F;
                    this.isFullScale = false;
                }
            }
        }
    }

    @Override
    public void tick() {
        // Calls baseTick rather than the parent tick, so hits and movement happen only through the
        // explicit calls below, in this order.
        this.baseTick();

        // On the first tick the stored old velocity is made equal to the current one.
        if (this.tickCount == 1) {
            this.deltaMovementOld = this.getDeltaMovement();
        }

        // Once tickCount passes 300 the projectile is removed before it checks hits or moves that
        // tick.
        if (this.tickCount > 300) {
            this.discard();
            return;
        }

        if (this.level().isClientSide) {
            trailParticles();
        }

        handleHitDetection();
        // Saved between the hit check and the move, so deltaMovementOld holds this tick's pre-move
        // velocity.
        this.deltaMovementOld = this.getDeltaMovement();
        this.travel();

        // Re-fits the custom box around wherever the move left the entity.
        if (hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }
    }

    @Override
    public void trailParticles() {
        // Fires on even ticks. Because the lava check is nested inside, lava only appears when
        // tickCount is divisible by 6. Flames jitter up to ±0.2 per axis and drift at up to
        // ±0.025.
        if (this.level().isClientSide && this.tickCount % 2 == 0) {
            double x = this.getX();
            double y = this.getY();
            double z = this.getZ();

            this.level().addParticle(ParticleTypes.FLAME,
                    x + (this.random.nextDouble() - 0.5) * 0.4,
                    y + (this.random.nextDouble() - 0.5) * 0.4,
                    z + (this.random.nextDouble() - 0.5) * 0.4,
                    (this.random.nextDouble() - 0.5) * 0.05,
                    (this.random.nextDouble() - 0.5) * 0.05,
                    (this.random.nextDouble() - 0.5) * 0.05);

            if (this.tickCount % 3 == 0) {
                this.level().addParticle(ParticleTypes.LAVA,
                        x, y, z,
                        0, 0, 0);
            }
        }
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        // Only the server sends particles, which then reach nearby clients; on a client this does
        // nothing.
        if (!this.level().isClientSide) {
            ServerLevel server = (ServerLevel) this.level();

            server.sendParticles(ParticleTypes.FLASH,
                    x, y, z,
                    3,
                    0, 0, 0,
                    0);

            server.sendParticles(ParticleTypes.FLAME,
                    x, y, z,
                    50,
                    1.0, 1.0, 1.0,
                    0.2);

            server.sendParticles(ParticleTypes.LAVA,
                    x, y, z,
                    30,
                    0.8, 0.8, 0.8,
                    0);

            server.sendParticles(ParticleTypes.EXPLOSION,
                    x, y, z,
                    10,
                    0.5, 0.5, 0.5,
                    0);
        }
    }

    @Override
    public float getSpeed() {
        return 2.5F * speedMultiplier;
    }

    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        // No built-in impact sound; onHitEntity and createExplosion play the explosion sound
        // themselves.
        return Optional.empty();
    }

    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        // The parent's handling runs first, even for targets already in hitEntities.
        super.onHitEntity(entityHitResult);

        Entity target = entityHitResult.getEntity();
        Entity owner = this.getOwner();

        if (hitEntities.contains(target.getId())) {
            return;
        }

        // A barrier takes full damage at the hit point, the explosion fires and the projectile is
        // removed. A non-living owner becomes a null attacker in the damage source.
        if (target instanceof UltraBarrierEntity barrier) {
            DamageSource damageSource = UltramanDamageSources.get(this.level())
                    .galnate(this, owner instanceof LivingEntity le ? le : null);
            barrier.takeDamage(damageSource, this.getDamage(), entityHitResult.getLocation());

            createExplosion(entityHitResult.getLocation());
            hitEntities.add(target.getId());
            this.discard();
            return;
        }

        // A part passes the damage to its parent barrier, but the part's id is the one recorded. A
        // part whose parent is not an UltraBarrierEntity falls through to the checks below.
        if (target instanceof BarrierPart part) {
            Entity parent = part.getParent();
            if (parent instanceof UltraBarrierEntity ultraBarrier) {
                DamageSource damageSource = UltramanDamageSources.get(this.level())
                        .galnate(this, owner instanceof LivingEntity le ? le : null);
                ultraBarrier.takeDamage(damageSource, this.getDamage(), entityHitResult.getLocation());

                createExplosion(entityHitResult.getLocation());
                hitEntities.add(target.getId());
                this.discard();
                return;
            }
        }

        // Damage lands only when both target and owner are living. Clearing invulnerableTime and
        // hurtTime lets it land even right after another hit. Knockback adds 1.2 along the flight
        // direction, and the projectile is not discarded, so it flies on.
        if (target instanceof LivingEntity livingTarget && owner instanceof LivingEntity livingOwner) {
            livingTarget.invulnerableTime = 0;
            livingTarget.hurtTime = 0;

            DamageSource damageSource = UltramanDamageSources.get(this.level()).galnate(this, livingOwner);
            livingTarget.hurt(damageSource, this.getDamage());

            Vec3 knockback = this.getDeltaMovement().normalize().scale(1.2);
            livingTarget.setDeltaMovement(livingTarget.getDeltaMovement().add(knockback));

            hitEntities.add(target.getId());
        }

        // Reached by every target the barrier branches did not stop, including ones that took no
        // damage. Volume is 4 at full scale and 2 otherwise, with a random pitch of 0.8–1.2.
        if (!this.level().isClientSide) {
            ServerLevel server = (ServerLevel) this.level();

            this.impactParticles(entityHitResult.getLocation().x, entityHitResult.getLocation().y, entityHitResult.getLocation().z);

            this.level().playSound(null, entityHitResult.getLocation().x, entityHitResult.getLocation().y, entityHitResult.getLocation().z,
                    SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, isFullScale ? 4.0f : 2.0f, 0.8F + this.random.nextFloat() * 0.4F);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        if (!this.level().isClientSide) {
            createExplosion(hit.getLocation());
        }
        // Removed on both sides; only the server creates the explosion.
        this.discard();
    }

    private void createExplosion(Vec3 pos) {
        if (!this.level().isClientSide) {
            ServerLevel server = (ServerLevel) this.level();

            this.impactParticles(pos.x, pos.y, pos.z);

            // Power is the size-based value capped at the configured power plus one; with a
            // configured power of 2, a full-scale shot gets min(4, 3) = 3.
            if (DebugConfig.ENHANCED_BEAM_DESTRUCTION && DebugConfig.BREATH_EXPLOSION_EFFECT) {
                float power = isFullScale ? 4.0f : 3.0f;
                server.explode(this,
                        pos.x, pos.y, pos.z,
                        Math.min(power, DebugConfig.BREATH_EXPLOSION_POWER + 1.0f),
                        DebugConfig.BREATH_EXPLOSION_FIRE,
                        Level.ExplosionInteraction.TNT);
            }

            this.level().playSound(null, pos.x, pos.y, pos.z,
                    SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, isFullScale ? 4.0f : 2.0f, 0.8F + this.random.nextFloat() * 0.4F);
        }
    }

    @Override
    protected boolean canHitEntity(Entity pTarget) {
        return super.canHitEntity(pTarget) && pTarget != this.getOwner();
    }

    @Override
    public boolean shouldBeSaved() {
        // Not stored with the chunk, so it does not survive a world reload.
        return false;
    }

    /**
     * Both sides are floored at 0.1, and the box is rebuilt at once at the current position.
     */
    private void setInitialSize(float width, float height) {
        this.customWidth = Math.max(0.1f, width);
        this.customHeight = Math.max(0.1f, height);
        this.hasCustomSize = true;
        this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        if (hasCustomSize) {
            return EntityDimensions.scalable(customWidth, customHeight);
        }
        return super.getDimensions(pose);
    }

    @Override
    public void setPos(double x, double y, double z) {
        // Replaces the box the parent placed, so collision uses the custom size at the new
        // position.
        super.setPos(x, y, z);
        if (hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("IsFullScale", isFullScale);
        tag.putFloat("SpeedMultiplier", speedMultiplier);
        tag.putFloat("CustomWidth", customWidth);
        tag.putFloat("CustomHeight", customHeight);
        tag.putBoolean("HasCustomSize", hasCustomSize);
        int[] hitEntityArray = hitEntities.stream().mapToInt(Integer::intValue).toArray();
        tag.putIntArray("HitEntities", hitEntityArray);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        isFullScale = tag.getBoolean("IsFullScale");
        // Missing keys read as 0 or false, so a tag without SpeedMultiplier gives zero speed.
        // Width and height are used as stored, without the 0.1 floor.
        speedMultiplier = tag.getFloat("SpeedMultiplier");
        customWidth = tag.getFloat("CustomWidth");
        customHeight = tag.getFloat("CustomHeight");
        hasCustomSize = tag.getBoolean("HasCustomSize");
        if (hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }
        // The hit list is only replaced when the key is present; otherwise the earlier ids stay.
        if (tag.contains("HitEntities")) {
            int[] hitEntityArray = tag.getIntArray("HitEntities");
            hitEntities.clear();
            for (int id : hitEntityArray) {
                hitEntities.add(id);
            }
        }
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // The order here must match readSpawnData exactly: damage, width, height, size flag,
        // multiplier, full-scale flag, then the count and the ids.
        buffer.writeFloat(this.getDamage());
        buffer.writeFloat(customWidth);
        buffer.writeFloat(customHeight);
        buffer.writeBoolean(hasCustomSize);
        buffer.writeFloat(speedMultiplier);
        buffer.writeBoolean(isFullScale);
        buffer.writeInt(hitEntities.size());
        for (Integer id : hitEntities) {
            buffer.writeInt(id);
        }
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        this.setDamage(buffer.readFloat());
        float w = buffer.readFloat();
        float h = buffer.readFloat();
        boolean hasSize = buffer.readBoolean();
        this.speedMultiplier = buffer.readFloat();
        this.isFullScale = buffer.readBoolean();
        int hitEntitiesSize = buffer.readInt();
        hitEntities.clear();
        for (int i = 0; i < hitEntitiesSize; i++) {
            hitEntities.add(buffer.readInt());
        }
        // Width and height are always read to keep the stream aligned, but they are only applied
        // when the server had a custom size.
        if (hasSize) {
            this.customWidth = w;
            this.customHeight = h;
            this.hasCustomSize = true;
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }
    }
}
