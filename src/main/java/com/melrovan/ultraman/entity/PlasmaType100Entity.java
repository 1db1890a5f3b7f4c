/*
 * Rideable flying mount with no AI. A riding player steers it each tick through travel, which
 * turns the body to the rider's yaw and builds motion from the rider's forward, strafe and pitch
 * input. A synched boolean marks super-acceleration. The steering player's own client decides
 * whether acceleration should be on and sends PlasmaType100SuperAccelMessage when that wish
 * differs from the synched value; the server half of tick applies damage and rolls rewards while
 * the flag is set. Up to two riders sit front and back, the first passenger is the controller, and
 * transformed players are thrown off each server tick.
 */
package com.melrovan.ultraman.entity;

import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.QuitLightItem;
import com.melrovan.ultraman.network.PlasmaType100SuperAccelMessage;
import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 等离子Type-100
 * 使用GeckoLib的坐骑实体
 * 支持宇宙闪加速模式
 */
public class PlasmaType100Entity extends Animal implements GeoEntity {
    /**
     * GeckoLib animation cache handed out by getAnimatableInstanceCache; registerControllers adds
     * nothing to it.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    // 宇宙闪加速模式数据同步
    private static final EntityDataAccessor<Boolean> DATA_SUPER_ACCEL = 
            SynchedEntityData.defineId(PlasmaType100Entity.class, EntityDataSerializers.BOOLEAN);
    
    // 加速模式配置
    private static final float SUPER_ACCEL_DAMAGE_PER_SECOND = 2.0f; // 2点伤害/秒
    /**
     * Multiplies the base speed of 10 in travel, giving 50, which after the 0.1 factor moves the
     * mount 5 blocks per tick instead of 1.
     */
    private static final float SUPER_ACCEL_SPEED_MULTIPLIER = 5.0f; // 5倍速度
    /**
     * Server-side count of consecutive accelerating ticks; it drops back to 0 whenever the flag is
     * off or a reward roll happens, so rolls come only after 200 unbroken ticks.
     */
    private int superAccelTicks = 0; // 加速时长计数
    private static final int SUPER_ACCEL_REWARD_INTERVAL = 200; // 10秒 = 200 ticks
    /**
     * Tested once per reward roll: a nextFloat below 0.1 yields the item.
     */
    private static final float DYNA_FLASH_DROP_CHANCE = 0.1f; // 10%概率
    
    // 乘骑配置
    private static final int MAX_PASSENGERS = 2; // 最多2人乘坐
    
    /**
     * 构造函数
     */
    public PlasmaType100Entity(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
        this.noCulling = true; // 禁用视锥体剔除
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Default for the synched flag, so a new mount starts without acceleration.
        builder.define(DATA_SUPER_ACCEL, false);
    }
    
    public boolean isSuperAccelerating() {
        // Reads the synched value; the client tick compares its own wish against this to decide
        // whether to send a packet.
        return this.entityData.get(DATA_SUPER_ACCEL);
    }
    
    public void setSuperAccelerating(boolean accelerating) {
        this.entityData.set(DATA_SUPER_ACCEL, accelerating);
    }
    
    /**
     * 创建实体属性
     */
    public static AttributeSupplier.Builder createAttributes() {
        // Movement speed and follow range are 0 because travel computes motion itself and no goals
        // exist; full knockback resistance keeps hits from shoving it.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0) // 使用自定义移动逻辑
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 0.0);
    }
    
    @Override
    protected void registerGoals() {
        // 不注册任何AI目标
    }
    
    @Override
    public void tick() {
        // After the base tick, four steps run in order: client request, server acceleration
        // effects, dismounting transformed players, and clearing the flag once nobody rides.
        super.tick();
        
        // 检测宇宙闪加速模式
        if (level().isClientSide && this.isVehicle() && this.getControllingPassenger() instanceof Player player) {
            Minecraft mc = Minecraft.getInstance();
            // Only the client of the player who is actually steering acts, so other clients
            // watching the mount send nothing.
            if (mc.player == player) {
                boolean inMars = level().dimension() == ModDimensions.MARS_LEVEL;
                boolean sprintDown = mc.options.keySprint.isDown();
                // Acceleration is wanted only in the Mars dimension with sprint held and positive
                // forward input; releasing any one of the three makes shouldAccel false.
                boolean shouldAccel = inMars && sprintDown && player.zza > 0;
                
                // A packet goes out only on a mismatch with the synched flag, so it is sent again
                // on every tick while the two differ, and a matching state sends nothing.
                if (shouldAccel != this.isSuperAccelerating()) {
                    PacketDistributor.sendToServer(
                        new PlasmaType100SuperAccelMessage(shouldAccel)
                    );
                }
            }
        }
        
        // 服务端处理加速模式效果
        if (!level().isClientSide && isSuperAccelerating()) {
            // Runs only on the server while the flag is set; the else branch resets the count on
            // clients and whenever acceleration stops, so partial progress toward a reward is
            // lost.
            superAccelTicks++;
            
            // 每秒受到伤害
            if (this.tickCount % 20 == 0) {
                this.hurt(damageSources().generic(), SUPER_ACCEL_DAMAGE_PER_SECOND);
            }
            
            // 每10秒有概率获得歪歪噜光
            if (superAccelTicks >= SUPER_ACCEL_REWARD_INTERVAL) {
                // Resetting before the roll means a failed roll still waits another full 200
                // ticks.
                superAccelTicks = 0;
                
                // 10%概率获得歪歪噜光
                if (random.nextFloat() < DYNA_FLASH_DROP_CHANCE) {
                    // Only the controlling passenger is rewarded; with no player driver the roll
                    // is spent and nothing is given.
                    if (this.getControllingPassenger() instanceof Player driver) {
                        ItemStack dropItem = new ItemStack(ModItems.QUIT_LIGHT.get());
                        QuitLightItem.setStoredForm(dropItem, "ultraman_dyna_flash");
                        
                        // When the inventory cannot take the stack, it is dropped at the driver
                        // instead.
                        if (!driver.getInventory().add(dropItem)) {
                            driver.drop(dropItem, false);
                        }
                        
                        // Passing false sends the message to chat rather than the action bar.
                        driver.displayClientMessage(Component.translatable("message.ultraman_mod.plasma_type_100.dyna_flash_reward"), false);
                    }
                }
            }
        } else {
            // 重置计数器
            superAccelTicks = 0;
        }
        
        // 当奥特曼变身时，强制下坐骑
        if (!level().isClientSide && this.isVehicle()) {
            // Every player passenger is checked, not just the driver, and any transformed one is
            // dismounted.
            for (Entity passenger : this.getPassengers()) {
                if (passenger instanceof Player player) {
                    // A failure while reading the attachment is swallowed, which leaves that
                    // player seated.
                    try {
                        UltramanEnergyData data = 
                            UltramanEnergyData.getData(player);
                        if (data.isTransformed()) {
                            player.stopRiding();
                        }
                    } catch (Exception e) {
                        // 忽略获取数据失败的情况
                    }
                }
            }
        }
        
        // 确保没有乘客时关闭加速模式
        if (!this.isVehicle() && this.isSuperAccelerating()) {
            // Clears the flag once the last rider leaves, so a remount starts unaccelerated.
            this.setSuperAccelerating(false);
        }
    }
    
    @Override
    public boolean isPushable() {
        return false;
    }
    
    @Override
    public boolean canBeCollidedWith() {
        return true;
    }
    
    /**
     * Same two-rider limit as mobInteract, so a third rider is refused.
     */
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // 支持最多2人乘坐（一前一后）
        return this.getPassengers().size() < MAX_PASSENGERS;
    }
    
    @Override
    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (this.hasPassenger(passenger)) {
            // The seat follows list order. Index 0 is the first passenger, and therefore the
            // controller, and sits 1 block ahead. Index 1 sits 0.5 behind. Any other index keeps
            // localZ at 0.
            int index = this.getPassengers().indexOf(passenger);
            
            // 前后两个位置（相对于机体）
            double localX = 0.0;
            double localY = 0.5;
            double localZ = 0.0;
            
            // 根据索引设置位置
            switch (index) {
                case 0 -> localZ = 1.0; // 前排（驾驶员）
                case 1 -> localZ = -0.5; // 后排（乘客）
            }
            
            // 应用Y轴旋转
            Vec3 localOffset = new Vec3(localX, 0, localZ);
            // Rotating by minus the yaw maps the local forward axis onto the facing. At yaw 90,
            // (0,0,1) becomes about (-1,0,0), which puts the front seat 1 block toward -X; height
            // is added separately as 0.5.
            Vec3 rotatedOffset = localOffset.yRot((float) Math.toRadians(-this.getYRot()));
            
            double px = this.getX() + rotatedOffset.x;
            double py = this.getY() + localY;
            double pz = this.getZ() + rotatedOffset.z;
            
            moveFunction.accept(passenger, px, py, pz);
        }
    }
    
    @Override
    public boolean isNoGravity() {
        return false;
    }
    
    @Override
    public boolean isInWall() {
        // Reporting false keeps the body from counting as stuck inside blocks, so in-wall checks
        // do not fire.
        return false;
    }
    
    @Override
    protected void checkInsideBlocks() {
        // 不检查内部方块
    }
    
    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }
    
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only main-hand clicks on the server seat the player; when two already ride, the click
        // falls through to Animal's handling.
        if (!level().isClientSide && hand == InteractionHand.MAIN_HAND) {
            // 允许多人乘骑
            if (this.getPassengers().size() < MAX_PASSENGERS) {
                player.startRiding(this);
                return InteractionResult.SUCCESS;
            }
        }
        return super.mobInteract(player, hand);
    }
    
    @Nullable
    public LivingEntity getControllingPassenger() {
        // The first passenger drives. A non-living first passenger means no controller, so travel
        // falls back to normal movement and no acceleration reward is given.
        Entity entity = this.getFirstPassenger();
        return entity instanceof LivingEntity ? (LivingEntity) entity : null;
    }
    
    @Override
    public void travel(Vec3 movementInput) {
        if (this.isVehicle() && this.getControllingPassenger() instanceof Player player) {
            // 设置身体朝向为玩家视角方向
            this.setYRot(player.getYRot());
            // Setting the previous yaw as well makes the turn take effect at once instead of being
            // interpolated from the old heading.
            this.yRotO = this.getYRot();
            this.setXRot(0.0F);
            this.setRot(this.getYRot(), this.getXRot());
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.yBodyRot;
            
            // zza and xxa are the rider's forward and strafe inputs, positive for forward and
            // left.
            float forward = player.zza;  // 前后
            float strafe = player.xxa;   // 左右
            
            // 计算基础移动速度
            float baseSpeed = 10.0f;
            
            // 如果处于加速模式，使用5倍速度
            float speed = isSuperAccelerating() ? baseSpeed * SUPER_ACCEL_SPEED_MULTIPLIER : baseSpeed;
            
            Vec3 motion = this.getDeltaMovement();
            
            // 处理垂直移动（上下）
            double vertical = 0.0;
            // Pitch steers height only while forward is pushed. Looking 30 degrees up gives
            // -sin(-30°) = 0.5, times 10 times 0.1, for 0.5 up per tick. In acceleration the same
            // pitch gives 2.5, which is clamped to 1.0.
            if (forward > 0) {
                // 前进时，根据视角俯仰角决定上下移动
                // 俯仰角范围：-90（正上方）到 90（正下方）
                // 向上看（负角度）时上升，向下看（正角度）时下降
                double pitchAngle = player.getXRot();
                // 反转符号：向上看时pitch为负，应该产生正的vertical（上升）
                vertical = -Math.sin(Math.toRadians(pitchAngle)) * speed * 0.1;
                vertical = Math.max(-1.0, Math.min(1.0, vertical)); // 限制垂直速度
            } else {
                // 不按前进键时，垂直速度逐渐衰减
                vertical = motion.y * 0.9;
            }
            
            // 根据玩家输入计算水平移动方向
            if (forward == 0.0F && strafe == 0.0F) {
                // 没有输入时，减速但保持垂直移动
                motion = new Vec3(motion.x * 0.9, vertical, motion.z * 0.9);
            } else {
                // 转换为世界空间坐标
                double moveX = strafe * Math.cos(Math.toRadians(this.getYRot())) -
                              forward * Math.sin(Math.toRadians(this.getYRot()));
                // At yaw 0 with forward 1 and strafe 0, moveX is 0 and moveZ is 1, so the mount
                // heads toward +Z, its facing. Combined forward and strafe input is not
                // normalized, so a diagonal has length about 1.41.
                double moveZ = strafe * Math.sin(Math.toRadians(this.getYRot())) +
                              forward * Math.cos(Math.toRadians(this.getYRot()));
                
                // 应用速度到运动向量
                motion = new Vec3(moveX * speed * 0.1, vertical, moveZ * speed * 0.1);
            }
            
            // Horizontal motion is replaced rather than added to, so speed follows input
            // immediately; move then resolves collisions.
            this.setDeltaMovement(motion);
            this.move(MoverType.SELF, this.getDeltaMovement());
        } else {
            // 非控制状态：应用重力
            super.travel(movementInput);
        }
    }
    
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // 免疫摔落伤害
        return false;
    }
    
    /**
     * Damage whose causing entity is one of the riders is ignored; sources with no entity, such as
     * the acceleration damage, go through.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // 免疫乘骑者造成的伤害
        if (source.getEntity() != null && this.hasPassenger(source.getEntity())) {
            return false;
        }
        return super.hurt(source, amount);
    }
    
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHitIn) {
        // 死亡时额外掉落自身物品
        super.dropCustomDeathLoot(level, source, recentlyHitIn);
        // Spawns the mount's own item after the normal loot.
        this.spawnAtLocation(new ItemStack(ModItems.PLASMA_TYPE_100.get()));
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 不注册动画控制器
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
    
    /**
     * 不支持繁殖
     */
    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }
    
    @Override
    public boolean canMate(Animal otherAnimal) {
        // Breeding is shut off at every step: there is no offspring, no mate and no food item.
        return false;
    }
    
    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }
}
