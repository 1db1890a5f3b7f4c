/*
 * A gravity-free projectile dealing 25 damage whose speed (4.0 or 2.5) and hit-sound volume depend
 * on whether its owning player was transformed at full scale when it was built. An entity hit
 * hurts a living target with the runbolt damage source when the owner is living, adds knockback
 * along the flight line, plays a sound on the server and discards. A block hit sends flash and
 * spark particles and the sound before discarding. The owner can't be hit, the particle hooks do
 * nothing, and the entity isn't saved.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 天空箭（空侠拉尼所使用）
 */
public class SkyArrowProjectile extends AbstractUltramanProjectile {
    /**
     * Set only in the owner constructor, so an instance built through the type constructor keeps
     * false; it is neither synced nor saved.
     */
    private boolean isFullScale = false;

    public SkyArrowProjectile(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.setNoGravity(true);
    }

    public SkyArrowProjectile(Level pLevel, LivingEntity owner) {
        this(ModEntities.SKY_ARROW_PROJECTILE.get(), pLevel);
        this.setOwner(owner);
        this.setDamage(25.0f);

        // 检查是否完全体
        if (owner instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // Missing energy data or a non-player owner leaves the flag false.
            if (data != null && data.isTransformed() && data.isFullScale()) {
                this.isFullScale = true;
            }
        }
    }

    public boolean isFullScale() {
        return isFullScale;
    }

    @Override
    public void trailParticles() {
        // 无粒子效果
    }

    @Override
    public void impactParticles(double pX, double pY, double pZ) {
    }

    @Override
    public float getSpeed() {
        return isFullScale ? 4.0f : 2.5f;
    }

    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        return Optional.of(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModSounds.ULTRA_SLASH_TO.get()));
    }

    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        super.onHitEntity(entityHitResult);
        Entity target = entityHitResult.getEntity();
        Entity owner = this.getOwner();

        // Damage and knockback need a living target and a living owner; otherwise only the sound
        // plays before discard.
        if (target instanceof LivingEntity && owner instanceof LivingEntity livingOwner) {
            DamageSource damageSource = UltramanDamageSources.get(this.level()).runbolt(this, livingOwner);
            target.hurt(damageSource, this.getDamage());

            // 击退
            Vec3 knockback = this.getDeltaMovement().normalize().scale(0.5);
            // Half a block per tick along the flight direction is added to the target's motion:
            // flying at (0, 0, 4) pushes it by (0, 0, 0.5).
            target.setDeltaMovement(target.getDeltaMovement().add(knockback));
        }

        // 命中时播放音效
        if (!this.level().isClientSide) {
            // Volume 2.5 at full scale, else 1.2; pitch 1.3 either way.
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS, isFullScale ? 2.5f : 1.2f, 1.3f);
        }

        // Discarded after any entity hit, so it can't go on to a second target.
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);

        if (!this.level().isClientSide) {
            // The cast relies on the server-side check just above.
            ServerLevel server = (ServerLevel) this.level();

            server.sendParticles(ParticleTypes.FLASH,
                hit.getLocation().x, hit.getLocation().y, hit.getLocation().z,
                2, 0, 0, 0, 0);

            // Ten sparks spread 0.3 on each axis at speed 0.1, after two unspread flashes.
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                hit.getLocation().x, hit.getLocation().y, hit.getLocation().z,
                10, 0.3, 0.3, 0.3, 0.1);

            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS, isFullScale ? 2.5f : 1.2f, 1.3f);
        }

        this.discard();
    }

    @Override
    protected boolean canHitEntity(Entity pTarget) {
        // Excludes the owner on top of the base checks.
        return super.canHitEntity(pTarget) && pTarget != this.getOwner();
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
