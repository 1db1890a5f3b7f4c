/*
 * A gravity-free beam projectile dealing 700 damage that takes its size and speed from its owner's
 * transformation state and disappears on its first hit or after 600 ticks. The owner-based
 * constructor sets bounding size, speed multiplier and full-scale flag; these are sent to clients
 * in spawn data in a fixed order and reapplied whenever the position changes. Each tick checks for
 * hits before travelling, using a standard move-vector test with a widened fallback for large
 * living targets. Barriers, barrier parts, living targets and blocks each have their own handling,
 * and every hit path ends in discard.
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

/**
 * 闪光计时器光芒投射物
 */
public class FlashColortimerGlitterProjectile extends AbstractUltramanProjectile implements IEntityWithComplexSpawn {
    /**
     * Registry constructor; gravity is turned off so the beam flies in a straight line at its
     * launch velocity.
     */
    public FlashColortimerGlitterProjectile(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.setNoGravity(true);
    }

    /**
     * Field initializers run after the superclass constructor, so any override called during super
     * construction sees these at their defaults, and the owner constructor body sets them
     * afterwards.
     */
    private float speedMultiplier = 1.0F;
    private boolean isFullScale = false;

    public FlashColortimerGlitterProjectile(Level pLevel, LivingEntity owner) {
        this(ModEntities.FLASH_COLORTIMER_GLITTER_PROJECTILE.get(), pLevel);
        this.setOwner(owner);
        // Damage is fixed at 700 regardless of owner; only size, speed and sound volume vary.
        this.setDamage(700.0F);

        // 根据飞行类型调整速度和大小
        if (owner instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed()) {
                // Full scale gives a 4.0 box and speed 8 through getSpeed; otherwise 0.6 and speed
                // 4. Non-player owners and untransformed players keep multiplier 1 and no custom
                // size, so getDimensions falls back to the type's dimensions.
                if (data.isFullScale()) {
                    // 全高飞行：2倍速度，4.0F大小
                    this.setInitialSize(4.0F, 4.0F);
                    this.speedMultiplier = 2.0F;
                    this.isFullScale = true;
                } else {
                    // 低空飞行：1倍速度，0.6F大小
                    this.setInitialSize(0.6F, 0.6F);
                    this.speedMultiplier = 1.0F;
                    this.isFullScale = false;
                }
            }
        }
    }

    @Override
    public void tick() {
        this.baseTick();

        // 检查是否是第一次tick，初始化deltaMovementOld
        if (this.tickCount == 1) {
            // Seeds the previous-movement field on the first tick so it holds the launch velocity
            // before anything compares against it.
            this.deltaMovementOld = this.getDeltaMovement();
        }

        // 600 ticks is 30 seconds at 20 ticks per second; the check comes first so an expired
        // projectile does no hit detection or movement.
        if (this.tickCount > 600) {
            this.discard();
            return;
        }

        if (this.level().isClientSide) {
            // The override below is empty, so this call draws nothing.
            trailParticles();
        }

        // 使用改进的碰撞检测
        handleHitDetection();

        this.deltaMovementOld = this.getDeltaMovement();
        this.travel();

        // 如果使用了自定义尺寸，确保边界框更新
        if (this.hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight)
                    .makeBoundingBox(this.position()));
        }
    }

    @Override
    public void trailParticles() {
        // 此投射物不生成拖尾粒子
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        // 此投射物不生成命中粒子
    }

    @Override
    public float getSpeed() {
        // Base speed 4 blocks per tick, doubled to 8 at full scale.
        return 4.0F * speedMultiplier;
    }

    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        // 使用ULTRA_SLASH_TO音效
        return Optional.of(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModSounds.ULTRA_SLASH_TO.get()));
    }

    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        // The parent handling runs before the target checks below.
        super.onHitEntity(entityHitResult);

        Entity target = entityHitResult.getEntity();
        Entity owner = this.getOwner();

        // 检查是否击中壁障
        if (target instanceof UltraBarrierEntity barrier) {
            DamageSource damageSource = UltramanDamageSources.get(this.level())
                .flashColortimerGlitter(this, owner instanceof LivingEntity living ? living : null);
            barrier.takeDamage(damageSource, this.getDamage(), entityHitResult.getLocation());

            // 击中效果
            if (!this.level().isClientSide) {
                this.level().playSound(
                    null,
                    this.getX(), this.getY(), this.getZ(),
                    ModSounds.ULTRA_SLASH_TO.get(),
                    SoundSource.PLAYERS,
                    isFullScale ? 3.5F : 1.8F,
                    1.3F
                );
            }

            this.discard();
            return;
        }

        // 检查是否击中壁障部件
        if (target instanceof BarrierPart part) {
            var parent = part.getParent();
            if (parent instanceof UltraBarrierEntity barrier) {
                DamageSource damageSource = UltramanDamageSources.get(this.level())
                    .flashColortimerGlitter(this, owner instanceof LivingEntity living ? living : null);
                barrier.takeDamage(damageSource, this.getDamage(), entityHitResult.getLocation());

                // 击中效果
                if (!this.level().isClientSide) {
                    this.level().playSound(
                        null,
                        this.getX(), this.getY(), this.getZ(),
                        ModSounds.ULTRA_SLASH_TO.get(),
                        SoundSource.PLAYERS,
                        isFullScale ? 3.5F : 1.8F,
                        1.3F
                    );
                }

                this.discard();
                return;
            }
        }

        // 对生物造成伤害
        if (target instanceof LivingEntity && owner instanceof LivingEntity livingOwner) {
            DamageSource damageSource = UltramanDamageSources.get(this.level()).flashColortimerGlitter(this, livingOwner);
            target.hurt(damageSource, this.getDamage());

            // 强力击退效果
            Vec3 knockback = this.getDeltaMovement().normalize().scale(1.2);
            target.setDeltaMovement(target.getDeltaMovement().add(knockback));
        }

        // 命中特效
        if (!this.level().isClientSide) {
            this.level().playSound(
                null,
                this.getX(), this.getY(), this.getZ(),
                ModSounds.ULTRA_SLASH_TO.get(),
                SoundSource.PLAYERS,
                isFullScale ? 3.5F : 1.8F,
                1.3F
            );
        }

        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);

        // 打到方块：效果仅在服务端产生，随后销毁
        if (!this.level().isClientSide) {
            ServerLevel server = (ServerLevel) this.level();
            BlockPos hitPos = hit.getBlockPos();

            // 增强版光束破坏：产生爆炸
            if (DebugConfig.ENHANCED_BEAM_DESTRUCTION && DebugConfig.BREATH_EXPLOSION_EFFECT) {
                // 基础爆炸威力，全高状态更大
                float power = isFullScale ? 5.0F : 3.5F;
                // Power is capped at the configured value plus 2: with a configured 2.0 the cap is
                // 4.0, so full scale gets 4.0 and normal gets 3.5. It is centered on the struck
                // block's center, not the exact hit point.
                server.explode(
                    this,
                    hitPos.getX() + 0.5,
                    hitPos.getY() + 0.5,
                    hitPos.getZ() + 0.5,
                    Math.min(power, DebugConfig.BREATH_EXPLOSION_POWER + 2.0F),
                    DebugConfig.BREATH_EXPLOSION_FIRE,
                    Level.ExplosionInteraction.TNT
                );
            } else {
                // Particles use the exact hit location rather than the block center.
                server.sendParticles(
                    ParticleTypes.FLASH,
                    hit.getLocation().x,
                    hit.getLocation().y,
                    hit.getLocation().z,
                    5, 0.0, 0.0, 0.0, 0.0
                );

                server.sendParticles(
                    ParticleTypes.EXPLOSION,
                    hit.getLocation().x,
                    hit.getLocation().y,
                    hit.getLocation().z,
                    8, 0.5, 0.5, 0.5, 0.0
                );

                this.level().playSound(
                    null,
                    this.getX(), this.getY(), this.getZ(),
                    ModSounds.ULTRA_SLASH_TO.get(),
                    SoundSource.PLAYERS,
                    isFullScale ? 3.5F : 1.8F,
                    1.3F
                );
            }
        }

        // Discards on both sides, so the client copy also disappears on a block hit.
        this.discard();
    }

    @Override
    protected boolean canHitEntity(Entity pTarget) {
        // Excludes the owner so the beam cannot strike whoever fired it.
        return super.canHitEntity(pTarget) && pTarget != this.getOwner();
    }

    /**
     * 重写碰撞检测逻辑，提供更准确的实体碰撞
     */
    @Override
    public void handleHitDetection() {
        var hitresult = getImprovedHitResult();
        // A cancelled ProjectileImpactEvent skips onHit, so the projectile keeps flying; a miss
        // skips the event entirely.
        if (hitresult.getType() != HitResult.Type.MISS && !NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hitresult)).isCanceled()) {
            this.onHit(hitresult);
        }
    }

    /**
     * 改进的命中检测，对大型实体使用扩展的检测范围
     */
    private HitResult getImprovedHitResult() {
        // 首先尝试标准方法
        HitResult standardHit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        // The widened search runs only when the standard move-vector test finds nothing.
        if (standardHit.getType() != HitResult.Type.MISS) {
            return standardHit;
        }

        // 如果标准方法没有命中，使用改进的方法
        Vec3 start = this.position();
        Vec3 end = start.add(this.getDeltaMovement());

        // 扩展搜索范围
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

        // 检查搜索范围内的所有实体
        for (Entity entity : this.level().getEntities(this, searchBox, this::canHitEntity)) {
            if (entity == this || entity == this.getOwner()) continue;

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

        // An entity found here is returned before any block test, so it wins over a block on the
        // same segment.
        if (closestEntity != null && closestHitPos != null) {
            return new EntityHitResult(closestEntity, closestHitPos);
        }

        // 检查方块碰撞
        BlockHitResult blockHit = this.level().clip(new ClipContext(
            start, end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            this
        ));

        // Returns the block clip result even when it is a miss, and the caller checks its type.
        return blockHit;
    }

    /**
     * 检查光束是否与实体相交
     */
    private Vec3 checkEntityHit(Vec3 start, Vec3 end, Entity entity) {
        // 首先使用标准的边界框检测
        AABB box = entity.getBoundingBox();
        // The point where the segment first enters the entity's box, if it enters at all.
        Optional<Vec3> standardClip = box.clip(start, end);
        if (standardClip.isPresent()) {
            return standardClip.get();
        }

        // 如果是超大型实体，使用扩展的边界框
        if (entity instanceof LivingEntity living) {
            try {
                double scale = living.getAttributeValue(Attributes.SCALE);
                // Only targets scaled above 1.5 get the wider tests; a scale of 4 inflates the box
                // by 2 on every side.
                if (scale > 1.5) {
                    // 为超大型实体创建扩展的边界框
                    double expandAmount = scale * 0.5;
                    AABB expandedBox = box.inflate(expandAmount);

                    Optional<Vec3> expandedClip = expandedBox.clip(start, end);
                    if (expandedClip.isPresent()) {
                        return expandedClip.get();
                    }

                    // 如果直线检测失败，检查光束路径是否接近实体中心
                    Vec3 rayDir = end.subtract(start).normalize();
                    Vec3 entityCenter = box.getCenter();

                    // 计算实体中心在光束方向上的投影
                    Vec3 startToCenter = entityCenter.subtract(start);
                    double projection = startToCenter.dot(rayDir);
                    double rayLength = start.distanceTo(end);

                    // 如果中心点在光束的有效范围内
                    if (projection >= -1.0 && projection <= rayLength + 1.0) {
                        Vec3 closestPoint = start.add(rayDir.scale(Math.max(0, Math.min(projection, rayLength))));
                        double distToCenter = closestPoint.distanceTo(entityCenter);

                        // 如果距离中心点足够近（基于实体大小）
                        double entityRadius = Math.max(box.getXsize(), box.getZsize()) / 2.0;
                        if (distToCenter <= entityRadius * 1.5) {
                            return closestPoint;
                        }
                    }
                }
            } catch (Throwable e) {
                // 获取属性失败时视为未命中
            }
        }

        return null;
    }

    @Override
    public boolean shouldBeSaved() {
        // Returning false keeps the projectile out of chunk saves.
        return false;
    }

    // 自定义边界框尺寸
    private float customWidth = 0.6F;
    private float customHeight = 0.6F;
    private boolean hasCustomSize = false;

    /**
     * 设置初始边界框尺寸
     */
    private void setInitialSize(float width, float height) {
        // Clamped to at least 0.1, so a zero or negative size still gives a nonempty box.
        this.customWidth = Math.max(0.1F, width);
        this.customHeight = Math.max(0.1F, height);
        this.hasCustomSize = true;

        // 立即更新边界框
        EntityDimensions dims = EntityDimensions.scalable(customWidth, customHeight);
        this.setBoundingBox(dims.makeBoundingBox(this.position()));
    }

    /**
     * 设置自定义边界框尺寸
     */
    public void setCustomSize(float width, float height) {
        // Same clamping and box rebuild as setInitialSize, exposed for callers.
        this.customWidth = Math.max(0.1F, width);
        this.customHeight = Math.max(0.1F, height);
        this.hasCustomSize = true;

        // 强制更新边界框
        EntityDimensions newDims = EntityDimensions.scalable(customWidth, customHeight);
        this.setBoundingBox(newDims.makeBoundingBox(this.position()));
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
        // super.setPos builds its box from the stored dimensions, so rebuilding afterwards keeps
        // the custom size wherever the entity is moved.
        super.setPos(x, y, z);
        // 确保自定义尺寸在位置更新时保持
        if (hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight)
                    .makeBoundingBox(this.position()));
        }
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // 写入伤害值
        buffer.writeFloat(this.getDamage());
        // 写入自定义尺寸
        buffer.writeFloat(this.customWidth);
        buffer.writeFloat(this.customHeight);
        buffer.writeBoolean(this.hasCustomSize);
        // 写入速度倍率和飞行状态
        buffer.writeFloat(this.speedMultiplier);
        buffer.writeBoolean(this.isFullScale);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        // 读取伤害值
        this.setDamage(buffer.readFloat());
        // 读取自定义尺寸
        float w = buffer.readFloat();
        float h = buffer.readFloat();
        boolean hasSize = buffer.readBoolean();
        // 读取速度倍率和飞行状态
        this.speedMultiplier = buffer.readFloat();
        this.isFullScale = buffer.readBoolean();
        // Width and height are applied only when the flag is set and, unlike the setters, are not
        // clamped; the box is built at the position known when spawn data is read.
        if (hasSize) {
            this.customWidth = w;
            this.customHeight = h;
            this.hasCustomSize = true;
            // 应用自定义尺寸
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight)
                    .makeBoundingBox(this.position()));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Size is written only when a custom size is in use.
        if (this.hasCustomSize) {
            tag.putFloat("CustomWidth", this.customWidth);
            tag.putFloat("CustomHeight", this.customHeight);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Both keys are needed; restoring goes through setInitialSize so the 0.1 minimum applies
        // again.
        if (tag.contains("CustomWidth") && tag.contains("CustomHeight")) {
            this.setInitialSize(tag.getFloat("CustomWidth"), tag.getFloat("CustomHeight"));
        }
    }
}
