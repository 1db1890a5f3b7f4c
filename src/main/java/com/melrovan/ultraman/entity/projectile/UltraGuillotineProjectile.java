/*
 * A spinning disc projectile for a player owner. Each tick it steers toward the nearest living
 * non-allied entity under the player's crosshair, or else eases toward the player's look
 * direction. After SPLIT_TICK ticks on the server, a parent replaces itself with three child discs
 * fanned at -15°, 0° and +15° around the Y axis; a parent that hits an entity first spawns two
 * children at ±15° instead. Entity hits clear the target's hurt cooldown and apply the guillotine
 * damage source, while block hits explode or only play effects, depending on debug flags. Split
 * flags, speed, color, scale and the homing target travel through NBT save/load and the spawn
 * packet, whose write and read must keep the same field order.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.util.SliceEffectHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * 王牌手里剑光弹
 */
public class UltraGuillotineProjectile extends AbstractUltramanProjectile implements IEntityWithComplexSpawn {

    /**
     * Set only on children so that neither split path runs for them; it is persisted and sent in
     * spawn data, so children stay non-splitting after reload or on the client.
     */
    private boolean isChildGuillotine = false;
    /**
     * Guards against a second split. In both tick and onHitEntity the parent is discarded right
     * after splitting, so this mainly matters for reloaded or synced state.
     */
    private boolean hasSplit = false;
    /** 分身延迟刻数（飞行多少刻后分裂成三枚） */
    private static final int SPLIT_TICK = 20;
    /**
     * Advanced by 60 each tick and wrapped into [0, 360), so a full turn takes six ticks; exposed
     * through getRotationAngle and saved to NBT.
     */
    private float rotationAngle = 0.0f;
    /**
     * Multiplies the 0.75 base in getSpeed: 1.0 gives 0.75, and the full-scale 1.6 gives 1.2.
     */
    private float speedMultiplier = 1.0f;
    private boolean isFullScale = false;
    /**
     * Resolved entity paired with homingTargetUUID. Only the UUID survives saving, so
     * getHomingTarget refills this cache on the server by looking the UUID up.
     */
    @Nullable
    private Entity cachedHomingTarget;
    @Nullable
    private UUID homingTargetUUID;

    // ---- Custom hitbox (server-side collision) ----
    protected float customWidth = 0.5f;
    protected float customHeight = 0.5f;
    protected boolean hasCustomSize = false;

    // ---- Color & size ----
    private float colorR = 0.3f;
    private float colorG = 0.6f;
    private float colorB = 1.0f;
    private float sizeScale = 1.0f;

    /**
     * Turns gravity off so that the steering code alone sets the path's vertical component.
     */
    public UltraGuillotineProjectile(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
    }

    /**
     * Damage comes from DebugConfig. A transformed player owner gets a 6×6 hitbox and a 1.6 speed
     * multiplier at full scale, or a 0.4×0.4 hitbox and 1.0 otherwise; any other owner keeps the
     * 0.5 defaults with hasCustomSize left false.
     */
    public UltraGuillotineProjectile(Level level, LivingEntity owner) {
        this(ModEntities.ULTRA_GUILLOTINE_PROJECTILE.get(), level);
        this.setOwner(owner);
        this.setDamage(DebugConfig.ULTRA_GUILLOTINE_DAMAGE);

        if (owner instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed()) {
                if (data.isFullScale()) {
                    // 全尺寸：超大光盾
                    this.setInitialSize(6.0f, 6.0f);
                    this.speedMultiplier = 1.6f;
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
    public void tick() {
        // Order per tick: record old motion on the first tick, spin, steer, maybe split and stop,
        // detect hits, save motion, move, then refit the hitbox.
        baseTick();

        // On the first tick the previous motion is seeded from the current one, so the first
        // stored old motion already matches the launch velocity.
        if (this.tickCount == 1) {
            this.deltaMovementOld = this.getDeltaMovement();
        }

        // trailParticles is an empty override here, so nothing is emitted on the client.
        if (this.level().isClientSide) {
            trailParticles();
        }

        // Rotation animation: 60 degrees per tick
        this.rotationAngle += 60.0f;
        if (this.rotationAngle >= 360.0f) {
            this.rotationAngle -= 360.0f;
        }

        // Homing: steer towards the player's crosshair target, otherwise follow the crosshair direction
        Entity owner = this.getOwner();
        // Steering runs on both sides and only for a Player owner. doHomingTowards returns false
        // only for a removed target, and then crosshair following takes over.
        if (owner instanceof Player player) {
            LivingEntity target = getCrosshairTarget(player);
            if (target != null && target.isAlive()) {
                if (!doHomingTowards(target)) {
                    followPlayerCrosshair(player);
                }
            } else {
                followPlayerCrosshair(player);
            }
        }

        // After SPLIT_TICK, parent guillotine splits into 3 and despawns
        // Children never split
        if (!this.isChildGuillotine && !this.hasSplit && this.tickCount >= SPLIT_TICK && !this.level().isClientSide) {
            splitIntoThree();
            this.hasSplit = true;
            this.discard();
            return;  // Parent is gone
        }

        // Manual hit detection with custom bounding box
        this.handleHitDetection();
        this.deltaMovementOld = this.getDeltaMovement();
        this.travel();

        // Keep the custom hitbox at the current position
        if (this.hasCustomSize) {
            this.setBoundingBox(
                EntityDimensions.scalable(this.customWidth, this.customHeight)
                    .makeBoundingBox(this.position())
            );
        }
    }

    /**
     * 获取追踪目标
     */
    @Nullable
    public Entity getHomingTarget() {
        // Returns the cache while that entity is not removed; otherwise, on the server only, it
        // resolves the UUID, which may yield null. On the client a removed cache gives null.
        if (this.cachedHomingTarget != null && !this.cachedHomingTarget.isRemoved()) {
            return this.cachedHomingTarget;
        }
        if (this.homingTargetUUID != null && this.level() instanceof ServerLevel serverLevel) {
            this.cachedHomingTarget = serverLevel.getEntity(this.homingTargetUUID);
            return this.cachedHomingTarget;
        }
        return null;
    }

    /**
     * 设置追踪目标
     */
    public void setHomingTarget(LivingEntity target) {
        // Stores both the UUID for saving and the live entity for fast access.
        this.homingTargetUUID = target.getUUID();
        this.cachedHomingTarget = target;
    }

    /**
     * 持续跟随玩家准星方向
     */
    private void followPlayerCrosshair(Player player) {
        // Keeps the current speed and turns the direction 12% toward the unit look vector. For
        // example, velocity (0.75, 0, 0) with look (0, 0, 1) blends to (0.66, 0, 0.12) and
        // rescales to about (0.738, 0, 0.134). Because the look vector is unit length and velocity
        // is not, the turn rate depends on speed; zero speed stays zero.
        Vec3 currentVel = this.getDeltaMovement();
        double speed = currentVel.length();

        // 沿玩家瞄准方向飞行（准星转向时光盾跟随）
        Vec3 lookVec = player.getLookAngle().normalize();

        float lerpFactor = 0.12f;
        Vec3 newVel = new Vec3(
            Mth.lerp(lerpFactor, currentVel.x, lookVec.x),
            Mth.lerp(lerpFactor, currentVel.y, lookVec.y),
            Mth.lerp(lerpFactor, currentVel.z, lookVec.z)
        ).normalize().scale(speed);

        this.setDeltaMovement(newVel);
    }

    // ================================================================
    //  瞄准目标检测（准星方向）
    // ================================================================

    /**
     * 获取玩家准星方向最近的有效目标实体
     * @return 最近的目标，失败返回 null
     */
    private LivingEntity getCrosshairTarget(Player player) {
        // Casts a 64-block ray from the eyes. A block hit shortens the ray, so entities behind
        // walls are not picked.
        Vec3 startVec = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle().normalize();
        Vec3 endVec = startVec.add(lookVec.scale(64.0));

        // 先做方块光线追踪，获取命中点以缩小搜索范围
        BlockHitResult blockHit = player.level().clip(new ClipContext(
            startVec, endVec, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, player));
        if (blockHit.getType() != HitResult.Type.MISS) {
            endVec = blockHit.getLocation();
        }

        // 使用缩小后的搜索范围拾取实体
        AABB boundingBox = player.getBoundingBox().expandTowards(endVec.subtract(startVec));
        List<HitResult> collectedHits = new ArrayList<>();

        List<? extends Entity> entities =
            player.level().getEntities(player, boundingBox,
                e -> e instanceof LivingEntity && !e.isAlliedTo(player));

        for (Entity target : entities) {
            // 碰撞箱额外扩展 0.15 以提升容错率
            AABB inflatedBox = target.getBoundingBox().inflate(0.15f);
            // Clip yields the entry point of the segment into the inflated box, or empty when the
            // ray misses it.
            Optional<Vec3> intercept = inflatedBox.clip(startVec, endVec);
            if (intercept.isPresent()) {
                collectedHits.add(new EntityHitResult(target, intercept.get()));
            }
        }

        // 按射线起点距离排序，返回最近目标
        if (!collectedHits.isEmpty()) {
            // Sorts by squared distance from the eye so the first-struck entity wins. Only living
            // entities are collected, so the type check after the sort always matches.
            collectedHits.sort(Comparator.comparingDouble(h -> h.getLocation().distanceToSqr(startVec)));
            HitResult nearestHit = collectedHits.get(0);
            if (nearestHit instanceof EntityHitResult entityHit
                    && entityHit.getEntity() instanceof LivingEntity livingTarget) {
                return livingTarget;
            }
        }

        return null;
    }

    // ================================================================
    //  分身系统
    // ================================================================

    /**
     * 将本体光弹分裂为三枚，分别沿左、中、右方向飞行
     */
    private void splitIntoThree() {
        // Both guards keep spawning server-side; without a LivingEntity owner no children are
        // created.
        if (this.level().isClientSide) return;
        if (!(this.level() instanceof ServerLevel serverLevel)) return;
        Entity owner = this.getOwner();
        if (!(owner instanceof LivingEntity livingOwner)) return;

        for (int i = 0; i < 3; i++) {
            // The owner constructor sets the hitbox from the owner's state at split time, then the
            // parent's speed, scale flag, damage, color and size scale overwrite the child's
            // values.
            UltraGuillotineProjectile child = new UltraGuillotineProjectile(serverLevel, livingOwner);
            child.isChildGuillotine = true;
            child.isFullScale = this.isFullScale;
            child.speedMultiplier = this.speedMultiplier;
            child.setDamage(this.getDamage());
            child.setCustomColor(this.colorR, this.colorG, this.colorB);
            child.setSizeScale(this.sizeScale);
            child.setPos(this.position());

            // The parent's direction is normalized, so each child's speed comes from shoot rather
            // than the parent's current speed; i = 0, 1 and 2 give -15°, 0° and +15°.
            Vec3 baseMotion = this.getDeltaMovement().normalize();
            double splitAngle = (i - 1) * 15.0; // -15°, 0°, +15°
            Vec3 newMotion = rotateAroundY(baseMotion, Math.toRadians(splitAngle));
            child.shoot(newMotion);

            serverLevel.addFreshEntity(child);
        }
    }

    /**
     * 撞击实体时分裂为两枚，向左右两侧弹开
     */
    private void splitOnHit(ServerLevel serverLevel) {
        // Same child setup as splitIntoThree, but with two children and no side check, since the
        // caller already holds a ServerLevel.
        Entity owner = this.getOwner();
        if (!(owner instanceof LivingEntity livingOwner)) return;

        for (int i = 0; i < 2; i++) {
            UltraGuillotineProjectile child = new UltraGuillotineProjectile(serverLevel, livingOwner);
            child.isChildGuillotine = true;
            child.isFullScale = this.isFullScale;
            child.speedMultiplier = this.speedMultiplier;
            child.setDamage(this.getDamage());
            child.setCustomColor(this.colorR, this.colorG, this.colorB);
            child.setSizeScale(this.sizeScale);
            child.setPos(this.position());

            Vec3 baseMotion = this.getDeltaMovement().normalize();
            double splitAngle = i == 0 ? -15.0 : 15.0; // 左侧 -15°, 右侧 +15°
            Vec3 newMotion = rotateAroundY(baseMotion, Math.toRadians(splitAngle));
            child.shoot(newMotion);

            serverLevel.addFreshEntity(child);
        }
    }

    /**
     * 绕 Y 轴旋转向量
     */
    private Vec3 rotateAroundY(Vec3 vec, double radians) {
        // Standard rotation about the Y axis that leaves y unchanged; for example, (1, 0, 0)
        // turned by 90° becomes (0, 0, 1).
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(
            vec.x * cos - vec.z * sin,
            vec.y,
            vec.x * sin + vec.z * cos
        );
    }

    /**
     * Homing into the locked target's bounding box center.
     */
    private boolean doHomingTowards(Entity target) {
        // Aims at the target's box center plus one tick of the target's motion, then blends 8%
        // toward it while keeping speed. The target vector is not normalized, so distance matters:
        // at 10 blocks and speed 0.75, the blend is 0.92·0.75 ≈ 0.69 of old motion against 0.08·10
        // = 0.8 toward the target, a sharp turn.
        if (target.isRemoved()) return false;

        Vec3 currentVel = this.getDeltaMovement();
        double speed = this.getDeltaMovement().length();
        Vec3 toTarget = target.getBoundingBox().getCenter()
            .subtract(this.position())
            .add(target.getDeltaMovement());
        float lerpFactor = 0.08f; // Gentle curve factor

        Vec3 newVel = new Vec3(
            Mth.lerp(lerpFactor, currentVel.x, toTarget.x),
            Mth.lerp(lerpFactor, currentVel.y, toTarget.y),
            Mth.lerp(lerpFactor, currentVel.z, toTarget.z)
        ).normalize().scale(speed);

        this.setDeltaMovement(newVel);
        return true;
    }

    public boolean isChildGuillotine() {
        return this.isChildGuillotine;
    }

    public float getRotationAngle() {
        return this.rotationAngle;
    }

    public float getColorR() { return this.colorR; }
    public float getColorG() { return this.colorG; }
    public float getColorB() { return this.colorB; }
    public float getSizeScale() { return this.sizeScale; }

    /** 设置自定义颜色 */
    public void setCustomColor(float r, float g, float b) {
        this.colorR = r;
        this.colorG = g;
        this.colorB = b;
    }

    /** 设置缩放 */
    public void setSizeScale(float scale) {
        this.sizeScale = scale;
    }

    /**
     * Left empty, so the client call in tick has no effect.
     */
    @Override
    public void trailParticles() {
        // No trail particles
    }

    @Override
    public void impactParticles(double pX, double pY, double pZ) {
        // Runs only on the server, which broadcasts explosion, spark and end-rod bursts to
        // clients; on the client it does nothing.
        if (!this.level().isClientSide) {
            ServerLevel serverLevel = (ServerLevel) this.level();
            serverLevel.sendParticles(ParticleTypes.EXPLOSION, pX, pY, pZ, 5, 0.3, 0.3, 0.3, 0.0);
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, pX, pY, pZ, 30, 0.8, 0.8, 0.8, 0.15);
            serverLevel.sendParticles(ParticleTypes.END_ROD, pX, pY, pZ, 15, 0.5, 0.5, 0.5, 0.1);
        }
    }

    @Override
    public float getSpeed() {
        // 基础飞行速度 0.75f，全尺寸状态有 1.6 倍的速度加成
        return 0.75f * this.speedMultiplier;
    }

    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        // Wraps the registered slash sound as a holder for the superclass's impact sound handling.
        return Optional.of(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModSounds.ULTRA_SLASH_TO.get()));
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        // The superclass handling runs first; the server then resolves dragon parts, splits,
        // damages, spawns the slice effect and discards.
        super.onHitEntity(hitResult);

        if (!this.level().isClientSide) {
            Entity hitTarget = hitResult.getEntity();
            Entity owner = this.getOwner();

            if (hitTarget instanceof EnderDragonPart dragonPart) {
                // Damage is redirected from a dragon part to the dragon itself.
                hitTarget = dragonPart.parentMob;
            }

            // 本体撞实体时分裂为两枚，向左右弹开
            if (!this.isChildGuillotine && !this.hasSplit && this.level() instanceof ServerLevel serverLevel) {
                // Children spawn at this position before the parent is discarded below.
                splitOnHit(serverLevel);
                this.hasSplit = true;
            }

            if (hitTarget instanceof LivingEntity target) {
                // Clearing both cooldowns lets this hit land even if the target was just damaged,
                // for example by a sibling disc.
                target.invulnerableTime = 0;
                target.hurtTime = 0;

                UltramanDamageSources sources = UltramanDamageSources.get(this.level());
                DamageSource damageSource = sources.aceGuillotineDamage(this, owner);
                // The damage source carries this projectile and its owner.
                hitTarget.hurt(damageSource, this.getDamage());

                // 击杀判定与断体特效
                if (target.isDeadOrDying()) {
                    // Checked right after hurt, so the slice effect appears only for the killing
                    // blow.
                    SliceEffectHelper.trySpawnSlice(this, target);
                }
            }

            // 命中实体后消失
            this.discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        // With both debug flags on, it explodes at the block's center with power 3 at full scale
        // or 2 otherwise, capped at BREATH_EXPLOSION_POWER + 0.5; a configured power of 1.0 gives
        // min(3, 1.5) = 1.5. The explosion makes no fire and uses TNT block interaction.
        super.onHitBlock(hitResult);

        if (!this.level().isClientSide) {
            ServerLevel serverLevel = (ServerLevel) this.level();
            BlockPos hitPos = hitResult.getBlockPos();

            if (DebugConfig.ENHANCED_BEAM_DESTRUCTION && DebugConfig.BREATH_EXPLOSION_EFFECT) {
                // 破坏开启时触发爆炸，全尺寸威力更大
                float power = this.isFullScale ? 3.0f : 2.0f;
                serverLevel.explode(this, hitPos.getX() + 0.5, hitPos.getY() + 0.5, hitPos.getZ() + 0.5,
                        Math.min(power, DebugConfig.BREATH_EXPLOSION_POWER + 0.5f), false, Level.ExplosionInteraction.TNT);
            } else {
                // 不爆炸时只播放粒子与音效
                serverLevel.sendParticles(ParticleTypes.EXPLOSION, hitResult.getLocation().x, hitResult.getLocation().y, hitResult.getLocation().z, 3, 0.2, 0.2, 0.2, 0.0);
                // The sound plays at the disc's position with volume 3.0 at full scale or 1.5
                // otherwise.
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        ModSounds.ULTRA_SLASH_TO.get(), SoundSource.PLAYERS, this.isFullScale ? 3.0f : 1.5f, 1.0f);
            }

            // 命中方块后消失
            this.discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The homing UUID is written only when set, and the custom width and height only when
        // hasCustomSize is true; the load code checks for both cases.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("IsFullScale", this.isFullScale);
        tag.putFloat("SpeedMultiplier", this.speedMultiplier);
        tag.putFloat("RotationAngle", this.rotationAngle);
        tag.putBoolean("IsChildGuillotine", this.isChildGuillotine);
        tag.putBoolean("HasSplit", this.hasSplit);
        tag.putFloat("ColorR", this.colorR);
        tag.putFloat("ColorG", this.colorG);
        tag.putFloat("ColorB", this.colorB);
        tag.putFloat("SizeScale", this.sizeScale);
        if (this.homingTargetUUID != null) tag.putUUID("HomingTarget", this.homingTargetUUID);
        if (this.hasCustomSize) {
            tag.putFloat("CustomWidth", this.customWidth);
            tag.putFloat("CustomHeight", this.customHeight);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.isFullScale = tag.getBoolean("IsFullScale");
        this.speedMultiplier = tag.getFloat("SpeedMultiplier");
        this.rotationAngle = tag.getFloat("RotationAngle");
        this.isChildGuillotine = tag.getBoolean("IsChildGuillotine");
        this.hasSplit = tag.getBoolean("HasSplit");
        // Colors and scale keep their defaults when absent, while the other fields fall back to
        // the tag's zero or false for missing keys.
        if (tag.contains("ColorR")) this.colorR = tag.getFloat("ColorR");
        if (tag.contains("ColorG")) this.colorG = tag.getFloat("ColorG");
        if (tag.contains("ColorB")) this.colorB = tag.getFloat("ColorB");
        if (tag.contains("SizeScale")) this.sizeScale = tag.getFloat("SizeScale");
        if (tag.contains("CustomWidth") && tag.contains("CustomHeight")) {
            // Goes through setInitialSize so the 0.1 floor applies and hasCustomSize is restored.
            this.setInitialSize(tag.getFloat("CustomWidth"), tag.getFloat("CustomHeight"));
        }
        // putUUID stores an int array, so the type check makes sure getUUID reads a matching tag;
        // the cache is left empty for getHomingTarget to resolve.
        if (tag.contains("HomingTarget", net.minecraft.nbt.Tag.TAG_INT_ARRAY)) {
            this.homingTargetUUID = tag.getUUID("HomingTarget");
        }
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // Owner and target are sent as numeric entity ids, with 0 when absent; readSpawnData must
        // consume these fields in exactly this order.
        Entity owner = getOwner();
        buffer.writeInt(owner == null ? 0 : owner.getId());
        buffer.writeBoolean(this.isFullScale);
        buffer.writeFloat(this.speedMultiplier);
        buffer.writeBoolean(this.isChildGuillotine);
        buffer.writeBoolean(this.hasSplit);
        buffer.writeFloat(this.colorR);
        buffer.writeFloat(this.colorG);
        buffer.writeFloat(this.colorB);
        buffer.writeFloat(this.sizeScale);
        Entity target = getHomingTarget();
        buffer.writeInt(target == null ? 0 : target.getId());
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf additionalData) {
        // The ids are resolved in the client level; an unresolved owner or target leaves the
        // existing value unchanged.
        Entity owner = this.level().getEntity(additionalData.readInt());
        if (owner != null) this.setOwner(owner);
        this.isFullScale = additionalData.readBoolean();
        this.speedMultiplier = additionalData.readFloat();
        this.isChildGuillotine = additionalData.readBoolean();
        this.hasSplit = additionalData.readBoolean();
        this.colorR = additionalData.readFloat();
        this.colorG = additionalData.readFloat();
        this.colorB = additionalData.readFloat();
        this.sizeScale = additionalData.readFloat();
        Entity target = this.level().getEntity(additionalData.readInt());
        if (target != null) {
            this.cachedHomingTarget = target;
            this.homingTargetUUID = target.getUUID();
        }
    }

    // ---- Custom hitbox (server-side) ----

    private void setInitialSize(float width, float height) {
        // Both sides get a 0.1 floor, so 0.05 becomes 0.1. makeBoundingBox centers the box
        // horizontally on the position with its bottom at the feet, and tick rebuilds it each tick
        // after movement.
        this.customWidth = Math.max(0.1f, width);
        this.customHeight = Math.max(0.1f, height);
        this.hasCustomSize = true;
        EntityDimensions dims =
            EntityDimensions.scalable(this.customWidth, this.customHeight);
        this.setBoundingBox(dims.makeBoundingBox(this.position()));
    }
}
