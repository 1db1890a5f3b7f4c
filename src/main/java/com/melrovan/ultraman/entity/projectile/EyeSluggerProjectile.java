/*
 * A thrown blade entity that flies straight from a player owner, damages what its move ray hits,
 * then homes back and puts a slugger item back into the owner's inventory. Each tick checks the
 * owner, runs hit detection, moves by hand, spins, plays a periodic fly sound and finally runs
 * handleReturnLogic, which sets the velocity used on the next tick. The returning phase lives in
 * synced entity data, while size, speed multiplier and full-scale mode reach clients once through
 * the spawn buffer. While the owner's telekinetic mode is active, the blade is re-aimed every tick
 * at the block the player looks at, and releasing the mode sends it back.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.entity.barrier.BarrierPart;
import com.melrovan.ultraman.entity.barrier.UltraBarrierEntity;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.SliceEffectHelper;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public class EyeSluggerProjectile extends AbstractUltramanProjectile implements IEntityWithComplexSpawn {
    /**
     * Kept in synced entity data so the client-side hit predicate and onHitEntity see the same
     * phase as the server.
     */
    private static final EntityDataAccessor<Boolean> IS_RETURNING = SynchedEntityData.defineId(EyeSluggerProjectile.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set once a returning blade comes within 5 blocks of its owner; nothing in this class clears
     * it again.
     */
    private static final EntityDataAccessor<Boolean> IS_RETURNING_TO_PLAYER = SynchedEntityData.defineId(EyeSluggerProjectile.class, EntityDataSerializers.BOOLEAN);

    // 动画相关
    private float rotationAngle = 0.0F;

    // 变身模式相关
    private float speedMultiplier = 1.0F;  // 速度倍率（全巨化 1.3，战斗形态 1.0）
    /**
     * True when the owner was transformed at full scale at launch; it selects the louder volume
     * for every sound this class plays.
     */
    private boolean isFullScale = false;   // 是否为全巨化模式

    // 目标位置
    private Vec3 targetLocation = null;
    /**
     * Filled in only for Player owners and round-tripped through NBT; the live owner is always
     * looked up with getOwner().
     */
    private UUID ownerUUID = null;  // 保存发射者UUID

    // 返回逻辑
    private boolean hasReachedTarget = false;  // 是否到达目标
    /**
     * Counts up each tick once hasReachedTarget is set. Impact paths preset it to RETURN_DELAY, so
     * the next handleReturnLogic call makes it 11, which is at least 10, and the return takes
     * effect at once.
     */
    private int ticksSinceReachTarget = 0;     // 到达目标后的tick数
    /**
     * At 20 ticks per second, 10 ticks is half a second.
     */
    private static final int RETURN_DELAY = 10; // 到达目标后立即返回（0.5秒）
    /**
     * Counts ticks spent homing; telekinetic control resets it to 0.
     */
    private int returningTicks = 0;             // 返回后的tick数
    private static final int MAX_RETURNING_TICKS = 200; // 最大返回tick数

    // 最大飞行距离 (80米)
    private static final double MAX_FLIGHT_DISTANCE = 80.0;
    /**
     * The owner's position at launch, used as the origin of the 80-block limit. It stays null for
     * entities built with the registry constructor, and that turns the limit off.
     */
    private Vec3 startPosition = null; // 发射起始位置

    // 瞬移键追踪（用于一次性瞬移控制）
    private boolean wasInTelekineticMode = false;

    // 飞行音效计时
    private int soundTicks = 0;
    /**
     * 60 ticks between fly sounds is 3 seconds at 20 ticks per second.
     */
    private static final int SOUND_INTERVAL = 60; // 60 tick 播放一次（3秒）

    // 保存上一帧的速度
    public Vec3 deltaMovementOld = Vec3.ZERO;

    /**
     * Registry constructor used on both sides. Gravity is off because velocity is set directly by
     * the launcher and by handleReturnLogic.
     */
    public EyeSluggerProjectile(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.setNoGravity(true);
    }

    /**
     * Launch constructor. Damage starts from DebugConfig and is scaled by 1.25 when the owner's
     * ultraman type contains "seven_x", so 20 becomes 25. A transformed full-scale owner gets a
     * 3x3 box and speed 1.8*1.3 = 2.34. Transformed but not full scale gives a 0.4 box and 1.8. An
     * untransformed owner keeps the default dimensions and multiplier 1.0.
     */
    public EyeSluggerProjectile(Level pLevel, LivingEntity owner) {
        this(ModEntities.EYE_SLUGGER_PROJECTILE.get(), pLevel);
        this.setOwner(owner);
        float baseDamage = DebugConfig.EYE_SLUGGER_DAMAGE;
        if (owner instanceof Player p) {
            UltramanEnergyData data = UltramanEnergyData.getData(p);
            if (data != null && data.getUltramanType() != null && data.getUltramanType().contains("seven_x")) {
                baseDamage *= 1.25f;
            }
        }
        this.setDamage(baseDamage);

        // 记录发射起始位置（用于距离限制）
        this.startPosition = owner.position();

        // 保存发射者UUID
        if (owner instanceof Player player) {
            this.ownerUUID = player.getUUID();
        }

        // 检查是否为变身后发射的，设置大小和速度
        if (owner instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed()) {
                if (data.isFullScale()) {
                    this.setInitialSize(3.0f, 3.0f);
                    this.speedMultiplier = 1.3f;
                    this.isFullScale = true;
                } else {
                    this.setInitialSize(0.4f, 0.4f);
                    this.speedMultiplier = 1.0f;
                    this.isFullScale = false;
                }
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(IS_RETURNING, false);
        builder.define(IS_RETURNING_TO_PLAYER, false);
    }

    /**
     * Stored and saved; in telekinetic mode handleReturnLogic overwrites it each tick with the
     * ray-cast point.
     */
    public void setTargetLocation(Vec3 target) {
        this.targetLocation = target;
    }

    public boolean isReturning() {
        return this.entityData.get(IS_RETURNING);
    }

    private void setReturning(boolean returning) {
        this.entityData.set(IS_RETURNING, returning);
    }

    /**
     * 强制开始返回（用于瞬移键）
     */
    public void forceReturn() {
        // Does nothing if the blade is already returning. Presetting the counter makes the return
        // start on the next tick. Clearing wasInTelekineticMode keeps the "mode just released"
        // branch from firing again.
        if (!isReturning()) {
            hasReachedTarget = true;
            ticksSinceReachTarget = RETURN_DELAY;
            setReturning(true);
            wasInTelekineticMode = false;
        }
    }

    /**
     * 处理碰撞障碍物（UltraBarrierEntity 或 BarrierPart）
     * 触发反弹效果和开始返回状态
     */
    private void handleBarrierCollision(Entity barrier) {
        // 重置瞬移状态
        wasInTelekineticMode = false;

        // 如果还没开始返回，开始返回
        if (!isReturning()) {
            // Same switch to returning as forceReturn. onHitEntity returns right after this call,
            // so a barrier takes no damage or knockback.
            hasReachedTarget = true;
            ticksSinceReachTarget = RETURN_DELAY;
            setReturning(true);
        }

        // 播放撞击音效
        if (!this.level().isClientSide) {
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModSounds.SLUGGER_DO.get(), SoundSource.PLAYERS,
                    isFullScale ? 1.2f : 0.8f, 1.2f);
        }

        // 计算反弹方向（简单的反向）
        Vec3 currentVelocity = this.getDeltaMovement();
        // 反向并减速
        Vec3 reflectedVelocity = currentVelocity.scale(-0.5);
        // Halves and reverses the velocity, so (1.8, 0, 0) becomes (-0.9, 0, 0). Because tick
        // moves the blade before handleReturnLogic runs, this bounce is used for exactly one
        // position step before homing velocity replaces it.
        this.setDeltaMovement(reflectedVelocity);

        // 创建反弹粒子效果
        if (this.level().isClientSide) {
            // Hit detection runs on both sides, so this client branch spawns 10 sparks, each
            // within ±0.15 of the blade on every axis.
            for (int i = 0; i < 10; i++) {
                double offsetX = (this.random.nextDouble() - 0.5) * 0.3;
                double offsetY = (this.random.nextDouble() - 0.5) * 0.3;
                double offsetZ = (this.random.nextDouble() - 0.5) * 0.3;
                this.level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                        this.getX() + offsetX, this.getY() + offsetY, this.getZ() + offsetZ,
                        0, 0, 0);
            }
        }
    }

    public boolean isReturningToPlayer() {
        return this.entityData.get(IS_RETURNING_TO_PLAYER);
    }

    private void setReturningToPlayer(boolean returningToPlayer) {
        this.entityData.set(IS_RETURNING_TO_PLAYER, returningToPlayer);
    }

    @Override
    public void tick() {
        Entity entity = this.getOwner();
        // Server side only: the blade is removed when its owner is missing, removed or in another
        // level. The telekinetic exemption needs a Player owner, so a null owner always leads to
        // removal.
        if (!this.level().isClientSide && (entity == null || entity.isRemoved() || !entity.level().equals(this.level())) && !isTelekineticMode()) {
            this.discard();
            return;
        }

        // 更新 deltaMovementOld
        if (this.tickCount == 1) {
            // Takes the launch velocity on the first tick; after that it is refreshed after every
            // position step.
            this.deltaMovementOld = this.getDeltaMovement();
        }

        // After 6000 ticks (five minutes) under telekinetic control, the blade is flagged as
        // returning and then skips all movement and hit checks while the mode stays on. Once the
        // mode ends, normal homing resumes.
        if (isTelekineticMode() && tickCount > 6000) {
            if (!hasReachedTarget && !isReturning()) {
                hasReachedTarget = true;
                ticksSinceReachTarget = RETURN_DELAY;
                setReturning(true);
            }
            return;
        }

        if (this.level().isClientSide) {
            this.trailParticles();
        }

        // 碰撞检测逻辑
        Predicate<Entity> canHitPredicate = target -> {
            boolean isOwnOwner = target == this.getOwner();
            boolean isAlive = target.isAlive();
            boolean isPickable = target.isPickable();
            boolean isSpectator = target.isSpectator();

            // The owner can be hit only while returning and within 3 blocks. That lets recovery
            // run through onHitEntity without the launch striking the thrower.
            if (isOwnOwner) {
                // 如果是主人，只在返回状态下允许命中（用于回收）
                if (this.isReturning() && target instanceof Player) {
                    double distance = this.position().distanceTo(target.position());
                    return distance < 3.0;
                }
                return false;
            }

            return isAlive && isPickable && !isSpectator;
        };

        // Casts along the current delta movement from the current position. The hit is handled
        // before the position step, so the blade still moves by the motion as it stands after
        // onHit.
        HitResult hitresult = ProjectileUtil.getHitResultOnMoveVector(this, canHitPredicate);

        if (hitresult.getType() != HitResult.Type.MISS) {
            // Listeners can cancel the ProjectileImpactEvent, and a cancelled impact skips onHit
            // entirely.
            if (!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hitresult)).isCanceled()) {
                this.onHit(hitresult);
            }
        }

        // 更新位置
        Vec3 motion = this.getDeltaMovement();
        // Moves by setting the position directly instead of calling move(), so blocks never stop
        // the blade; they are seen only through the hit ray.
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);

        // 保存当前速度
        this.deltaMovementOld = this.getDeltaMovement();

        // 动画
        this.rotationAngle += 80.0F;
        // Spins 80 degrees per tick, about 4.5 ticks per turn, and wraps back, so 320 + 80 = 400
        // becomes 40.
        if (this.rotationAngle >= 360.0F) {
            this.rotationAngle -= 360.0F;
        }

        // 播放飞行音效（每 SOUND_INTERVAL tick 播放一次）
        this.soundTicks++;
        if (this.soundTicks >= SOUND_INTERVAL) {
            playFlyingSound();
            this.soundTicks = 0;
        }

        // 返回逻辑
        handleReturnLogic();

        // 更新边界框大小
        if (this.hasCustomSize) {
            // Rebuilds the box at the new position when a custom size is set, so the next tick's
            // ray and collisions use the scaled size.
            this.setBoundingBox(EntityDimensions.scalable(this.customWidth, this.customHeight).makeBoundingBox(this.position()));
        }
    }

    /**
     * Steps run in a fixed order: distance limit, return delay, homing, then telekinesis. Because
     * telekinesis comes last, its velocity wins over homing velocity within the same tick.
     */
    private void handleReturnLogic() {
        Entity owner = this.getOwner();

        // 最大飞行距离检查（瞬移模式除外）
        if (!isTelekineticMode() && startPosition != null) {
            // Straight-line distance from the launch point. At 1.8 blocks per tick, 45 ticks
            // covers 81 blocks, which passes the 80-block limit.
            double flightDistance = this.position().distanceTo(startPosition);
            if (flightDistance > MAX_FLIGHT_DISTANCE) {
                if (!hasReachedTarget) {
                    hasReachedTarget = true;
                    setReturning(true);
                }
            }
        }

        // 到达目标后立即返回（不再悬停）
        if (hasReachedTarget) {
            // Keeps rising for as long as the flag stays set, so once it passes RETURN_DELAY every
            // later tick re-asserts returning.
            ticksSinceReachTarget++;
            if (ticksSinceReachTarget >= RETURN_DELAY) {
                setReturning(true);
            }
        }

        // 返回逻辑
        if (isReturning() && owner != null) {
            returningTicks++;

            // Aims at half the owner's eye height above the feet, 0.81 for an eye height of 1.62.
            Vec3 ownerPos = owner.position().add(0, owner.getEyeHeight() * 0.5, 0);
            Vec3 currentPos = this.position();
            Vec3 direction = ownerPos.subtract(currentPos);
            double distance = direction.length();

            if (distance < 5.0 && !isReturningToPlayer()) {
                setReturningToPlayer(true);
            }

            // Within 2 blocks the blade hands itself back. Returning here also keeps the
            // zero-length direction below from ever being normalized.
            if (distance < 2.0) {
                returnToPlayer();
                return;
            }

            // Homing runs at 1.2 times the flight speed: 2.16 blocks per tick normally, 2.808 at
            // full scale. The direction is re-aimed every tick as the owner moves.
            Vec3 velocity = direction.normalize().scale(getSpeed() * 1.2);
            this.setDeltaMovement(velocity);
        }

        if (owner instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isTelekineticActive()) {
                wasInTelekineticMode = true;

                // Taking control cancels any return in progress and resets its counters, so a
                // later release starts the return from scratch.
                if (isReturning()) {
                    setReturning(false);
                    hasReachedTarget = false;
                    ticksSinceReachTarget = 0;
                    returningTicks = 0;
                }

                Vec3 lookVec = player.getLookAngle();
                int maxRange = data.getTelekineticMaxRange();
                // The aim point is the spot along the look direction just short of the first solid
                // block, or maxRange blocks out if none is found.
                Vec3 adjustedTarget = raycastForSolidBlock(player, lookVec, maxRange);
                targetLocation = adjustedTarget;

                Vec3 toTarget = adjustedTarget.subtract(this.position());
                // Within 0.1 blocks of the aim point (squared length 0.01) the velocity is left as
                // it was, rather than normalizing a near-zero vector.
                if (toTarget.lengthSqr() > 0.01) {
                    Vec3 velocity = toTarget.normalize().scale(getSpeed());
                    this.setDeltaMovement(velocity);
                }
            } else if (wasInTelekineticMode && !isReturning() && !hasReachedTarget) {
                hasReachedTarget = true;
                ticksSinceReachTarget = RETURN_DELAY;
                setReturning(true);
            }
        }
    }

    /**
     * Only the server gives back an item; on the client the blade is just discarded. The Max item
     * is chosen when the owner's type contains "ultraman_max".
     */
    private void returnToPlayer() {
        Entity owner = this.getOwner();
        if (owner instanceof Player player && !this.level().isClientSide) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            boolean isMax = ultramanType != null && ultramanType.contains("ultraman_max");

            Item sluggerItem = isMax
                    ? ModItems.MAX_EYE_SLUGGER.get()
                    : ModItems.EYE_SLUGGER.get();

            // Scans every slot of the player's inventory for either slugger item. If one is
            // already there, no new copy is added and the blade is simply removed.
            boolean hasSlugger = false;
            Inventory inventory = player.getInventory();
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                if (inventory.getItem(i).is(ModItems.EYE_SLUGGER.get()) || inventory.getItem(i).is(ModItems.MAX_EYE_SLUGGER.get())) {
                    hasSlugger = true;
                    break;
                }
            }

            if (!hasSlugger) {
                // An exclusive weapon never exists as an item entity (UltramanInventoryLockHandler),
                // so with a full inventory the blade stops at the owner and is recovered once a
                // slot is free.
                if (!player.getInventory().add(new ItemStack(sluggerItem))) {
                    // With a full inventory the blade is stopped but not discarded. The next tick
                    // it is still within 2 blocks, so handleReturnLogic calls this method again
                    // and retries until a slot frees up.
                    this.setDeltaMovement(Vec3.ZERO);
                    return;
                }
                this.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        ModSounds.SLUGGER_DO.get(), SoundSource.PLAYERS,
                        isFullScale ? 1.2f : 0.8f, 1.3f);
            }
        }
        // Reached on both sides once the item is restored or found already present, ending the
        // entity.
        this.discard();
    }

    /**
     * Server only, with volume 2.0 at full scale and 1.0 otherwise.
     */
    private void playFlyingSound() {
        if (!this.level().isClientSide) {
            // 播放飞行音效，根据形态调整音量
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModSounds.SLUGGER_FLY.get(), SoundSource.PLAYERS,
                    isFullScale ? 2.0f : 1.0f, 1.0f);
        }
    }

    /**
     * Advanced locally on each side every tick and never synced, so client and server values can
     * differ.
     */
    public float getRotationAngle() {
        return this.rotationAngle;
    }

    /**
     * False for a null or non-player owner, so such blades never get the telekinetic exemptions.
     */
    private boolean isTelekineticMode() {
        Entity owner = this.getOwner();
        if (owner instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            return data.isTelekineticActive();
        }
        return false;
    }

    /**
     * Steps 0.5 blocks at a time from 1 block out to maxRange. At the first non-air,
     * non-replaceable block that blocks motion, it backs off one block, with a minimum of 1. For
     * example, maxRange 20 and a wall at step 7.5 give 6.5. If maxRange is below 1 the loop never
     * runs and maxRange itself is used.
     */
    private Vec3 raycastForSolidBlock(Player player, Vec3 lookVec, int maxRange) {
        Vec3 eyePos = player.getEyePosition();
        Level level = player.level();
        double actualDistance = maxRange;
        for (double i = 1.0; i <= maxRange; i += 0.5) {
            Vec3 checkPos = eyePos.add(lookVec.scale(i));
            BlockPos blockPos = new BlockPos(
                    (int) Math.floor(checkPos.x),
                    (int) Math.floor(checkPos.y),
                    (int) Math.floor(checkPos.z)
            );
            BlockState blockState = level.getBlockState(blockPos);
            if (!blockState.isAir() && !blockState.canBeReplaced() && blockState.blocksMotion()) {
                actualDistance = Math.max(1.0, i - 1.0);
                break;
            }
        }
        return eyePos.add(lookVec.scale(actualDistance));
    }

    /**
     * Left empty, so the client-side trail call in tick produces nothing.
     */
    @Override
    public void trailParticles() {
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        // Server side: sends 5 crit particles spread 0.2 on each axis to nearby clients.
        if (!this.level().isClientSide) {
            ServerLevel server = (ServerLevel) this.level();
            server.sendParticles(ParticleTypes.CRIT, x, y, z, 5, 0.2, 0.2, 0.2, 0.1);
        }
    }

    @Override
    public float getSpeed() {
        // 1.8 blocks per tick, or 2.34 with the full-scale multiplier of 1.3.
        return 1.8F * this.speedMultiplier;
    }

    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        // Wraps the registered sound event in a direct holder for the base class.
        return Optional.of(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModSounds.SLUGGER_DO.get()));
    }

    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        super.onHitEntity(entityHitResult);
        Entity target = entityHitResult.getEntity();
        Entity owner = this.getOwner();

        // 检查是否命中了屏障实体
        if (target instanceof UltraBarrierEntity || target instanceof BarrierPart) {
            // 屏障免疫击退，触发反弹效果
            handleBarrierCollision(target);
            return;
        }

        // 处理打到主人的情况（回收）- 在 owner instanceof LivingEntity 检查之前
        if (target == owner && target instanceof Player) {
            if (this.isReturning()) {
                returnToPlayer();
            }
            return;
        }

        if (!this.level().isClientSide && target instanceof LivingEntity livingTarget && owner instanceof LivingEntity livingOwner) {
            DamageSource damageSource;
            // Another player's damage source uses the blade as both direct and causing entity,
            // while other living targets credit the owner.
            if (target instanceof Player) {
                // 对其他玩家使用射弹自身作为攻击者的伤害源
                damageSource = UltramanDamageSources.get(this.level()).eyeSlugger(this, this);
            } else {
                damageSource = UltramanDamageSources.get(this.level()).eyeSlugger(this, livingOwner);
            }

            // 尝试造成伤害，返回是否成功
            boolean hurtResult = target.hurt(damageSource, this.getDamage());

            // 对其他ServerPlayer使用保底机制确保伤害生效
            if (!hurtResult && target instanceof ServerPlayer serverPlayer) {
                // When hurt() reports no effect on a non-creative, non-spectator player, health is
                // lowered directly. For example, 10 health and 7 damage leave 3, and 5 damage on 4
                // health clamps to 0.
                if (!serverPlayer.isCreative() && !serverPlayer.isSpectator()) {
                    float damage = this.getDamage();
                    float oldHealth = serverPlayer.getHealth();
                    float newHealth = Math.max(0, oldHealth - damage);

                    serverPlayer.setHealth(newHealth);
                    serverPlayer.hurtMarked = true;

                    if (owner instanceof Player ownerPlayer) {
                        serverPlayer.setLastHurtByPlayer(ownerPlayer);
                    }

                    // At zero health, the hit is recorded in the combat tracker with the old
                    // health as the amount, and the player dies with a source crediting the owner.
                    if (newHealth <= 0) {
                        DamageSource deathDamageSource = UltramanDamageSources.get(this.level()).eyeSlugger(this, livingOwner);
                        serverPlayer.getCombatTracker().recordDamage(deathDamageSource, oldHealth);
                        serverPlayer.die(deathDamageSource);
                    }
                }
            }
            // 微弱击退（像子弹一样）
            Vec3 knockback = this.getDeltaMovement().normalize().scale(0.4);
            // Adds 0.4 blocks per tick along the blade's current direction after the damage step,
            // on top of the target's own motion.
            target.setDeltaMovement(target.getDeltaMovement().add(knockback));
            // 击杀时生成横向切割效果
            if (livingTarget.isDeadOrDying()) {
                // Only runs for targets left dead or dying by this hit.
                SliceEffectHelper.trySpawnSliceHorizontal(this, livingTarget);
            }
        }

        // 播放音效
        if (!this.level().isClientSide) {
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModSounds.SLUGGER_DO.get(), SoundSource.PLAYERS,
                    isFullScale ? 1.5f : 1.0f, 1.2f);
        }

        // 命中后自动返回（瞬移模式除外）
        if (!isReturning() && !isTelekineticMode()) {
            // Starts the return after any entity hit except in telekinetic mode, where the blade
            // keeps flying and can hit more targets.
            hasReachedTarget = true;
            ticksSinceReachTarget = RETURN_DELAY;
            setReturning(true);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);

        // 命中方块后自动返回
        if (!isReturning() && !isTelekineticMode()) {
            // A block hit starts the return unless telekinesis is active. Because movement
            // bypasses collision, a controlled blade keeps moving after a block hit.
            hasReachedTarget = true;
            ticksSinceReachTarget = RETURN_DELAY;
            setReturning(true);

            if (!this.level().isClientSide) {
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        ModSounds.SLUGGER_DO.get(), SoundSource.PLAYERS,
                        isFullScale ? 1.2f : 0.8f, 1.0f);
            }
        }
        // 在瞬移模式下，保持射弹在目标位置
        else if (isTelekineticMode()) {
            // 不做任何操作
        }
    }

    /**
     * Same owner-catch predicate and cancellable impact event as the hit check inside tick.
     */
    @Override
    public void handleHitDetection() {
        // 碰撞检测逻辑
        Predicate<Entity> canHitPredicate = entity -> {
            boolean isOwnOwner = entity == this.getOwner();
            boolean isAlive = entity.isAlive();
            boolean isPickable = entity.isPickable();
            boolean isSpectator = entity.isSpectator();

            if (isOwnOwner) {
                // 如果是主人，只在返回状态下允许命中（用于回收）
                if (this.isReturning() && entity instanceof Player) {
                    double distance = this.position().distanceTo(entity.position());
                    return distance < 3.0;
                }
                return false;
            }

            return isAlive && isPickable && !isSpectator;
        };

        HitResult hitresult = ProjectileUtil.getHitResultOnMoveVector(this, canHitPredicate);

        if (hitresult.getType() != HitResult.Type.MISS) {
            if (!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hitresult)).isCanceled()) {
                this.onHit(hitresult);
            }
        }
    }

    @Override
    protected boolean canHitEntity(Entity pTarget) {
        // Same rule as the tick predicates: the owner only within 3 blocks while returning, and
        // otherwise any live, pickable non-spectator. Every candidate is logged at debug level,
        // and player targets also at info level.
        boolean isOwnOwner = pTarget == this.getOwner();
        boolean isAlive = pTarget.isAlive();
        boolean isPickable = pTarget.isPickable();
        boolean isSpectator = pTarget.isSpectator();

        UltramanMod.LOGGER.debug("[头镖] canHitEntity: target={}, isOwnOwner={}, isAlive={}, isPickable={}, isSpectator={}, isClient={}",
                pTarget.getName().getString(), isOwnOwner, isAlive, isPickable, isSpectator, this.level().isClientSide);

        if (isOwnOwner) {
            // 如果是主人，只在返回状态下允许命中（用于回收）
            if (this.isReturning() && pTarget instanceof Player) {
                double distance = this.position().distanceTo(pTarget.position());
                return distance < 3.0;  // 返回状态且靠近主人时才允许命中
            }
            return false;  // 非返回状态不允许命中主人
        }

        // 允许命中其他实体（包括其他玩家）
        boolean result = isAlive && isPickable && !isSpectator;
        if (pTarget instanceof Player) {
            UltramanMod.LOGGER.info("[头镖] canHitEntity 对玩家判定: target={}, result={}",
                    pTarget.getName().getString(), result);
        }
        return result;
    }

    /**
     * Keeps the blade out of world saves; the NBT methods below still define its tag layout.
     */
    @Override
    public boolean shouldBeSaved() {
        // 射弹不保存到存档
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // Start, target, owner and size keys are written only when those values exist, and reading
        // checks for each of them.
        compound.putBoolean("IsReturning", isReturning());
        compound.putBoolean("HasReachedTarget", hasReachedTarget);
        compound.putInt("TicksSinceReachTarget", ticksSinceReachTarget);
        compound.putFloat("SpeedMultiplier", speedMultiplier);
        compound.putBoolean("IsFullScale", isFullScale);
        if (targetLocation != null) {
            compound.putDouble("TargetX", targetLocation.x);
            compound.putDouble("TargetY", targetLocation.y);
            compound.putDouble("TargetZ", targetLocation.z);
        }
        if (startPosition != null) {
            compound.putDouble("StartX", startPosition.x);
            compound.putDouble("StartY", startPosition.y);
            compound.putDouble("StartZ", startPosition.z);
        }
        if (ownerUUID != null) {
            compound.putUUID("OwnerUUID", ownerUUID);
        }
        if (this.hasCustomSize) {
            compound.putFloat("CustomWidth", this.customWidth);
            compound.putFloat("CustomHeight", this.customHeight);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        // Keys missing from the tag read as false or 0. A missing SpeedMultiplier therefore gives
        // getSpeed() a result of 0.
        super.readAdditionalSaveData(compound);
        this.setReturning(compound.getBoolean("IsReturning"));
        this.hasReachedTarget = compound.getBoolean("HasReachedTarget");
        this.ticksSinceReachTarget = compound.getInt("TicksSinceReachTarget");
        this.speedMultiplier = compound.getFloat("SpeedMultiplier");
        this.isFullScale = compound.getBoolean("IsFullScale");
        if (compound.contains("TargetX")) {
            this.targetLocation = new Vec3(compound.getDouble("TargetX"), compound.getDouble("TargetY"), compound.getDouble("TargetZ"));
        }
        if (compound.contains("StartX")) {
            this.startPosition = new Vec3(compound.getDouble("StartX"), compound.getDouble("StartY"), compound.getDouble("StartZ"));
        }
        if (compound.hasUUID("OwnerUUID")) {
            this.ownerUUID = compound.getUUID("OwnerUUID");
        }
        if (compound.contains("CustomWidth") && compound.contains("CustomHeight")) {
            this.setInitialSize(compound.getFloat("CustomWidth"), compound.getFloat("CustomHeight"));
        }
    }

    /**
     * Used only once hasCustomSize is true; until then getDimensions falls back to the base class.
     */
    private float customWidth = 0.5f;
    private float customHeight = 0.5f;
    private boolean hasCustomSize = false;

    /**
     * Clamps each side to at least 0.1, so 0.05 becomes 0.1, then rebuilds the box at the current
     * position.
     */
    private void setInitialSize(float width, float height) {
        this.customWidth = Math.max(0.1f, width);
        this.customHeight = Math.max(0.1f, height);
        this.hasCustomSize = true;

        EntityDimensions dims = EntityDimensions.scalable(this.customWidth, this.customHeight);
        this.setBoundingBox(dims.makeBoundingBox(this.position()));
    }

    /**
     * Same clamping and box rebuild as setInitialSize, open to callers outside this class.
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
        // Reports the custom size whenever one has been set, for any pose.
        if (this.hasCustomSize) {
            return EntityDimensions.scalable(this.customWidth, this.customHeight);
        }
        return super.getDimensions(pose);
    }

    @Override
    public void setPos(double x, double y, double z) {
        // Rebuilds the box from the custom size after every position change, so hit rays and
        // collisions match the scaled blade.
        super.setPos(x, y, z);
        if (this.hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(this.customWidth, this.customHeight).makeBoundingBox(this.position()));
        }
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // The write order has to match readSpawnData exactly: damage, width, height, size flag,
        // speed multiplier, full scale, reached, returning.
        buffer.writeFloat(this.getDamage());
        buffer.writeFloat(this.customWidth);
        buffer.writeFloat(this.customHeight);
        buffer.writeBoolean(this.hasCustomSize);
        buffer.writeFloat(this.speedMultiplier);
        buffer.writeBoolean(this.isFullScale);
        buffer.writeBoolean(this.hasReachedTarget);
        buffer.writeBoolean(this.isReturning());
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        this.setDamage(buffer.readFloat());
        float w = buffer.readFloat();
        float h = buffer.readFloat();
        boolean hasSize = buffer.readBoolean();
        this.speedMultiplier = buffer.readFloat();
        this.isFullScale = buffer.readBoolean();
        this.hasReachedTarget = buffer.readBoolean();
        this.setReturning(buffer.readBoolean());

        // The received size is applied only when the server had a custom size; it is not clamped
        // again here because the server-side setters already clamped it.
        if (hasSize) {
            this.customWidth = w;
            this.customHeight = h;
            this.hasCustomSize = true;
            this.setBoundingBox(EntityDimensions.scalable(this.customWidth, this.customHeight).makeBoundingBox(this.position()));
        }
    }
}
