/*
 * Defines a homing blade projectile that flies without gravity, sizes its hitbox from the owner's
 * transformation state, and damages what it reaches on the server. Each tick enforces a 60-tick
 * lifetime, steers toward a locked target, calls handleHitDetection, records the motion for the
 * renderer, moves, and re-applies the custom hitbox. Damage comes from tick's own scan. Once a
 * target is locked the scan goes by distance, otherwise by box overlap, and when the owner is
 * living the first living entity reached becomes the lock. Barriers end the projectile at once,
 * while the locked target can be struck up to three times at least five ticks apart. Size, speed,
 * owner, target and hit state travel to the client in the spawn payload.
 */
package com.melrovan.ultraman.entity.projectile;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * 奥特之花投射物
 * <p>
 * 特点：
 * - 初速度 2.0，全尺寸状态下更快
 * - 锁定第一个击中的生物并追踪
 * - 自定义Bounding Box（根据变身状态设置尺寸）
 */
public class UltraSparkProjectile extends AbstractUltramanProjectile implements IEntityWithComplexSpawn {

    /**
     * 旋转角度（弧度）
     */
    private float rotationAngle = 0.0f;

    /** 速度倍率（根据变身状态设置） */
    private float speedMultiplier = 1.0f;

    /**
     * 是否处于全尺寸状态（同步用）
     * 客户端通过此字段判断渲染缩放和内层扩张
     */
    private boolean isFullScale = false;

    /** 上一帧的deltaMovement（用于插值渲染） */
    public net.minecraft.world.phys.Vec3 deltaMovementOld = net.minecraft.world.phys.Vec3.ZERO;

    /** 已攻击的实体列表（避免重复攻击） */
    private java.util.List<net.minecraft.world.entity.Entity> victims = new java.util.ArrayList<>();

    /** 生命周期（tick数） */
    private static final int MAX_LIFETIME = 60; // 3秒后消失

    /** 锁定的追踪目标 */
    @Nullable
    private net.minecraft.world.entity.Entity cachedHomingTarget;

    /**
     * 追踪目标 UUID（服务端）
     * 用于在缓存失效时重新获取目标
     */
    @Nullable
    private java.util.UUID homingTargetUUID;

    /** 已击中次数 */
    private int hitCount = 0; // 已击中次数
    /**
     * Checked after each counted living hit. With the 5-tick spacing in damageEntityDirectly, hits
     * at ticks 10, 15 and 20 would end the projectile on the third.
     */
    private static final int MAX_HIT_COUNT = 3; // 最大可击中次数，达到后销毁
    /**
     * Set on the first counted living hit. From then on, the 60-tick lifetime check in tick and
     * block handling in onHitBlock are both skipped.
     */
    private boolean hasHitTarget = false; // 是否已击中目标

    /** 上次攻击的时间（避免重复攻击导致无敌时间问题） */
    private int lastHitTick = -999; // 上次攻击的tick，初始化为很久以前

    /**
     * 构造函数（用于实体注册）
     */
    public UltraSparkProjectile(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // Movement comes only from the stored delta, so a homing or straight path does not sag.
        this.setNoGravity(true);
    }

    /**
     * 构造函数（创建投射物实例）
     */
    public UltraSparkProjectile(Level pLevel, LivingEntity owner) {
        // Goes through the registry constructor so gravity is already off before the
        // owner-dependent setup below.
        this(com.melrovan.ultraman.registry.ModEntities.ULTRA_SPARK_PROJECTILE.get(), pLevel);
        this.setOwner(owner);
        // Barrier hits read this value through getDamage(), while living hits read the config
        // constant again directly.
        this.setDamage(com.melrovan.ultraman.client.DebugConfig.ULTRA_SPARK_DAMAGE);

        // 根据变身状态设置大小和速度
        if (owner instanceof net.minecraft.world.entity.player.Player player) {
            // Non-player owners and untransformed players skip this block. They keep the 1.0 speed
            // multiplier and no custom size, so the hitbox stays at the registered size.
            com.melrovan.ultraman.registry.attachments.UltramanEnergyData data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed()) {
                if (data.isFullScale()) {
                    // 全尺寸状态：长22.5米，宽2米
                    this.setInitialSize(22.5f, 2.0f);
                    // getSpeed then returns 2.0 * 1.4 = 2.8. Because scalable dimensions take a
                    // single horizontal width, the 22.5 by 2 size above becomes a box 22.5 wide
                    // along both X and Z and 2 tall.
                    this.speedMultiplier = 1.4f; // 速度加快40%（相比小人状态）
                    this.isFullScale = true;
                } else {
                    // 小人状态：长3米，宽0.6米
                    this.setInitialSize(3.0f, 0.6f);
                    this.speedMultiplier = 1.0f; // 基础速度
                    this.isFullScale = false;
                }
            }
        }
    }

    /**
     * 每 tick 更新
     */
    @Override
    public void tick() {
        // Calls baseTick rather than super.tick, so the sequence below decides lifetime, steering,
        // movement and damage.
        baseTick();

        // 保存上一帧的deltaMovement（用于插值渲染）
        if (this.tickCount == 1) {
            // Seeds the render interpolation on the first tick so the renderer does not start from
            // Vec3.ZERO.
            this.deltaMovementOld = this.getDeltaMovement();
        }

        // 检查生命周期（击中目标后不检测，由命中逻辑控制消失）
        if (!this.hasHitTarget && this.tickCount > MAX_LIFETIME) {
            // After a counted hit this cap is bypassed. Removal then comes from the third hit, a
            // dead or removed target, or a barrier.
            this.discard();
            return;
        }

        // 客户端生成粒子（已禁用轨迹粒子）
        if (this.level().isClientSide) {
            this.trailParticles();
        }

        // 获取追踪目标（缓存失效时在服务端通过UUID重新获取）
        net.minecraft.world.entity.Entity homingTarget = this.getHomingTarget();

        // 执行追踪逻辑（移动方向追踪目标）
        if (homingTarget != null) {
            // Runs on both sides. A false result means the target is dead or removed, and the
            // projectile is discarded before it moves or damages anything this tick.
            if (!this.doHomingTowards(homingTarget)) {
                // 追踪返回false（目标无效），立即销毁
                this.discard();
                return;
            }
        }

        // 检测命中
        this.handleHitDetection();

        // 保存旧的deltaMovement
        this.deltaMovementOld = this.getDeltaMovement();

        // 移动
        this.travel();

        // 每tick按自定义尺寸重新设置bounding box
        if (hasCustomSize) {
            // Re-applied after travel so the damage scan below uses the custom box at the new
            // position.
            this.setBoundingBox(net.minecraft.world.entity.EntityDimensions.scalable(customWidth, customHeight)
                    .makeBoundingBox(this.position()));
        }

        // 服务端：根据目标类型选择检测方式
        if (!this.level().isClientSide) {
            // A locked target switches the scan from box overlap to a distance test. Once locked,
            // other entities inside the box are never damaged by this scan.
            if (homingTargetUUID != null) {
                // 有追踪目标时，按距离检测（不依赖bounding box）
                net.minecraft.world.entity.Entity target = getHomingTarget();
                if (target instanceof net.minecraft.world.entity.LivingEntity) {
                    // Measured between entity positions rather than hitbox edges. Anything under 5
                    // blocks counts, and the 5-tick spacing in damageEntityDirectly limits how
                    // often this lands.
                    double distance = this.distanceTo(target);
                    // 距离小于5格就算命中（足够大的距离，保证能命中）
                    if (distance < 5.0) {
                        damageEntityDirectly(target);
                    }
                }
            } else {
                // 没有追踪目标时，使用传统的bounding box检测（检测周围所有生物）
                java.util.List<net.minecraft.world.entity.Entity> entitiesInBox =
                        this.level().getEntities(this, this.getBoundingBox());
                // Entities rejected by canHitEntity, including the owner, are skipped. The first
                // living one hurt becomes the lock, so later entities in the same list are ignored
                // unless they have its UUID.
                for (net.minecraft.world.entity.Entity entity : entitiesInBox) {
                    if (this.canHitEntity(entity)) {
                        damageEntityDirectly(entity);
                        if (this.isRemoved()) {
                            // Stops once a barrier hit or the third counted hit has discarded the
                            // projectile.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取追踪目标
     *
     * @return 追踪目标实体，如果不存在则返回null
     */
    @Nullable
    public net.minecraft.world.entity.Entity getHomingTarget() {
        // 如果已有缓存的目标且有效，直接返回
        if (this.cachedHomingTarget != null && !this.cachedHomingTarget.isRemoved()) {
            // Returned as long as it is not removed, even if it is dead; doHomingTowards treats
            // the dead case separately.
            return this.cachedHomingTarget;
        }

        // 服务端：通过UUID重新获取目标
        if (this.homingTargetUUID != null && this.level() instanceof net.minecraft.server.level.ServerLevel) {
            // The UUID lookup returns null for an entity that is not loaded, and that null is
            // cached and returned.
            this.cachedHomingTarget = ((net.minecraft.server.level.ServerLevel) this.level()).getEntity(this.homingTargetUUID);
            return this.cachedHomingTarget;
        }

        // On the client, a removed cached target yields null, so homing simply stops there without
        // discarding.
        return null;
    }

    /**
     * 设置追踪目标
     *
     * @param entity 要追踪的实体
     */
    public void setHomingTarget(net.minecraft.world.entity.LivingEntity entity) {
        // Both fields are set together. The UUID survives cache loss and save/load, and the
        // reference avoids a lookup every tick.
        this.homingTargetUUID = entity.getUUID();
        this.cachedHomingTarget = entity;
    }

    /**
     * 追踪目标（修改移动方向）
     * 让投射物的移动方向平滑转向目标
     *
     * @param entity 追踪目标
     * @return 如果目标无效返回false，否则返回true
     */
    private boolean doHomingTowards(net.minecraft.world.entity.Entity entity) {
        // 检查目标是否仍然有效
        if (entity.isRemoved() || !entity.isAlive()) {
            // Both checks are needed because a dying entity can stay in the level for a while
            // after isAlive turns false.
            return false; // 目标已死亡或消失，返回false通知调用者销毁自己
        }

        net.minecraft.world.phys.Vec3 motion = this.getDeltaMovement();
        // Kept so the turn changes direction only, never speed.
        double speed = motion.length();

        // 计算移动方向
        net.minecraft.world.phys.Vec3 delta = entity.getBoundingBox().getCenter()
                .subtract(this.position())
                .add(entity.getDeltaMovement());

        // 平滑转向目标
        float homingStrength = 0.25f; // 追踪程度
        // delta is the offset to the target's center plus one tick of its motion, not a unit
        // vector, so the blend is weighted by distance. With motion (2,0,0) and delta (0,0,8),
        // lerp 0.25 gives (1.5,0,2), which normalizes and scales to (1.2,0,1.6). A zero speed
        // stays zero after scaling.
        net.minecraft.world.phys.Vec3 newMotion = new net.minecraft.world.phys.Vec3(
                Mth.lerp(homingStrength, motion.x, delta.x),
                Mth.lerp(homingStrength, motion.y, delta.y),
                Mth.lerp(homingStrength, motion.z, delta.z)
        ).normalize().scale(speed);

        this.setDeltaMovement(newMotion);
        return true; // 追踪成功，返回true
    }

    /**
     * 直接伤害实体（不依赖parent的AABB检测）
     */
    private void damageEntityDirectly(net.minecraft.world.entity.Entity target) {
        // May be null or a non-living entity. Barrier hits still go through with a null attacker,
        // but living hits then do nothing at all.
        net.minecraft.world.entity.Entity owner = this.getOwner();

        // 检查是否是结界实体
        if (target instanceof com.melrovan.ultraman.entity.barrier.UltraBarrierEntity) {
            com.melrovan.ultraman.entity.barrier.UltraBarrierEntity barrier =
                    (com.melrovan.ultraman.entity.barrier.UltraBarrierEntity) target;

            // 使用 UltramanDamageSources 创建超级斩飞击伤害
            var damageSources = com.melrovan.ultraman.common.damage.UltramanDamageSources.get(this.level());
            var damageSource = damageSources.ultraSpark(this, owner instanceof net.minecraft.world.entity.LivingEntity ?
                    (net.minecraft.world.entity.LivingEntity) owner : null);
            // Barrier damage uses the synced getDamage() value, with the barrier's own position as
            // the hit point.
            barrier.takeDamage(damageSource, this.getDamage(), target.position());

            // 播放命中音效
            if (!this.level().isClientSide()) {
                // Volume follows the synced isFullScale flag: 3.0 at full size, 1.5 otherwise.
                this.level().playSound(null, getX(), getY(), getZ(),
                        com.melrovan.ultraman.registry.ModSounds.ULTRA_SLASH_TO.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS, isFullScale ? 3.0F : 1.5F, 1.0F);
            }

            // 击中后销毁投射物
            discard();
            // A barrier hit ends the projectile at once without touching hitCount or the lock.
            return;
        }

        // 检查是否是结界LOD实体的Part（子实体）
        if (target instanceof com.melrovan.ultraman.entity.barrier.BarrierPart) {
            com.melrovan.ultraman.entity.barrier.BarrierPart part =
                    (com.melrovan.ultraman.entity.barrier.BarrierPart) target;
            // Parts forward damage to their parent barrier. The instanceof check below also
            // rejects a null parent, and then no barrier damage or discard happens here.
            com.melrovan.ultraman.entity.barrier.UltraBarrierEntity barrier = part.getParent();

            if (barrier instanceof com.melrovan.ultraman.entity.barrier.UltraBarrierEntity) {
                com.melrovan.ultraman.entity.barrier.UltraBarrierEntity ultraBarrier = barrier;

                var damageSources = com.melrovan.ultraman.common.damage.UltramanDamageSources.get(this.level());
                var damageSource = damageSources.ultraSpark(this, owner instanceof net.minecraft.world.entity.LivingEntity ?
                        (net.minecraft.world.entity.LivingEntity) owner : null);
                ultraBarrier.takeDamage(damageSource, this.getDamage(), target.position());

                // 播放命中音效
                if (!this.level().isClientSide()) {
                    this.level().playSound(null, getX(), getY(), getZ(),
                            com.melrovan.ultraman.registry.ModSounds.ULTRA_SLASH_TO.get(),
                            net.minecraft.sounds.SoundSource.PLAYERS, isFullScale ? 3.0F : 1.5F, 1.0F);
                }

                // 击中后销毁投射物
                discard();
                return;
            }
        }

        // 普通生物攻击
        if (target instanceof net.minecraft.world.entity.LivingEntity &&
            owner instanceof net.minecraft.world.entity.LivingEntity) {
            net.minecraft.world.entity.LivingEntity livingTarget = (net.minecraft.world.entity.LivingEntity) target;
            net.minecraft.world.entity.LivingEntity livingOwner = (net.minecraft.world.entity.LivingEntity) owner;

            // 锁定第一次击中的实体
            if (homingTargetUUID == null) {
                // Locks onto the first living entity that reaches this point, which only happens
                // when the owner is living.
                setHomingTarget(livingTarget);
            }

            // 只能击中锁定的实体
            if (homingTargetUUID != null && !target.getUUID().equals(homingTargetUUID)) {
                // From now on any other living entity is ignored, including ones found by the box
                // scan.
                return; // 不是目标实体，不击中
            }

            // 检查是否可以击中（避免无敌帧问题）
            // tick间隔小于5tick（0.25秒）就不再击中
            if (tickCount - lastHitTick < 5) {
                // 距离上次击中不足5tick，跳过击中
                return;
            }

            // 记录击中
            hitCount++;
            // The counters change before hurt is called, so a hit the target refuses still counts
            // toward the three and restarts the 5-tick spacing. lastHitTick starting at -999
            // always lets the first hit through.
            hasHitTarget = true;
            lastHitTick = tickCount;

            // 确保无敌帧被重置
            livingTarget.invulnerableTime = 0;
            // Clearing the invulnerability timers lets hurt land again 5 ticks later, which falls
            // inside the target's normal post-damage invulnerability.
            livingTarget.hurtTime = 0;

            // 播放击中斩击音效（服务端广播给所有玩家）
            if (!this.level().isClientSide) {
                this.level().playSound(null, livingTarget.getX(), livingTarget.getY(), livingTarget.getZ(),
                        com.melrovan.ultraman.registry.ModSounds.SLUGGER_DO.get(),
                        net.minecraft.sounds.SoundSource.PLAYERS, isFullScale ? 3.0F : 1.5F, 1.2F);
            }

            // Uses the config constant, not getDamage(), so the damage synced in spawn data does
            // not change living-target damage.
            float totalDamage = com.melrovan.ultraman.client.DebugConfig.ULTRA_SPARK_DAMAGE;

            var damageSources = com.melrovan.ultraman.common.damage.UltramanDamageSources.get(this.level());
            var damageSource = damageSources.ultraSpark(this, livingOwner);

            // Knockback, effects, splash and the slice only apply when hurt reports that damage
            // was dealt.
            if (target.hurt(damageSource, totalDamage)) {
                // 击退
                net.minecraft.world.phys.Vec3 knockback = this.getDeltaMovement().normalize().scale(0.5);
                // Adds 0.5 blocks per tick along the projectile's current heading on top of the
                // target's existing motion.
                target.setDeltaMovement(target.getDeltaMovement().add(knockback));

                // 添加缓慢 debuff
                livingTarget.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 30, 1,
                    false, false, true));

                // 添加虚弱效果
                livingTarget.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.WEAKNESS, 30, 1,
                    false, false, true));

                // 轻小型爆炸效果：对目标周围生物造成额外伤害
                performMiniExplosion(livingTarget);

                // 播放暴击音效
                this.playSound(net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_CRIT, 1.0F, 1.2F);

                // 只有在目标死亡时才触发水平切割效果
                if (livingTarget.isDeadOrDying()) {
                    // Checked right after the hit, so only the killing blow spawns the slice
                    // effect.
                    com.melrovan.ultraman.util.SliceEffectHelper.trySpawnSliceHorizontal(this, livingTarget);
                }
            }

            // 击中到达上限后销毁自己
            if (hitCount >= MAX_HIT_COUNT) {
                // The third counted hit ends the projectile whether or not the target took damage.
                super.discard();
            }
        }
    }

    /**
     * 获取旋转角度（用于渲染）
     *
     * @return 旋转角度（弧度）
     */
    public float getRotationAngle() {
        return rotationAngle;
    }

    // ==================== 重写父类抽象方法 ====================

    /**
     * 轨迹粒子效果（已禁用）
     * 不再使用原版粒子系统
     */
    @Override
    public void trailParticles() {
        // 已禁用轨迹粒子效果
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        // 无击中粒子效果
    }

    /**
     * 初速度 2.0，乘以速度倍率
     * 根据变身状态调整：全尺寸状态速度更快
     */
    @Override
    public float getSpeed() {
        // Gives 2.0 for small or untransformed owners and 2.8 at full size. The multiplier is
        // restored on the client from spawn data.
        return 2.0f * this.speedMultiplier;
    }

    /**
     * 击中音效
     */
    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        return Optional.of(net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.wrapAsHolder(
                com.melrovan.ultraman.registry.ModSounds.ULTRA_SLASH_TO.get()));
    }

    /**
     * 轻小型爆炸效果
     * 对目标周围的生物造成额外伤害
     */
    private void performMiniExplosion(net.minecraft.world.entity.LivingEntity target) {
        // Uses the target's level and returns early on the client.
        net.minecraft.world.level.Level level = target.level();
        if (level.isClientSide) return;

        // 爆炸参数
        net.minecraft.world.phys.Vec3 targetPos = target.position();
        double explosionRadius = 2.0; // 爆炸半径2格

        // 查找范围内的所有生物
        java.util.List<net.minecraft.world.entity.LivingEntity> nearbyEntities = level.getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class,
                target.getBoundingBox().inflate(explosionRadius),
                entity -> entity != target && entity != this.getOwner() // 排除主目标和施放者
        );

        // 对范围内的生物造成伤害和击退
        for (net.minecraft.world.entity.LivingEntity entity : nearbyEntities) {
            // The query box is a square around the target's box, so this check trims its corners
            // using feet-to-feet distance.
            double distance = entity.position().distanceTo(targetPos);
            // Damage falls linearly from 10 at the target's position to 0 at 2 blocks. At 0.5
            // blocks it is 10 * (1 - 0.25) = 7.5.
            if (distance <= explosionRadius) {
                // 伤害随距离衰减
                float splashDamage = (float)(10.0 * (1.0 - distance / explosionRadius));

                // 获取施放者
                net.minecraft.world.entity.Entity owner = this.getOwner();
                // Each splash hit is explosion damage from this projectile, credited to the owner,
                // which may be null.
                net.minecraft.world.damagesource.DamageSource damagesource =
                        this.damageSources().explosion(this, owner);

                // 造成伤害
                entity.hurt(damagesource, splashDamage);

                // 击退效果
                double dx = targetPos.x - entity.getX();
                double dz = targetPos.z - entity.getZ();
                // dx and dz point from the entity toward the target. LivingEntity.knockback pushes
                // against the given direction, so entities are thrown away from the target with
                // strength 0.2.
                entity.knockback(0.2, dx, dz);
            }
        }
    }

    // ==================== 重写碰撞检测 ====================

    /**
     * 重写命中处理
     * 我们完全接管命中逻辑，不调用super.onHit
     */
    @Override
    protected void onHit(HitResult hitresult) {
        // 只处理方块命中
        if (hitresult.getType() == HitResult.Type.BLOCK) {
            // 如果是方块命中，检查是否已击中实体
            this.onHitBlock((BlockHitResult) hitresult);
        }
        // 实体命中由damageEntityDirectly处理
    }

    /**
     * 方块命中处理
     * 播放超级斩飞击命中音效，然后销毁投射物
     */
    @Override
    protected void onHitBlock(net.minecraft.world.phys.BlockHitResult hit) {
        // 如果已经击中实体，不再处理方块命中
        if (hasHitTarget) {
            // Once a living target has been hit, blocks no longer end the projectile.
            return;
        }

        // 调用父类的方块命中逻辑
        super.onHitBlock(hit);

        // 播放击中方块的命中音效（服务端广播给所有玩家）
        if (!this.level().isClientSide) {
            this.level().playSound(null, getX(), getY(), getZ(),
                    com.melrovan.ultraman.registry.ModSounds.ULTRA_SLASH_TO.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, isFullScale ? 3.0F : 1.5F, 1.0F);
        }

        // 直接销毁投射物
        super.discard();
    }

    /**
     * 实体命中处理
     * 留空，完全由自定义追踪系统处理命中逻辑
     */
    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        // 不调用父类，完全由自定义追踪系统处理命中逻辑
    }

    /**
     * 重写实体命中检查
     * 不排除结界，允许追踪系统精确检测
     */
    @Override
    protected boolean canHitEntity(net.minecraft.world.entity.Entity pTarget) {
        // 调用父类检查
        if (!super.canHitEntity(pTarget)) {
            return false;
        }

        // 排除施放者
        if (pTarget == this.getOwner()) {
            // Excludes the owner regardless of what the parent check decided.
            return false;
        }

        return true;
    }

    // ==================== 重写其他方法 ====================

    /**
     * 不保存到存档（投射物生命周期很短）
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    // ==================== 自定义Bounding Box ====================

    /** 自定义的宽度和高度 */
    private float customWidth = 0.6f;
    /**
     * Defaults to 0.6 by 0.2 until setInitialSize, setCustomSize or spawn data sets hasCustomSize.
     */
    private float customHeight = 0.2f;
    private boolean hasCustomSize = false;

    /**
     * 设置初始尺寸
     */
    private void setInitialSize(float width, float height) {
        // Clamped to at least 0.1 so zero or negative sizes still give a non-empty box. The box is
        // centered at the current position, which is still the origin when called from the
        // constructor.
        this.customWidth = Math.max(0.1f, width);
        this.customHeight = Math.max(0.1f, height);
        this.hasCustomSize = true;
        net.minecraft.world.entity.EntityDimensions dims = net.minecraft.world.entity.EntityDimensions.scalable(customWidth, customHeight);
        this.setBoundingBox(dims.makeBoundingBox(this.position()));
    }

    /**
     * 设置自定义尺寸
     * 修改投射物的碰撞箱大小
     */
    public void setCustomSize(float width, float height) {
        // 确保宽度和高度不为0
        this.customWidth = Math.max(0.1f, width);
        this.customHeight = Math.max(0.1f, height);
        // Same steps as setInitialSize, but public for callers outside this class.
        this.hasCustomSize = true;

        // 重新设置 bounding box
        net.minecraft.world.entity.EntityDimensions newDims = net.minecraft.world.entity.EntityDimensions.scalable(customWidth, customHeight);
        this.setBoundingBox(newDims.makeBoundingBox(this.position()));
    }

    /**
     * 重写 getDimensions 方法
     * 返回自定义的实体尺寸
     */
    @Override
    public net.minecraft.world.entity.EntityDimensions getDimensions(net.minecraft.world.entity.Pose pose) {
        // Used when dimensions are recomputed, so the custom size replaces the registered one.
        if (this.hasCustomSize) {
            // 返回自定义的尺寸
            return net.minecraft.world.entity.EntityDimensions.scalable(customWidth, customHeight);
        }
        // 如果没有自定义尺寸，使用父类的方法
        return super.getDimensions(pose);
    }

    /**
     * 每次位置更新时重新计算bounding box
     */
    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);

        // 如果设置了自定义尺寸，重新应用
        if (this.hasCustomSize) {
            // Re-applied after every setPos so the custom box follows each move instead of being
            // replaced by the stored dimensions.
            this.setBoundingBox(net.minecraft.world.entity.EntityDimensions.scalable(customWidth, customHeight)
                    .makeBoundingBox(this.position()));
        }
    }

    // ==================== 数据保存和网络同步 ====================

    /**
     * 保存附加数据（服务器端保存到存档）
     */
    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);

        // 保存追踪目标UUID
        if (this.homingTargetUUID != null) {
            // Written only when set. putUUID stores an int array, which is what the read side
            // tests for with TAG_INT_ARRAY.
            tag.putUUID("homingTarget", this.homingTargetUUID);
        }

        // 保存击中计数
        tag.putInt("hitCount", this.hitCount);
        tag.putBoolean("hasHitTarget", this.hasHitTarget);
        // Size is written only when custom, and the reader needs both keys before it restores it.
        if (this.hasCustomSize) {
            tag.putFloat("CustomWidth", this.customWidth);
            tag.putFloat("CustomHeight", this.customHeight);
        }
    }

    /**
     * 读取附加数据（从存档加载）
     */
    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);

        // 读取追踪目标UUID
        if (tag.contains("homingTarget", net.minecraft.nbt.Tag.TAG_INT_ARRAY)) {
            this.homingTargetUUID = tag.getUUID("homingTarget");
        }

        // 读取击中计数
        this.hitCount = tag.getInt("hitCount");
        this.hasHitTarget = tag.getBoolean("hasHitTarget");
        if (tag.contains("CustomWidth") && tag.contains("CustomHeight")) {
            // Goes through setInitialSize, so stored values are clamped again.
            this.setInitialSize(tag.getFloat("CustomWidth"), tag.getFloat("CustomHeight"));
        }
    }

    /**
     * 写入生成数据（发送到客户端）
     */
    @Override
    public void writeSpawnData(net.minecraft.network.RegistryFriendlyByteBuf buffer) {
        // Field order must match readSpawnData exactly: damage, width, height, size flag, speed
        // multiplier, full-scale flag, owner ID, target ID, hit count, hit flag.
        buffer.writeFloat(this.getDamage());

        // 写入自定义尺寸
        buffer.writeFloat(this.customWidth);
        buffer.writeFloat(this.customHeight);
        buffer.writeBoolean(this.hasCustomSize);

        // 写入速度倍率（根据变身状态）
        buffer.writeFloat(this.speedMultiplier);

        // 写入全尺寸状态
        buffer.writeBoolean(this.isFullScale);

        // 写入发射者ID
        net.minecraft.world.entity.Entity owner = this.getOwner();
        // Sends entity network IDs rather than UUIDs, writing 0 when absent.
        buffer.writeInt(owner == null ? 0 : owner.getId());

        // 写入追踪目标ID
        net.minecraft.world.entity.Entity homingTarget = this.getHomingTarget();
        // On the server this may fall back to a UUID lookup.
        buffer.writeInt(homingTarget == null ? 0 : homingTarget.getId());

        // 写入击中计数
        buffer.writeInt(this.hitCount);
        buffer.writeBoolean(this.hasHitTarget);
    }

    /**
     * 读取生成数据（客户端接收）
     */
    @Override
    public void readSpawnData(net.minecraft.network.RegistryFriendlyByteBuf buffer) {
        // Restores the damage value that barrier hits use on this side.
        this.setDamage(buffer.readFloat());

        // 读取自定义尺寸
        float width = buffer.readFloat();
        float height = buffer.readFloat();
        boolean hasSize = buffer.readBoolean();

        // 读取速度倍率
        this.speedMultiplier = buffer.readFloat();

        // 读取全尺寸状态
        this.isFullScale = buffer.readBoolean();

        // Width and height are read even when hasSize is false so the buffer stays aligned with
        // the writer.
        if (hasSize) {
            this.customWidth = width;
            this.customHeight = height;
            this.hasCustomSize = true;
            // 重新设置 bounding box
            this.setBoundingBox(net.minecraft.world.entity.EntityDimensions.scalable(customWidth, customHeight)
                    .makeBoundingBox(this.position()));
        }

        // 读取发射者ID
        int ownerId = buffer.readInt();
        // The owner is only set if the client already knows that ID. Otherwise the renderer finds
        // no player owner and skips the small-form scaling.
        net.minecraft.world.entity.Entity owner = this.level().getEntity(ownerId);
        if (owner != null) {
            this.setOwner(owner);
        }

        // 读取追踪目标ID
        int homingTargetId = buffer.readInt();
        net.minecraft.world.entity.Entity homingTarget = this.level().getEntity(homingTargetId);
        if (homingTarget != null) {
            this.cachedHomingTarget = homingTarget;
            // Setting both lets client-side getHomingTarget return the target, so tick also steers
            // toward it on the client.
            this.homingTargetUUID = homingTarget.getUUID();
        }

        // 读取击中计数
        this.hitCount = buffer.readInt();
        this.hasHitTarget = buffer.readBoolean();
    }

}
