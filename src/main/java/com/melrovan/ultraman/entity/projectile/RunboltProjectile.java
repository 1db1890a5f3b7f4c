/*
 * Implements a gravity-free electric projectile that deals 210 damage by default. It damages
 * UltraBarrierEntity targets through their takeDamage method, and it hurts and pushes living
 * targets when its owner is living. Its tick bypasses the superclass tick: it calls baseTick,
 * expires after 600 ticks, emits client trail particles, runs its own hit detection and then
 * moves. Hit detection first tries the standard move-vector check, then a widened entity search
 * that also accepts near misses on large-scaled living entities, and finally a block ray clip.
 * Nothing in onHitEntity removes the projectile, while a block hit removes it after an explosion
 * or a flash effect chosen by DebugConfig flags.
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

public class RunboltProjectile extends AbstractUltramanProjectile implements IEntityWithComplexSpawn {
    /**
     * Scales the base speed of 3.5 in getSpeed; only the owner constructor and readSpawnData
     * change it.
     */
    private float speedMultiplier = 1.0F;
    private boolean isFullScale = false;

    /**
     * Used alone, this constructor leaves size, speed and scale at their field defaults; the owner
     * constructor chains through here, so gravity is off for every instance.
     */
    public RunboltProjectile(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.setNoGravity(true); // 无重力
    }

    /**
     * Only a Player owner whose energy data reports transformed gets a custom size; any other
     * owner keeps the type's default size and a multiplier of 1.0, but still gets the 210 damage.
     */
    public RunboltProjectile(Level pLevel, LivingEntity owner) {
        this(ModEntities.RUNBOLT_PROJECTILE.get(), pLevel);
        this.setOwner(owner);
        this.setDamage(210.0F); // 设置默认伤害为210

        // 根据变身状态设置不同的尺寸
        if (owner instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed()) {
                if (data.isFullScale()) {
                    // 全尺寸更大的弹体
                    this.setInitialSize(3.0f, 3.0f);
                    this.speedMultiplier = 1.8f; // 速度更快
                    this.isFullScale = true;
                } else {
                    this.setInitialSize(0.5f, 0.5f); // 变身状态的默认投射物尺寸
                    this.speedMultiplier = 1.0f;
                    this.isFullScale = false;
                }
            }
        }
    }

    @Override
    public void tick() {
        // 使用baseTick而不是super.tick()，碰撞检测和移动由本类自行处理
        baseTick();

        // Seeds deltaMovementOld with the velocity held on the first tick.
        if (this.tickCount == 1) {
            this.deltaMovementOld = this.getDeltaMovement();
        }

        // Checked after baseTick, so the projectile is discarded on tick 601 with no further
        // particles, hit test or move.
        if (this.tickCount > 600) { // 30秒自动消失
            this.discard();
            return;
        }

        // 客户端粒子特效
        if (this.level().isClientSide) {
            this.trailParticles();
        }

        // 改进的碰撞检测
        handleHitDetection();

        // 更新旧速度
        this.deltaMovementOld = this.getDeltaMovement();

        // 移动实体
        this.travel();

        // 如果设置了自定义大小，确保包围盒正确
        if (this.hasCustomSize) {
            // Rebuilds the box at the post-move position, since travel may have moved the entity.
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }
    }

    /**
     * Emits particles only on client ticks with an even tickCount: one ELECTRIC_SPARK offset by up
     * to 0.15 on each axis ((0..1 - 0.5) * 0.3), plus an END_ROD with a small random velocity on
     * ticks divisible by 4.
     */
    @Override
    public void trailParticles() {
        // 电光拖尾特效
        if (level().isClientSide && this.tickCount % 2 == 0) {
            // 获取最新的投射物位置
            double x = this.getX();
            double y = this.getY();
            double z = this.getZ();

            // 添加电光特效
            level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                    x + (random.nextDouble() - 0.5) * 0.3,
                    y + (random.nextDouble() - 0.5) * 0.3,
                    z + (random.nextDouble() - 0.5) * 0.3,
                    0, 0, 0);

            // 添加额外的特效
            if (this.tickCount % 4 == 0) {
                level().addParticle(ParticleTypes.END_ROD,
                        x, y, z,
                        (random.nextDouble() - 0.5) * 0.1,
                        (random.nextDouble() - 0.5) * 0.1,
                        (random.nextDouble() - 0.5) * 0.1);
            }
        }
    }

    /**
     * Server only: sends 2 FLASH particles, 30 ELECTRIC_SPARK spread 0.8 per axis at speed 0.15,
     * and 20 END_ROD spread 0.5 at speed 0.1, all centred on the given point;
     * ServerLevel.sendParticles delivers them to nearby clients.
     */
    @Override
    public void impactParticles(double x, double y, double z) {
        // 生成强烈的电光特效
        if (!level().isClientSide) {
            ServerLevel server = (ServerLevel) this.level();

            // 闪光效果
            server.sendParticles(ParticleTypes.FLASH,
                    x, y, z,
                    2, 0, 0, 0, 0);

            // 电弧效果
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    x, y, z,
                    30, 0.8, 0.8, 0.8, 0.15);

            // 高压电击效果
            server.sendParticles(ParticleTypes.END_ROD,
                    x, y, z,
                    20, 0.5, 0.5, 0.5, 0.1);
        }
    }

    @Override
    public float getSpeed() {
        // Example: multiplier 1.0 gives 3.5, and full scale gives 3.5 * 1.8 = 6.3.
        return 3.5f * this.speedMultiplier;
    }

    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        // Wraps the registered slash sound in a registry holder to satisfy the
        // Optional<Holder<SoundEvent>> return type.
        return Optional.of(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModSounds.ULTRA_SLASH_TO.get()));
    }

    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        // Barrier cases are tested first and return early. Barriers, barrier parts and all other
        // targets each play the same slash sound on the server, at volume 3.0 for full scale or
        // 1.5 otherwise and pitch 1.2.
        super.onHitEntity(entityHitResult);
        Entity target = entityHitResult.getEntity();
        Entity owner = this.getOwner();

        // 如果击中了奥特曼屏障，造成伤害
        if (target instanceof UltraBarrierEntity barrier) {
            // 使用AbstractUltramanProjectile提供的getDamage方法获取伤害值
            DamageSource damageSource = UltramanDamageSources.get(level())
                    .runbolt(this, owner instanceof LivingEntity ? (LivingEntity)owner : null);

            // When the owner is not a LivingEntity, the damage source is built with a null
            // attacker, and the barrier still takes getDamage().
            barrier.takeDamage(damageSource, this.getDamage(), entityHitResult.getLocation());

            // 添加击中效果
            if (!level().isClientSide) {
                // 使用独特的音效
                level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS,
                        isFullScale ? 3.0F : 1.5F, 1.2F);
            }

            // 命中后不销毁
            return;
        }

        // 同样对屏障部位进行额外检查
        if (target instanceof BarrierPart part) {
            // A BarrierPart forwards the hit to its parent barrier; if getParent returns null, the
            // instanceof check fails and the hit falls through to the general handling below.
            UltraBarrierEntity barrierEntity = part.getParent();
            if (barrierEntity instanceof UltraBarrierEntity ultraBarrier) {
                // 使用AbstractUltramanProjectile提供的getDamage方法
                DamageSource damageSource = UltramanDamageSources.get(level())
                        .runbolt(this, owner instanceof LivingEntity ? (LivingEntity)owner : null);

                ultraBarrier.takeDamage(damageSource, this.getDamage(), entityHitResult.getLocation());

                // 击中屏障部位的效果
                if (!level().isClientSide) {
                    level().playSound(null, this.getX(), this.getY(), this.getZ(),
                            ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS,
                            isFullScale ? 3.0F : 1.5F, 1.2F);
                }

                // 命中后不销毁
                return;
            }
        }

        // 命中其他生物个体时造成伤害
        if (target instanceof LivingEntity && owner instanceof LivingEntity) {
            // 使用AbstractUltramanProjectile提供的getDamage方法
            DamageSource damageSource = UltramanDamageSources.get(level())
                    .runbolt(this, (LivingEntity)owner);

            // Damage is applied only when both the target and the owner are living; any other
            // target gets only the sound.
            target.hurt(damageSource, this.getDamage());

            // 添加击退效果
            Vec3 knockback = this.getDeltaMovement().normalize().scale(0.8);
            // Adds the projectile's direction, scaled to length 0.8, to the target's velocity; a
            // projectile moving along +x at any speed adds (0.8, 0, 0).
            target.setDeltaMovement(target.getDeltaMovement().add(knockback));
        }

        // 添加击中效果
        if (!level().isClientSide) {
            // Nothing in this method calls discard, unlike onHitBlock.
            level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS,
                    isFullScale ? 3.0F : 1.5F, 1.2F);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);

        if (!level().isClientSide) {
            // Both DebugConfig flags must be true for the explosion path. It explodes at the
            // centre of the hit block rather than the exact hit point, with power min(3.0 or 2.0,
            // BREATH_EXPLOSION_POWER + 0.5), so BREATH_EXPLOSION_POWER 1.0 caps a full-scale hit
            // at 1.5. It uses TNT-style block interaction.
            ServerLevel server = (ServerLevel) this.level();
            BlockPos hitPos = hit.getBlockPos();

            // 如果启用了射线增强拆除和爆炸效果
            if (DebugConfig.ENHANCED_BEAM_DESTRUCTION && DebugConfig.BREATH_EXPLOSION_EFFECT) {
                // 和呼吸攻击相似的爆炸效果
                float power = this.isFullScale ? 3.0F : 2.0F;

                // 在命中点创建爆炸
                server.explode(
                        this,
                        hitPos.getX() + 0.5,
                        hitPos.getY() + 0.5,
                        hitPos.getZ() + 0.5,
                        Math.min(power, DebugConfig.BREATH_EXPLOSION_POWER + 0.5F),
                        DebugConfig.BREATH_EXPLOSION_FIRE,
                        Level.ExplosionInteraction.TNT
                );
            } else {
                // 简单的闪光效果
                server.sendParticles(ParticleTypes.FLASH,
                        hit.getLocation().x, hit.getLocation().y, hit.getLocation().z,
                        3, 0, 0, 0, 0);

                // The fallback path sends 3 FLASH and 5 EXPLOSION particles at the exact hit point
                // and then plays the slash sound.
                server.sendParticles(ParticleTypes.EXPLOSION,
                        hit.getLocation().x, hit.getLocation().y,hit.getLocation().z,
                        5, 0.3, 0.3, 0.3, 0.0);

                level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS,
                        isFullScale ? 3.0F : 1.5F, 1.2F);
            }
        }

        // Removal happens on both sides, after the server-only effects above.
        this.discard(); // 命中方块后删除投射物
    }

    @Override
    protected boolean canHitEntity(Entity pTarget) {
        // Adds an owner check to the superclass filter; getImprovedHitResult relies on this filter
        // for both the standard check and the widened search.
        return super.canHitEntity(pTarget) && pTarget != this.getOwner();
    }

    // 重写碰撞检测，提高远距离和大体型目标的命中率
    @Override
    public void handleHitDetection() {
        // Posting ProjectileImpactEvent lets NeoForge listeners cancel the hit; a MISS or a
        // cancelled event skips onHit entirely for this tick.
        HitResult hitresult = this.getImprovedHitResult();
        if (hitresult.getType() != HitResult.Type.MISS && !NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hitresult)).isCanceled()) {
            this.onHit(hitresult);
        }
    }

    // 改进的命中检测方法
    private HitResult getImprovedHitResult() {
        // 首先进行标准的投射物命中检测
        HitResult standardHit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);

        // 如果标准检测已经命中，则直接返回
        if (standardHit.getType() != HitResult.Type.MISS) {
            // A standard hit, entity or block, is used as is; the widened search runs only when it
            // misses.
            return standardHit;
        }

        // 否则进行增强的检测
        Vec3 start = this.position();
        // The segment covers exactly one tick of motion from the current position, because tick
        // calls this before travel.
        Vec3 end = start.add(this.getDeltaMovement());

        // 基于投射物自身大小的扩展范围
        double expandFactor = Math.max(3.0, this.customWidth * 2.0);

        // 创建扩展的检测盒
        AABB searchBox = new AABB(
                Math.min(start.x, end.x) - expandFactor,
                Math.min(start.y, end.y) - expandFactor,
                Math.min(start.z, end.z) - expandFactor,
                Math.max(start.x, end.x) + expandFactor,
                Math.max(start.y, end.y) + expandFactor,
                Math.max(start.z, end.z) + expandFactor
        );

        // 查找范围内的所有实体
        Entity closestEntity = null;
        Vec3 closestHitPos = null;
        double closestDist = Double.MAX_VALUE;

        // The search box is the segment's bounds padded by max(3.0, 2 * customWidth) on every
        // side: 3.0 for the 0.5 default and 6.0 for a full-scale width of 3.0. canHitEntity
        // already drops the owner, and the loop also skips this projectile.
        for (Entity entity : level().getEntities(this, searchBox, this::canHitEntity)) {
            if (entity == this || entity == this.getOwner()) continue;

            // 检测每个实体
            Vec3 hitPos = checkEntityHit(start, end, entity);
            if (hitPos != null) {
                // Squared distance is enough to compare candidates, so the entity whose hit point
                // is nearest the start wins.
                double dist = start.distanceToSqr(hitPos);
                if (dist < closestDist) {
                    closestDist = dist;
                    closestEntity = entity;
                    closestHitPos = hitPos;
                }
            }
        }

        // Any entity hit found here takes priority over a block hit.
        if (closestEntity != null && closestHitPos != null) {
            return new EntityHitResult(closestEntity, closestHitPos);
        }

        // 如果没有实体被命中，检查方块命中
        BlockHitResult blockHit = level().clip(new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER, // 使用COLLIDER枚举值
                ClipContext.Fluid.NONE, // 使用NONE枚举值忽略液体
                this
        ));

        // The block ray uses collision shapes and ignores fluids; a MISS from it makes
        // handleHitDetection do nothing.
        return blockHit;
    }

    // 专门检测单个实体是否命中
    private Vec3 checkEntityHit(Vec3 start, Vec3 end, Entity entity) {
        // 标准的命中检测
        AABB box = entity.getBoundingBox();
        // The plain segment-box intersection returns the point where the segment enters the box.
        Optional<Vec3> standardClip = box.clip(start, end);

        // 如果标准检测成功，直接返回结果
        if (standardClip.isPresent()) {
            return standardClip.get();
        }

        // 对生物实体进行额外的检测
        if (entity instanceof LivingEntity living) {
            // 尝试获取实体的尺寸属性，处理可能不存在的情况
            try {
                // 获取SCALE属性，不存在时会抛出异常
                double scale = living.getAttributeValue(Attributes.SCALE);

                // 只针对大体型实体进行额外处理
                if (scale > 1.5) {
                    // 估算一个更大的检测盒
                    double expandAmount = scale * 0.5;
                    // Only living entities whose SCALE is above 1.5 get the looser checks; the box
                    // grows by scale * 0.5 on every side, so scale 4 inflates it by 2.0.
                    AABB expandedBox = box.inflate(expandAmount);

                    // 尝试在扩展的盒子上进行检测
                    Optional<Vec3> expandedClip = expandedBox.clip(start, end);
                    if (expandedClip.isPresent()) {
                        return expandedClip.get();
                    }

                    // 进一步尝试射线与实体中心的距离检测
                    Vec3 rayDir = end.subtract(start).normalize();
                    Vec3 entityCenter = box.getCenter();

                    // 计算点到线段的最短距离
                    Vec3 startToCenter = entityCenter.subtract(start);
                    // Projecting the start-to-centre vector onto the unit ray gives how far along
                    // the segment the centre lies; values from -1 to rayLength + 1 are accepted.
                    double projection = startToCenter.dot(rayDir);
                    double rayLength = start.distanceTo(end);

                    // 如果投影在线段范围内且距离很近，认为命中
                    if (projection >= -1 && projection <= rayLength + 1) {
                        // Clamping the projection to [0, rayLength] keeps the candidate point on
                        // the segment itself.
                        Vec3 closestPoint = start.add(rayDir.scale(Math.max(0, Math.min(projection, rayLength))));
                        double distToCenter = closestPoint.distanceTo(entityCenter);
                        // The radius is half the larger horizontal side, so a box 4 wide gives
                        // radius 2, and a closest point within 3.0 of the centre counts as a hit.
                        double entityRadius = Math.max(box.getXsize(), box.getZsize()) / 2.0;

                        // 如果距离小于实体半径的1.5倍，认为命中了实体中心
                        if (distToCenter <= entityRadius * 1.5) {
                            return closestPoint;
                        }
                    }
                }
            } catch (Throwable ignored) {
                // 出现任何异常时视为未命中
            }
        }

        // 没有命中
        return null;
    }

    @Override
    public boolean shouldBeSaved() {
        // Returning false keeps the projectile out of saved chunk data, so it does not survive a
        // reload.
        return false; // 不需要保存到世界
    }

    // 自定义尺寸相关字段
    private float customWidth = 0.5F;
    private float customHeight = 0.5F;
    /**
     * False until setInitialSize, setCustomSize, readSpawnData or readAdditionalSaveData sets it;
     * while false, getDimensions and setPos defer to the superclass, and the hit search pads by
     * 3.0.
     */
    private boolean hasCustomSize = false;

    // 设置初始尺寸（用于公共构造函数）
    private void setInitialSize(float width, float height) {
        // Clamps each dimension to at least 0.1 (0.05 becomes 0.1) and rebuilds the box
        // immediately so the size applies before the first tick.
        this.customWidth = Math.max(0.1f, width);
        this.customHeight = Math.max(0.1f, height);
        this.hasCustomSize = true;

        // 立即更新包围盒
        EntityDimensions dims = EntityDimensions.scalable(customWidth, customHeight);
        this.setBoundingBox(dims.makeBoundingBox(this.position()));
    }

    // 设置自定义大小
    public void setCustomSize(float width, float height) {
        // Same 0.1 minimum and box rebuild as setInitialSize; speedMultiplier and isFullScale are
        // left untouched.
        this.customWidth = Math.max(0.1f, width);
        this.customHeight = Math.max(0.1f, height);
        this.hasCustomSize = true;

        // 更新包围盒
        EntityDimensions newDims = EntityDimensions.scalable(customWidth, customHeight);
        this.setBoundingBox(newDims.makeBoundingBox(this.position()));
    }

    // 重写getDimensions方法，确保包围盒正确
    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Returning the custom size keeps engine code that asks for dimensions consistent with the
        // box set elsewhere in this class.
        if (hasCustomSize) {
            return EntityDimensions.scalable(customWidth, customHeight);
        }
        return super.getDimensions(pose);
    }

    // 重写位置更新方法，确保自定义尺寸在位置变化时保持正确
    @Override
    public void setPos(double x, double y, double z) {
        // Rebuilds the box with the custom size after the superclass has placed the entity, so the
        // box follows every position change.
        super.setPos(x, y, z);
        if (hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // The field order here must match readSpawnData exactly, because the buffer is read
        // positionally.
        buffer.writeFloat(this.getDamage());
        buffer.writeFloat(this.customWidth);
        buffer.writeFloat(this.customHeight);
        buffer.writeBoolean(this.hasCustomSize);
        buffer.writeFloat(this.speedMultiplier);
        buffer.writeBoolean(this.isFullScale);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        // Reads in writeSpawnData's order; width and height are applied only when the size flag is
        // true, otherwise the client keeps its 0.5 defaults.
        this.setDamage(buffer.readFloat());
        float w = buffer.readFloat();
        float h = buffer.readFloat();
        boolean hasSize = buffer.readBoolean();
        this.speedMultiplier = buffer.readFloat();
        this.isFullScale = buffer.readBoolean();

        if (hasSize) {
            // 直接设置尺寸
            this.customWidth = w;
            this.customHeight = h;
            this.hasCustomSize = true;

            // 更新包围盒
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the size is stored, and only when it was customised; speedMultiplier and
        // isFullScale are not written.
        if (this.hasCustomSize) {
            tag.putFloat("CustomWidth", this.customWidth);
            tag.putFloat("CustomHeight", this.customHeight);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Both keys are required. Restoring goes through setInitialSize, so stored values below
        // 0.1 are raised to 0.1 and hasCustomSize becomes true, while speed and scale keep their
        // defaults.
        if (tag.contains("CustomWidth") && tag.contains("CustomHeight")) {
            this.setInitialSize(tag.getFloat("CustomWidth"), tag.getFloat("CustomHeight"));
        }
    }

}
