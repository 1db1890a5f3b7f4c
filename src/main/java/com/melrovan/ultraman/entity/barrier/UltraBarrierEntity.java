/*
 * Shield entity built as an 8 by 8 grid of BarrierPart hitboxes laid out in a plane and turned
 * with the shield's pitch and yaw. Health, max health, size scale and owner type live in synced
 * entity data. The constructors and setSizeScale rebuild the parts from the scale, and a change to
 * the synced scale triggers the same rebuild on the client. Each tick clears the per-tick hurt
 * flag, removes the shield at zero health or after its lifetime, and then moves every part to its
 * rotated offset. Parts forward hits to takeDamage, which scales and caps the damage and plays hit
 * effects.
 */
package com.melrovan.ultraman.entity.barrier;

import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.common.damage.UltramanDamageSources;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.entity.PartEntity;

public class UltraBarrierEntity extends Entity {

    // 数据同步参数
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(UltraBarrierEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_MAX_HEALTH_ID = SynchedEntityData.defineId(UltraBarrierEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_SIZE_SCALE_ID = SynchedEntityData.defineId(UltraBarrierEntity.class, EntityDataSerializers.FLOAT);
    /**
     * The owner type falls back to "ultraman_first_normal" in defineSynchedData, in the getter and
     * in the setter.
     */
    private static final EntityDataAccessor<String> DATA_OWNER_ULTRAMAN_TYPE = SynchedEntityData.defineId(UltraBarrierEntity.class, EntityDataSerializers.STRING);

    // 组成装甲网格的碰撞子实体
    protected BarrierPart[] subEntities;
    /**
     * This holds each part's offset from the shield position before rotation, at the same index as
     * subEntities. Both arrays hold width*height = 64 entries.
     */
    protected final Vec3[] subPositions;

    // 存在时间常量
    protected final int LIFETIME = 600; // 30秒 * 20 tick

    // 网格尺寸参数
    protected int width = 8; // 横向格子数量
    protected int height = 8; // 纵向格子数量
    /**
     * age counts the ticks lived and is saved, so a reloaded shield keeps only the rest of its
     * LIFETIME.
     */
    protected int age = 0;

    // 损伤检测标记
    public boolean hurtThisTick = false;

    // 六边形参数
    private float hexagonSize = 2.5f;
    /**
     * This is recomputed every tick and is only read through getRipplePhase.
     */
    private float ripplePhase = 0f;

    // 尺寸缩放因子
    private float sizeScale = 1.0f;



    /**
     * 构造方法
     */
    public UltraBarrierEntity(EntityType<?> pEntityType, Level pLevel) {
        // The arrays must exist before createBarrier fills them. The health setters write synced
        // data, which the super constructor has already defined through defineSynchedData.
        super(pEntityType, pLevel);
        this.subEntities = new BarrierPart[width * height];
        this.subPositions = new Vec3[width * height];
        this.setHealth(100.0f); // 默认血量
        this.setMaxHealth(100.0f); // 默认最大血量
        this.createBarrier(); // 立即创建装甲网格
    }

    /**
     * 带有自定义血量的构造方法
     */
    public UltraBarrierEntity(EntityType<?> pEntityType, Level pLevel, float health) {
        super(pEntityType, pLevel);
        this.subEntities = new BarrierPart[width * height];
        this.subPositions = new Vec3[width * height];
        this.setHealth(health);
        this.setMaxHealth(health);
        this.createBarrier(); // 立即创建装甲网格
    }

    /**
     * 带有自定义血量和缩放尺寸的构造方法
     */
    public UltraBarrierEntity(EntityType<?> pEntityType, Level pLevel, float health, float scale) {
        super(pEntityType, pLevel);
        this.subEntities = new BarrierPart[width * height];
        this.subPositions = new Vec3[width * height];
        this.setHealth(health);
        this.setMaxHealth(health);
        // The field is set before createBarrier so the parts are built at this scale. The synced
        // value is set afterwards so clients rebuild to match.
        this.sizeScale = scale;
        this.createBarrier(); // 立即创建装甲网格
        this.entityData.set(DATA_SIZE_SCALE_ID, scale); // 同步到客户端
    }

    /**
     * 带有完整参数的构造方法
     */
    public UltraBarrierEntity(EntityType<?> pEntityType, Level pLevel, float health, float scale, String ownerUltramanType) {
        super(pEntityType, pLevel);
        this.subEntities = new BarrierPart[width * height];
        this.subPositions = new Vec3[width * height];
        this.setHealth(health);
        this.setMaxHealth(health);
        this.sizeScale = scale;
        this.createBarrier(); // 立即创建装甲网格
        this.entityData.set(DATA_SIZE_SCALE_ID, scale); // 同步到客户端
        this.setOwnerUltramanType(ownerUltramanType); // 设置所有者变身类型
    }

    /**
     * 初始化装甲网格
     */
    protected void createBarrier() {
        // 确保清理旧实体
        if (subEntities[0] != null) {
            // Old parts are discarded before their slots are overwritten. Checking only slot 0 is
            // enough because each build fills every slot.
            for (BarrierPart part : subEntities) {
                if (part != null) {
                    part.discard();
                }
            }
        }

        // 创建网格子实体 - 考虑尺寸缩放因子
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The index is column-major. For example, x=2, y=3 gives i = 2*8+3 = 19, which is
                // named "part20".
                int i = x * height + y;
                float partSize = 0.3f * this.sizeScale; // 根据缩放因子调整子实体尺寸
                subEntities[i] = new BarrierPart(this, "part" + (i + 1), partSize, partSize);
                // 位置计算也需要应用缩放因子
                float xOffset = (x - width/2f) * 0.38f * this.sizeScale;
                float yOffset = (y - height/2f) * 0.5f * this.sizeScale;
                subPositions[i] = new Vec3(xOffset, yOffset, 0);
            }
        }
    }

    /**
     * 设置护罩的旋转角度
     * 由于UltraBarrierEntity已经继承自Entity，可以直接使用
     */
    public void setRotation(float xRot, float yRot) {
        // The previous-tick angles are set as well, so rendering doesn't interpolate from the old
        // rotation.
        this.setXRot(xRot);
        this.xRotO = xRot;
        this.setYRot(yRot);
        this.yRotO = yRot;
    }

    /**
     * 受到伤害，由子实体转发的伤害处理逻辑
     * @param source 伤害来源
     * @param amount 伤害数值
     * @param location 伤害位置
     */
    public void takeDamage(DamageSource source, float amount, @Nullable Vec3 location) {
        if (this.isInvulnerableTo(source)) {
            return;
        }

        // 计算伤害减免
        float damageReduction = 1.0f; // 默认无减免

        // 光束伤害有80%减免
        if (UltramanDamageSources.isAnyBeamDamage(source)) {
            // For example, a beam hit of 50 becomes 10 before the cap is applied.
            damageReduction = 0.2f; // 80%的减免
        }

        // 应用减免计算
        float reducedDamage = amount * damageReduction;

        // 应用最大伤害限制
        float actualDamage = Math.min(reducedDamage, DebugConfig.BARRIER_MAX_DAMAGE_PER_HIT);

        // No hit removes more than DebugConfig.BARRIER_MAX_DAMAGE_PER_HIT. Health is clamped at 0
        // by setHealth, and tick destroys the shield on its next run.
        this.setHealth(this.getHealth() - actualDamage);
        this.hurtThisTick = true;

        // 创建击中效果
        if (!this.level().isClientSide && location != null) {
            // 创建击中特效
            int particleCount = (int) (20 + Math.min(actualDamage, 30));
            // particleCount runs from 20 to 50. For example, 10 damage gives 20 + 10 = 30 sparks.
            if (this.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    location.x, location.y, location.z,
                    particleCount,
                    0.2, 0.2, 0.2,
                    0.3
                );
            }

                // 播放击中声音 - 根据伤害大小调整音量和音调
                float volume = Math.min(1.0f + actualDamage/100.0f, 1.5f);
                // For 10 damage, volume is 1.1 and pitch is 1.1. Volume reaches its 1.5 limit at
                // 50 damage, and pitch reaches its 0.9 floor at 30 damage.
                float pitch = Math.max(1.2f - actualDamage/100.0f, 0.9f);
                this.level().playSound(
                    null,
                    location.x, location.y, location.z,
                    SoundEvents.AMETHYST_BLOCK_HIT,
                    SoundSource.PLAYERS,
                    volume, // 音量随伤害增加，上限1.5
                    pitch
                );
            }
        }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> pKey) {
        super.onSyncedDataUpdated(pKey);
        // 处理尺寸缩放因子的同步更新
        if (pKey.equals(DATA_SIZE_SCALE_ID) && this.level() != null && this.level().isClientSide) {
            // 在客户端收到服务器的更新时，重新创建护盾以应用新的缩放因子
            float syncedScale = this.getSizeScale();
            // Only the client rebuilds here. The 0.01 tolerance skips a rebuild when the synced
            // scale already matches the local field, as it does after a constructor that sets
            // both.
            if (Math.abs(syncedScale - this.sizeScale) > 0.01f) {
                this.sizeScale = syncedScale;
                this.createBarrier();
                // The new parts get fresh IDs following the shield's own, so they line up with the
                // server's numbering.
                this.setId(this.getId());
            }
        }
    }

    /**
     * The hurt flag is cleared first so that exactly one forwarded hit can land during each tick.
     */
    @Override
    public void tick() {
        // 重置伤害标记
        this.hurtThisTick = false;

        // 检查护罩是否已被摧毁
        if (this.getHealth() <= 0) {
            // Destruction is checked before the lifetime and the part moves, so a shield at zero
            // health never repositions its parts again.
            this.destroy();
            return;
        }

        // 检查生命周期
        if (++age > LIFETIME) {
            // 播放消失声音
            if (!this.level().isClientSide) {
                // Expiry plays this sound, while destroy plays glass breaking and particles. Both
                // paths then discard the entity.
                this.level().playSound(
                    null,
                    this.getX(), this.getY(), this.getZ(),
                    SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, // 重生锚设置声音
                    SoundSource.PLAYERS,
                    0.8f, // 音量
                    1.5f  // 音调
                );
            }
            this.discard();
            return;
        }

        // 更新波纹相位用于视觉效果
        this.ripplePhase = (age + tickCount) * 0.05f;

        // 更新子实体位置
        for (int i = 0; i < subEntities.length; i++) {
            // Each offset is rotated about X by the negated pitch, then about Y by the negated
            // yaw, and then added to the shield position.
            BarrierPart subEntity = subEntities[i];

            // 计算子实体的世界位置，应用护罩自身的旋转角度
            // 注意：这里使用负值来匹配实体的旋转方向，并将角度从度转换为弧度
            Vec3 pos = subPositions[i]
                    .xRot(Mth.DEG_TO_RAD * (-this.getXRot()))  // xRot对应X轴旋转
                    .yRot(Mth.DEG_TO_RAD * (-this.getYRot()))  // yRot对应Y轴旋转
                    .add(this.position());

            // 更新子实体位置
            subEntity.setPos(pos);
            // Setting the previous and old positions to the new one keeps the parts from being
            // interpolated or swept from their last location.
            subEntity.xo = pos.x;
            subEntity.yo = pos.y;
            subEntity.zo = pos.z;
            subEntity.xOld = pos.x;
            subEntity.yOld = pos.y;
            subEntity.zOld = pos.z;
        }

        // 客户端特效
        if (this.level().isClientSide && age % 10 == 0) {
            // 只在血量较低时显示闪电效果
            float healthPercent = this.getHealth() / this.getMaxHealth();
            // Every 10 ticks, below 30% health, there is a one-in-two chance of a single spark
            // within about 1 block horizontally and vertically of the centre.
            if (healthPercent < 0.3f && this.level().random.nextFloat() < 0.5f) {
                this.level().addParticle(
                    ParticleTypes.ELECTRIC_SPARK,
                    this.getX() + (this.level().random.nextFloat() - 0.5) * 2,
                    this.getY() + (this.level().random.nextFloat() - 0.5) * 2,
                    this.getZ() + (this.level().random.nextFloat() - 0.5) * 0.2,
                    0, 0, 0
                );
            }
        }
    }

    /**
     * 护罩被摧毁时的处理
     * 添加了破屏特效
     */
    protected void destroy() {
        // 在服务端添加破屏特效
        if (!this.level().isClientSide) {
            // Particles are sent through ServerLevel so clients see them. The sound is played from
            // the server with a null player, so every nearby player hears it.
            if (this.level() instanceof ServerLevel serverLevel) {
                // 创建爆炸特效
                serverLevel.sendParticles(
                    ParticleTypes.FLASH,
                    this.getX(), this.getY(), this.getZ(),
                    1, // 闪光只需要一个粒子
                    0.0, 0.0, 0.0, // 无扩散
                    0.0 // 无速度
                );

                // 创建大量电火花
                serverLevel.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    this.getX(), this.getY(), this.getZ(),
                    50, // 大量粒子
                    1.0, 1.0, 0.2, // 扩散范围
                    0.5 // 速度
                );
            }

            // 播放破碎声音
            this.level().playSound(
                null,
                this.getX(), this.getY(), this.getZ(),
                SoundEvents.GLASS_BREAK, // 玻璃破碎声音
                SoundSource.PLAYERS,
                2.0f, // 音量
                0.8f  // 稍低音调
            );
        }

        // 移除实体
        this.discard();
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        // This returns the live array, so getVoxels and setId see the current parts.
        return subEntities;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        // 为子实体设置ID
        PartEntity<?>[] subEntities = this.getParts();

        for (int i = 0; i < subEntities.length; ++i) {
            // Parts take the IDs after the shield's own: with shield ID 100, the parts are 101 to
            // 164. Clients need the same numbering to match hits to parts.
            subEntities[i].setId(id + i + 1);
        }
    }

    /**
     * 获取当前护罩生命值
     */
    public float getHealth() {
        return this.entityData.get(DATA_HEALTH_ID);
    }

    /**
     * 设置护罩生命值
     */
    public void setHealth(float health) {
        // Negative values are stored as 0, which the tick check uses to trigger destruction.
        this.entityData.set(DATA_HEALTH_ID, Math.max(0, health));
    }

    /**
     * 获取护罩最大生命值
     */
    public float getMaxHealth() {
        return this.entityData.get(DATA_MAX_HEALTH_ID);
    }

    /**
     * 设置护罩最大生命值
     */
    public void setMaxHealth(float maxHealth) {
        this.entityData.set(DATA_MAX_HEALTH_ID, maxHealth);
    }

    /**
     * 获取护罩生命值百分比
     */
    public float getHealthPercent() {
        // The divisor is at least 1, so a max health of 0 can't divide by zero.
        return this.getHealth() / Math.max(1, this.getMaxHealth());
    }

    /**
     * 获取波纹相位，用于渲染
     */
    public float getRipplePhase() {
        return ripplePhase;
    }

    /**
     * 获取六边形大小，用于渲染
     */
    public float getHexagonSize() {
        // The base hexagon size of 2.5 grows with the local scale field, not the synced value.
        return hexagonSize * this.sizeScale;
    }

    /**
     * 获取尺寸缩放因子，用于渲染和子实体创建
     */
    public float getSizeScale() {
        try {
            // If the synced read throws, the local field is returned instead.
            return this.entityData.get(DATA_SIZE_SCALE_ID);
        } catch (Exception e) {
            return this.sizeScale;
        }
    }

    /**
     * 设置尺寸缩放因子
     */
    public void setSizeScale(float scale) {
        // Rebuilding replaces every part, so setId must run again to number the new parts. The
        // synced write then lets clients rebuild through onSyncedDataUpdated.
        this.sizeScale = scale;
        this.createBarrier();
        this.setId(this.getId());
        if (this.entityData != null) {
            this.entityData.set(DATA_SIZE_SCALE_ID, scale);
        }
    }

    /**
     * 获取创建此护盾的奥特曼类型
     */
    public String getOwnerUltramanType() {
        try {
            return this.entityData.get(DATA_OWNER_ULTRAMAN_TYPE);
        } catch (Exception e) {
            return "ultraman_first_normal"; // 默认值
        }
    }

    /**
     * 设置创建此护盾的奥特曼类型
     */
    public void setOwnerUltramanType(String type) {
        if (this.entityData != null) {
            this.entityData.set(DATA_OWNER_ULTRAMAN_TYPE, type != null ? type : "ultraman_first_normal");
        }
    }



    @Override
    public boolean canCollideWith(Entity pEntity) {
        // 主实体本身不会碰撞其他实体
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        // 主实体本身也可以被碰撞
        return true;
    }

    public List<VoxelShape> getVoxels() {
        List<VoxelShape> voxels = new ArrayList<>();
        for (PartEntity<?> barrierPart : this.getParts()) {
            // Each part becomes one box-shaped VoxelShape, in the same order as getParts.
            voxels.add(Shapes.create(barrierPart.getBoundingBox()));
        }
        return voxels;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder pBuilder) {
        // 初始化实体数据同步参数
        pBuilder.define(DATA_HEALTH_ID, 100.0f);
        pBuilder.define(DATA_MAX_HEALTH_ID, 100.0f);
        pBuilder.define(DATA_SIZE_SCALE_ID, 1.0f);
        pBuilder.define(DATA_OWNER_ULTRAMAN_TYPE, "ultraman_first_normal");
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag pCompound) {
        // Tag type 99 matches any numeric tag and 8 matches a string, so missing or mistyped keys
        // leave the current values unchanged.
        if (pCompound.contains("Health", 99)) {
            this.setHealth(pCompound.getFloat("Health"));
        }
        if (pCompound.contains("MaxHealth", 99)) {
            this.setMaxHealth(pCompound.getFloat("MaxHealth"));
        }
        if (pCompound.contains("Age", 99)) {
            this.age = pCompound.getInt("Age");
        }
        if (pCompound.contains("SizeScale", 99)) {
            this.setSizeScale(pCompound.getFloat("SizeScale"));
        }
        if (pCompound.contains("OwnerUltramanType", 8)) {
            this.setOwnerUltramanType(pCompound.getString("OwnerUltramanType"));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag pCompound) {
        // The keys written here are the same ones readAdditionalSaveData looks up.
        pCompound.putFloat("Health", this.getHealth());
        pCompound.putFloat("MaxHealth", this.getMaxHealth());
        pCompound.putInt("Age", this.age);
        pCompound.putFloat("SizeScale", this.getSizeScale());
        pCompound.putString("OwnerUltramanType", this.getOwnerUltramanType());
    }
}
