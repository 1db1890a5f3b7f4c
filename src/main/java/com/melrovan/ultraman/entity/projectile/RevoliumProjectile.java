/*
 * Defines a gravity-free projectile that deals no damage and, when it strikes a living entity that
 * is neither an UltramanEntity nor a transformed player, spawns a RevoliumBlackHoleEntity on that
 * entity on the server. Its size and speed are chosen once in the owner constructor from the
 * owner's transformation state. They are kept in custom width and height fields, which tick,
 * setPos and both deserialisation paths reapply to the bounding box. Each tick it records
 * client-side trail points, runs hit detection and then moves. It removes itself after 300 ticks,
 * on any block hit, or on an entity hit whose ID is not already in hitEntities.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.entity.UltramanEntity;
import com.melrovan.ultraman.entity.special.RevoliumBlackHoleEntity;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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

@SuppressWarnings("resource")
public class RevoliumProjectile extends AbstractUltramanProjectile implements IEntityWithComplexSpawn {
    // 速度乘数
    private float speedMultiplier = 1.0F;

    // 是否为全尺寸变身
    private boolean isFullScale = false;

    // 自定义尺寸
    private float customWidth = 0.6F;
    private float customHeight = 0.6F;
    /**
     * Stays false unless the owner constructor, readSpawnData or readAdditionalSaveData sets it;
     * while false, getDimensions and setPos defer to the superclass sizing.
     */
    private boolean hasCustomSize = false;

    // 保存已经击中的实体ID，防止二次触发
    private final Set<Integer> hitEntities = new HashSet<>();

    /**
     * Used alone, this constructor leaves size, speed and scale at their field defaults; gravity
     * is switched off for every instance because the owner constructor chains through here.
     */
    public RevoliumProjectile(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.setNoGravity(true);
    }

    /**
     * Only a Player owner whose energy data reports transformed gets a custom size; any other
     * owner keeps the entity type's default dimensions and a multiplier of 1.0.
     */
    public RevoliumProjectile(Level pLevel, LivingEntity owner) {
        this(ModEntities.REVOLIUM_PROJECTILE.get(), pLevel);
        this.setOwner(owner);
        this.setDamage(0.0F); // 伤害为0

        // 设置逻辑尺寸
        if (owner instanceof Player player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data != null && data.isTransformed()) {
                if (data.isFullScale()) {
                    // 全尺寸更大的弹体
                    setInitialSize(3.5f, 3.5f); // 实体尺寸也要放大
                    this.speedMultiplier = 1.2f; // 速度更快
                    this.isFullScale = true;
                } else {
                    setInitialSize(0.6f, 0.6f);
                    this.speedMultiplier = 1.0f;
                    this.isFullScale = false;
                }
            }
        }
    }

    // 轨迹历史位置
    private final LinkedList<Vec3> trailPositions = new LinkedList<>();
    /**
     * Caps trailPositions: addFirst followed by removeLast keeps the newest 20 positions, with the
     * newest at index 0.
     */
    private static final int MAX_TRAIL_LENGTH = 20;

    @Override
    public void tick() {
        super.tick();

        // 更新轨迹
        if (level().isClientSide) {
            // Only the client fills the trail, so on the server the list stays empty.
            trailPositions.addFirst(position());
            if (trailPositions.size() > MAX_TRAIL_LENGTH) {
                trailPositions.removeLast();
            }
        }

        // Seeds deltaMovementOld with the velocity held on the first tick.
        if (this.tickCount == 1) {
            this.deltaMovementOld = this.getDeltaMovement();
        }

        // The check runs after super.tick, so the projectile is discarded on tick 301 before any
        // further hit detection or movement.
        if (this.tickCount > 300) { // 15秒自动消失
            this.discard();
            return;
        }

        // 改进的碰撞检测
        this.handleHitDetection();

        // 更新旧速度
        this.deltaMovementOld = this.getDeltaMovement();

        // deltaMovementOld is captured before travel, so it holds the velocity in effect before
        // this tick's move.
        this.travel();

        // Rebuilds the box at the post-move position with the custom size.
        if (hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }
    }

    @Override
    public void trailParticles() {
        // 不生成拖尾粒子
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        // 不生成命中粒子
    }

    @Override
    public float getSpeed() {
        // Example: a full-scale projectile gives 2.5 * 1.2 = 3.0, any other gives 2.5.
        return 2.5f * speedMultiplier; // 设置速度
    }

    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        return Optional.empty();
    }

    @Override
    protected void onHitEntity(EntityHitResult entityHitResult) {
        super.onHitEntity(entityHitResult);
        Entity target = entityHitResult.getEntity();

        // 已经击中过的实体不再处理
        if (hitEntities.contains(target.getId())) {
            // A repeated contact with an already handled target returns here without sound or
            // removal.
            return;
        }

        // 如果是奥特曼实体或已变身的玩家，不产生黑洞，直接消失
        if (target instanceof UltramanEntity ||
                (target instanceof Player p && UltramanEnergyData.getData(p).isTransformed())) {
            // Ultraman entities and transformed players end the projectile with no black hole and
            // no sound; the ID is recorded before discard.
            hitEntities.add(target.getId());
            this.discard();
            return;
        }

        // 对其他生物，扰动他们
        if (target instanceof LivingEntity) {
            // The black hole is created only on the server, at the target's vertical centre (feet
            // at y=64 with height 1.8 give y=64.9), and is told the target's ID. Both sides record
            // the ID.
            if (!level().isClientSide) {
                RevoliumBlackHoleEntity blackHole = new RevoliumBlackHoleEntity(
                        ModEntities.REVOLIUM_BLACK_HOLE.get(),
                        level()
                );
                // 设置黑洞位置到生物当前位置
                blackHole.setPos(
                        target.getX(),
                        target.getY() + target.getBbHeight()/2,
                        target.getZ()
                );

                // 设置黑洞的目标实体ID，以便黑洞可以追踪实体
                blackHole.setTargetId(target.getId());

                // 生成黑洞实体
                level().addFreshEntity(blackHole);
            }

            hitEntities.add(target.getId());
        }

        // 命中后直接删除弹体
        if (!level().isClientSide) {
            // 播放黑洞产生的音效
            level().playSound(null,
                    entityHitResult.getLocation().x,
                    entityHitResult.getLocation().y,
                    entityHitResult.getLocation().z,
                    SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, isFullScale ? 4.0f : 2.0f, 0.5f);
        }
        // Any target not returned from above ends up here, including non-living ones, which get
        // the sound but no black hole; the volume is 4.0 at full scale and 2.0 otherwise, at pitch
        // 0.5, and a null player lets every nearby player hear it.
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);

        // impactParticles is overridden to do nothing in this class, so on the server a block hit
        // only plays the explosion sound; removal happens on both sides.
        if (!level().isClientSide) {
            impactParticles(hit.getLocation().x, hit.getLocation().y, hit.getLocation().z);

            // 播放音效
            level().playSound(null, hit.getLocation().x, hit.getLocation().y, hit.getLocation().z,
                    SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS,
                    isFullScale ? 4.0f : 2.0f, 0.5f);
        }

        this.discard();
    }

    /**
     * Adds an owner check to the superclass filter so the projectile cannot hit its shooter.
     */
    @Override
    protected boolean canHitEntity(Entity pTarget) {
        // 不命中发射者
        return super.canHitEntity(pTarget) && pTarget != getOwner();
    }

    @Override
    public boolean shouldBeSaved() {
        // Returning false keeps the projectile out of saved chunk data, so it does not survive a
        // reload.
        return false;
    }

    // 设置初始尺寸
    private void setInitialSize(float width, float height) {
        // Clamps each dimension to at least 0.1 (0.05 becomes 0.1) and rebuilds the box
        // immediately so the new size applies before the first tick.
        this.customWidth = Math.max(0.1f, width);
        this.customHeight = Math.max(0.1f, height);
        this.hasCustomSize = true;

        // 立即更新包围盒
        this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        if (hasCustomSize) {
            // Returning the custom size here keeps engine code that asks for dimensions consistent
            // with the box set elsewhere in this class.
            return EntityDimensions.scalable(customWidth, customHeight);
        }
        return super.getDimensions(pose);
    }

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
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Writes every size and scale field plus the hit IDs so a restored projectile keeps its
        // size and its list of already-handled targets.
        tag.putBoolean("IsFullScale", this.isFullScale);
        tag.putFloat("SpeedMultiplier", this.speedMultiplier);
        tag.putFloat("CustomWidth", this.customWidth);
        tag.putFloat("CustomHeight", this.customHeight);
        tag.putBoolean("HasCustomSize", this.hasCustomSize);

        // 保存已击中实体的ID
        int[] hitEntityArray = hitEntities.stream().mapToInt(Integer::intValue).toArray();
        tag.putIntArray("HitEntities", hitEntityArray);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Values are taken exactly as stored; the box is rebuilt only when HasCustomSize is true.
        this.isFullScale = tag.getBoolean("IsFullScale");
        this.speedMultiplier = tag.getFloat("SpeedMultiplier");
        this.customWidth = tag.getFloat("CustomWidth");
        this.customHeight = tag.getFloat("CustomHeight");
        this.hasCustomSize = tag.getBoolean("HasCustomSize");

        if (hasCustomSize) {
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }

        // 恢复已击中实体的ID
        if (tag.contains("HitEntities")) {
            // The stored IDs replace the current set only when the key is present; an absent key
            // leaves the set as it is.
            int[] hitEntityArray = tag.getIntArray("HitEntities");
            hitEntities.clear();
            for (int id : hitEntityArray) {
                hitEntities.add(id);
            }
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

        // 写入已击中实体列表大小
        buffer.writeInt(hitEntities.size());
        // 写入已击中实体ID
        for (Integer id : hitEntities) {
            buffer.writeInt(id);
        }
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        // Reads in writeSpawnData's order; width and height are applied only when the size flag is
        // true, otherwise the client keeps its 0.6 defaults.
        this.setDamage(buffer.readFloat());
        float w = buffer.readFloat();
        float h = buffer.readFloat();
        boolean hasSize = buffer.readBoolean();
        this.speedMultiplier = buffer.readFloat();
        this.isFullScale = buffer.readBoolean();

        // 读取已击中实体ID
        int hitEntitiesSize = buffer.readInt();
        // The count written first drives the loop; an empty set writes 0 and leaves the client's
        // set empty.
        this.hitEntities.clear();
        for (int i = 0; i < hitEntitiesSize; i++) {
            this.hitEntities.add(buffer.readInt());
        }

        if (hasSize) {
            this.customWidth = w;
            this.customHeight = h;
            this.hasCustomSize = true;
            this.setBoundingBox(EntityDimensions.scalable(customWidth, customHeight).makeBoundingBox(this.position()));
        }
    }

    /**
     * Returns the live list, not a copy, so callers see it change on every client tick and should
     * not modify it.
     */
    public List<Vec3> getTrailPositions() {
        return this.trailPositions;
    }
}
