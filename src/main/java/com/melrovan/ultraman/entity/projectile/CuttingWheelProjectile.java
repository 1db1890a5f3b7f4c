/*
 * Drives a spinning blade projectile that flies without gravity for at most 300 ticks and checks
 * for a hit each tick before it moves. The constructor reads the shooter's transformation data
 * once, and that fixes damage, hitbox size, speed multiplier and damage source variant.
 * writeSpawnData and readSpawnData copy those values to the client so both sides agree. tick calls
 * handleHitDetection, which uses getImprovedHitResult: the standard move-vector test first, then a
 * widened entity search, then a block clip. A hit that survives the impact event goes to onHit,
 * and both hit handlers here discard the projectile.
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
import net.minecraft.world.entity.boss.EnderDragonPart;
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

/**
 * 切割轮射弹
 * 形状为旋转的砍刀轮
 */
public class CuttingWheelProjectile extends AbstractUltramanProjectile implements IEntityWithComplexSpawn {

    // 旋转角度
    private float rotationAngle = 0.0f;

    // 速度倍率与是否为全高形态
    private float speedMultiplier = 1.0f;
    /**
     * Set only by the constructor or readSpawnData; it picks the 5x5 or 0.3x0.3 size, the 1.5x
     * speed and the sound volume of 3.0 instead of 1.0.
     */
    private boolean isFullScale = false;

    // 五颗星奥特 '数据'
    private boolean isFromAce = false;


    /**
     * Leaves damage and size at their defaults; a client copy receives them later through
     * readSpawnData.
     */
    public CuttingWheelProjectile(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
    }

    /**
     * Base damage is 15. If the shooter is a transformed player whose type string contains "ace",
     * damage becomes 15 * 0.75 = 11.25. A non-player shooter, null data or an untransformed player
     * keeps the default size, speed multiplier 1 and the cuttingWheel damage source.
     */
    public CuttingWheelProjectile(Level level, LivingEntity shooter) {
        this(ModEntities.CUTTING_WHEEL_PROJECTILE.get(), level);
        this.setOwner(shooter);
        this.setDamage(15.0f);

        // 检查玩家形态
        if (shooter instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed()) {
                // 检查是否为 five star奥特（决定伤害与伤害来源）
                String ultramanType = data.getUltramanType();
                // A null type string counts as no match, so the cuttingWheel damage source is
                // used.
                isFromAce = ultramanType != null && ultramanType.contains("ace");

                // 五星奥特'数据校正'
                if (isFromAce) {
                    this.setDamage(15.0f * 0.75f);
                }

                // 根据形态设置初始大小值
                if (data.isFullScale()) {
                    // 全高形态
                    this.setInitialSize(5f, 5f);
                    // With a multiplier of 1.5, getSpeed returns 2.2 * 1.5 = 3.3.
                    this.speedMultiplier = 1.5f;
                    this.isFullScale = true;
                } else {
                    // 普通形态 - 小尺寸
                    this.setInitialSize(0.3f, 0.3f);
                    this.speedMultiplier = 1.0f;
                    this.isFullScale = false;
                }
            }
        }
    }

    /**
     * Replaces the inherited tick: base update, lifetime check, spin, hit test, then travel. A hit
     * on the path is handled before the projectile moves past it.
     */
    @Override
    public void tick() {
        this.baseTick();

        // On the first tick the previous motion is seeded from the current one, so the renderer's
        // interpolation does not start from zero motion.
        if (this.tickCount == 1) {
            this.deltaMovementOld = this.getDeltaMovement();
        }

        // Lifetime cap: after 300 ticks the projectile is removed even if it hit nothing.
        if (this.tickCount > 300) {
            this.discard();
            return;
        }

        if (this.level().isClientSide) {
            this.trailParticles();
        }

        // 旋转动画
        this.rotationAngle += 60.0f;
        // Adding 60 degrees per tick and wrapping at 360 gives one full turn every 6 ticks and
        // keeps the angle in [0, 360).
        if (this.rotationAngle >= 360.0f) {
            this.rotationAngle -= 360.0f;
        }

        this.handleHitDetection();

        // Stored before travel so the renderer can interpolate between this tick's motion and the
        // next.
        this.deltaMovementOld = this.getDeltaMovement();
        this.travel();

        // 如果有自定义大小，更新碰撞盒
        if (this.hasCustomSize) {
            // Rebuilt after travel so the box follows the new position at the custom size rather
            // than the type's size.
            this.setBoundingBox(EntityDimensions.scalable(this.customWidth, this.customHeight).makeBoundingBox(this.position()));
        }
    }

    /**
     * Read by the renderer every frame, which adds partialTicks * 60 on top of it.
     */
    public float getRotationAngle() {
        return rotationAngle;
    }

    @Override
    public void trailParticles() { }

    @Override
    public void impactParticles(double x, double y, double z) {
        // sendParticles exists only on ServerLevel, so the cast relies on this server-side check.
        if (!this.level().isClientSide) {
            ServerLevel server = (ServerLevel) this.level();
            server.sendParticles(ParticleTypes.EXPLOSION,
                    x, y, z, 3, 0.2, 0.2, 0.2, 0.0);
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    x, y, z, 20, 0.5, 0.5, 0.5, 0.1);
        }
    }

    @Override
    public float getSpeed() {
        // Base speed 2.2 scaled by the form multiplier: 2.2 for the small form, 3.3 full scale.
        return 2.2f * this.speedMultiplier;
    }

    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        // Wraps the registered slash sound as a Holder for callers that expect
        // Optional<Holder<SoundEvent>>.
        return Optional.of(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModSounds.ULTRA_SLASH_TO.get()));
    }

    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        // Every path through this method ends in discard, so the wheel never pierces. The barrier
        // branches return early so the sound is played only once.
        super.onHitEntity(entityHitResult);

        Entity target = entityHitResult.getEntity();
        Entity owner = this.getOwner();

        // 处理末影龙部分
        if (target instanceof EnderDragonPart part) {
            // A hit on a dragon part is redirected to the dragon itself, so the damage lands on
            // the mob that has health.
            target = part.parentMob;
        }

        // 处理打击屏障实体
        if (target instanceof UltraBarrierEntity barrier) {
            // The damage source variant follows isFromAce; an owner that is not a LivingEntity is
            // passed as null.
            DamageSource damageSource = this.isFromAce ?
                    UltramanDamageSources.get(this.level()).ultraDiscBlade(this, owner instanceof LivingEntity ? (LivingEntity) owner : null) :
                    UltramanDamageSources.get(this.level()).cuttingWheel(this, owner instanceof LivingEntity ? (LivingEntity) owner : null);
            barrier.takeDamage(damageSource, this.getDamage(), entityHitResult.getLocation());

            if (!this.level().isClientSide) {
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS, this.isFullScale ? 3.0F : 1.0F, 1.0F);
            }

            this.discard();
            return;
        }

        // 处理可能的屏障部分
        if (target instanceof BarrierPart part) {
            UltraBarrierEntity ultraBarrier = part.getParent();
            // Acts as a null check on the part's parent. With no parent the hit falls through to
            // the code below.
            if (ultraBarrier instanceof UltraBarrierEntity) {
                DamageSource damageSource = this.isFromAce ?
                        UltramanDamageSources.get(this.level()).ultraDiscBlade(this, owner instanceof LivingEntity ? (LivingEntity) owner : null) :
                        UltramanDamageSources.get(this.level()).cuttingWheel(this, owner instanceof LivingEntity ? (LivingEntity) owner : null);
                ultraBarrier.takeDamage(damageSource, this.getDamage(), entityHitResult.getLocation());

                if (!this.level().isClientSide) {
                    this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                            ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS, this.isFullScale ? 3.0F : 1.0F, 1.0F);
                }

                this.discard();
                return;
            }
        }

        // 对普通生物造成伤害
        if (target instanceof LivingEntity living && owner instanceof LivingEntity shooter) {
            // Damage is applied only when both target and owner are living. Other hits still play
            // the sound and remove the wheel.
            DamageSource damageSource = this.isFromAce ?
                    UltramanDamageSources.get(this.level()).ultraDiscBlade(this, shooter) :
                    UltramanDamageSources.get(this.level()).cuttingWheel(this, shooter);
            target.hurt(damageSource, this.getDamage());

            // A killing hit triggers the slice effect on the dying target.
            if (living.isDeadOrDying()) {
                SliceEffectHelper.trySpawnSlice(this, living);
            }

            // Normalizing makes the push 0.3 along the flight direction whatever the speed, for
            // example the same at 2.2 or 3.3.
            Vec3 knockback = this.getDeltaMovement().normalize().scale(0.3);
            target.setDeltaMovement(target.getDeltaMovement().add(knockback));
        }

        if (!this.level().isClientSide) {
            // Volume 3.0 for the full-scale wheel and 1.0 otherwise, at pitch 1.0.
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS, this.isFullScale ? 3.0F : 1.0F, 1.0F);
        }

        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);

        // Block effects run only on the server, but the discard below also runs on the client so
        // the copy stops drawing at once.
        if (!this.level().isClientSide) {
            ServerLevel server = (ServerLevel) this.level();
            BlockPos hitPos = hit.getBlockPos();

            // 如果启用增强破坏和爆炸，在命中方块处产生爆炸
            if (DebugConfig.ENHANCED_BEAM_DESTRUCTION && DebugConfig.BREATH_EXPLOSION_EFFECT) {
                // 根据形态设置爆炸强度
                float power = this.isFullScale ? 2.5f : 1.5f;

                // Explosion centred on the hit block with strength 2.5 (full scale) or 1.5, capped
                // by BREATH_EXPLOSION_POWER, no fire, TNT-style block interaction. For example, a
                // cap of 2.0 gives min(2.5, 2.0) = 2.0.
                server.explode(this, hitPos.getX() + 0.5, hitPos.getY() + 0.5, hitPos.getZ() + 0.5,
                        Math.min(power, DebugConfig.BREATH_EXPLOSION_POWER), false,
                        Level.ExplosionInteraction.TNT);
            } else {
                // Without both config flags, the hit produces only 2 explosion particles and the
                // slash sound, and no block changes.
                server.sendParticles(ParticleTypes.EXPLOSION,
                        hit.getLocation().x, hit.getLocation().y, hit.getLocation().z,
                        2, 0.0, 0.0, 0.0, 0.0);

                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS, this.isFullScale ? 3.0F : 1.0F, 1.0F);
            }
        }
        this.discard();
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Keeps the shooter out of every hit test, so a freshly fired wheel cannot strike its
        // owner.
        return super.canHitEntity(target) && target != this.getOwner();
    }

    @Override
    public void handleHitDetection() {
        // If a listener cancels the ProjectileImpactEvent, onHit is skipped and the projectile
        // keeps flying and is tested again next tick.
        HitResult hitresult = this.getImprovedHitResult();
        if (hitresult.getType() != HitResult.Type.MISS) {
            if (!NeoForge.EVENT_BUS.post(
                    new ProjectileImpactEvent(this, hitresult)).isCanceled()) {
                this.onHit(hitresult);
            }
        }
    }

    /**
     * Three stages: the vanilla move-vector test, then a nearest-entity sweep over a widened box
     * that is lenient with large targets, then a block raycast whose result may be MISS.
     */
    private HitResult getImprovedHitResult() {
        // 先使用标准命中检测
        HitResult standardHit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);

        if (standardHit.getType() != HitResult.Type.MISS) {
            return standardHit;
        }

        // 扩大检测范围的命中检测
        Vec3 start = this.position();
        // The segment covers one tick of movement from the current position.
        Vec3 end = start.add(this.getDeltaMovement());

        // 创建扩大的搜索区域
        double expandFactor = Math.max(3.0, this.customWidth * 2.0);
        // The box is the segment's bounds padded by max(3, 2 * customWidth): 3 blocks for the
        // 0.3-wide form, 10 for the 5-wide form.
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

        for (Entity entity : this.level().getEntities(this, searchBox, this::canHitEntity)) {
            // Repeats the self and owner exclusions that getEntities and canHitEntity already
            // apply.
            if (entity == this || entity == this.getOwner()) {
                continue;
            }

            Vec3 hitPos = this.checkEntityHit(start, end, entity);
            if (hitPos != null) {
                // Squared distance from the start picks the nearest hit along the path.
                double dist = start.distanceToSqr(hitPos);
                if (dist < closestDist) {
                    closestDist = dist;
                    closestEntity = entity;
                    closestHitPos = hitPos;
                }
            }
        }

        if (closestEntity != null && closestHitPos != null) {
            return new EntityHitResult(closestEntity, closestHitPos);
        }

        // 检查方块碰撞
        BlockHitResult blockHit = this.level().clip(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        // Any entity found in the sweep is returned ahead of blocks, even if a block lies closer.
        // The caller treats a MISS as no hit.
        return blockHit; // 即使是 MISS 也返回
    }

    /**
     * Returns the point where the segment meets the entity, or null. Every box is first tested
     * exactly; living entities with SCALE above 1.5 also get an inflated-box test and then a
     * distance test against the box centre.
     */
    private Vec3 checkEntityHit(Vec3 start, Vec3 end, Entity entity) {
        AABB box = entity.getBoundingBox();

        // 标准碰撞检测
        Optional<Vec3> standardClip = box.clip(start, end);
        if (standardClip.isPresent()) {
            return standardClip.get();
        }

        // 对于巨大生物，扩展碰撞箱检测
        if (entity instanceof LivingEntity living) {
            // Any Throwable while reading SCALE or doing the fallback tests is swallowed and
            // treated as no hit.
            try {
                double scale = living.getAttributeValue(Attributes.SCALE);
                if (scale > 1.5) {
                    // 大幅扩展巨大生物的碰撞箱
                    double expandAmount = scale * 0.5;
                    // The inflation grows with scale: SCALE 4 inflates each side by 2 blocks.
                    AABB expandedBox = box.inflate(expandAmount);

                    Optional<Vec3> expandedClip = expandedBox.clip(start, end);
                    if (expandedClip.isPresent()) {
                        return expandedClip.get();
                    }

                    // 射线与实体中心的距离检测
                    Vec3 rayDir = end.subtract(start).normalize();
                    Vec3 entityCenter = box.getCenter();
                    Vec3 startToCenter = entityCenter.subtract(start);

                    // Projection of the centre onto the ray. It is accepted from 1 block before
                    // the start to 1 block past the end.
                    double projection = startToCenter.dot(rayDir);
                    double rayLength = start.distanceTo(end);

                    if (projection >= -1.0 && projection <= rayLength + 1.0) {
                        // The closest point is clamped onto the segment, so a projection of -0.5
                        // yields the start point itself.
                        Vec3 closestPoint = start.add(rayDir.scale(Math.max(0, Math.min(projection, rayLength))));
                        double distToCenter = closestPoint.distanceTo(entityCenter);
                        // Half the wider horizontal side; a 4-wide box gives radius 2, so the ray
                        // must pass within 3 blocks of the centre.
                        double entityRadius = Math.max(box.getXsize(), box.getZsize()) / 2.0;

                        if (distToCenter <= entityRadius * 1.5) {
                            // The returned position lies on the ray, not on the entity's surface.
                            return closestPoint;
                        }
                    }
                }
            } catch (Throwable e) {
                // 如果获取属性时出错，忽略并返回null
            }
        }

        return null;
    }

    // 不保存到世界
    @Override
    public boolean shouldBeSaved() {
        // Keeps the wheel out of saved chunk data, so it does not survive a reload.
        return false;
    }

    // 允许自定义大小
    private float customWidth = 0.5f;
    private float customHeight = 0.5f;
    /**
     * When false, getDimensions, setPos and tick fall back to the type's own size.
     */
    private boolean hasCustomSize = false;

    /**
     * 设置初始大小（构造时调用）
     */
    private void setInitialSize(float width, float height) {
        // Sizes are floored at 0.1 so the box never collapses; 0.05 becomes 0.1.
        this.customWidth = Math.max(0.1f, width);
        this.customHeight = Math.max(0.1f, height);
        this.hasCustomSize = true;
        EntityDimensions dims = EntityDimensions.scalable(this.customWidth, this.customHeight);
        this.setBoundingBox(dims.makeBoundingBox(this.position()));
    }

    /**
     * Same floor and box rebuild as setInitialSize, available to callers outside the class.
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
        // Returning the custom size keeps any dimension refresh in line with the box set
        // elsewhere.
        if (this.hasCustomSize) {
            return EntityDimensions.scalable(this.customWidth, this.customHeight);
        }
        return super.getDimensions(pose);
    }

    @Override
    public void setPos(double x, double y, double z) {
        // The box built by super.setPos uses the stored dimensions, so it is replaced here. During
        // the superclass constructor hasCustomSize is still false, so nothing is done then.
        super.setPos(x, y, z);
        if (this.hasCustomSize) {
            EntityDimensions dims = EntityDimensions.scalable(this.customWidth, this.customHeight);
            this.setBoundingBox(dims.makeBoundingBox(this.position()));
        }
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // The order must match readSpawnData exactly: damage, width, height, hasCustomSize, speed
        // multiplier, full-scale flag, isFromAce.
        buffer.writeFloat(this.getDamage());
        buffer.writeFloat(this.customWidth);
        buffer.writeFloat(this.customHeight);
        buffer.writeBoolean(this.hasCustomSize);
        buffer.writeFloat(this.speedMultiplier);
        buffer.writeBoolean(this.isFullScale);
        buffer.writeBoolean(this.isFromAce); // 五星奥特
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        this.setDamage(buffer.readFloat());
        float w = buffer.readFloat();
        float h = buffer.readFloat();
        boolean hasSize = buffer.readBoolean();
        this.speedMultiplier = buffer.readFloat();
        this.isFullScale = buffer.readBoolean();
        this.isFromAce = buffer.readBoolean(); // 五星奥特

        // Width and height are always read to keep the buffer aligned, but applied only when the
        // sender had a custom size.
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
        // Only width and height are written; the speed multiplier and both flags are not.
        if (this.hasCustomSize) {
            tag.putFloat("CustomWidth", this.customWidth);
            tag.putFloat("CustomHeight", this.customHeight);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Both keys must be present; the values go through setInitialSize, so the 0.1 floor
        // applies.
        if (tag.contains("CustomWidth") && tag.contains("CustomHeight")) {
            this.setInitialSize(tag.getFloat("CustomWidth"), tag.getFloat("CustomHeight"));
        }
    }
}
