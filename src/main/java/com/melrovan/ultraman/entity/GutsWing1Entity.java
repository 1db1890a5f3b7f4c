/*
 * A two-seat rideable craft that cannot move on its own and flies under its first passenger's
 * control. Players board by right-clicking with the main hand, and positionRider places each rider
 * at a seat offset rotated to the craft's yaw. While a player pilots it, travel sets velocity
 * straight from that player's input and view pitch; otherwise normal mob physics apply. Server
 * ticks dismount riding players who are transformed, and breeding, fall damage and damage from its
 * own riders are disabled.
 */
package com.melrovan.ultraman.entity;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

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

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Guts Wing-1 战机实体
 * 可搭载2人，玩家右键点击进入
 */
public class GutsWing1Entity extends Animal implements GeoEntity {
    
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    private static final int MAX_PASSENGERS = 2;
    
    public GutsWing1Entity(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
        // 禁用视锥剔除
        this.noCulling = true;
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance of 1.0 cancels knockback entirely.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0) // 不能自己移动
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 0.0);
    }
    
    @Override
    protected void registerGoals() {
        // 不需要AI目标
    }
    
    @Override
    public void tick() {
        super.tick();
        
        // Only the server checks, and only while something rides it; the try sits inside the loop,
        // so an exception for one player is ignored and the remaining passengers are still
        // checked.
        if (!this.level().isClientSide && this.isVehicle()) {
            // 检查乘客是否变身，如果变身则强制下机
            for (Entity passenger : this.getPassengers()) {
                if (passenger instanceof Player player) {
                    try {
                        UltramanEnergyData data = UltramanEnergyData.getData(player);
                        if (data.isTransformed()) {
                            player.stopRiding();
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }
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
    
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Counts current riders, so a third entity is refused however it tries to mount, not only
        // through mobInteract.
        return this.getPassengers().size() < MAX_PASSENGERS;
    }
    
    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        if (this.hasPassenger(passenger)) {
            // A seat follows the rider's index in the passenger list, so when the first rider
            // leaves, the second moves into seat 0 and becomes the pilot.
            int index = this.getPassengers().indexOf(passenger);
            
            double localX = 0.0; // 水平左右偏移
            double localY = 0.5; // 垂直高度偏移
            double localZ = 0.0; // 前后偏移
            
            switch (index) {
                case 0 -> {
                    // 第一个座位
                    localZ = 1.0;
                }
                case 1 -> {
                    // 第二个座位
                    localZ = -0.5;
                }
            }
            
            // 旋转偏移以匹配实体朝向
            Vec3 localOffset = new Vec3(localX, 0, localZ);
            // Negated yaw turns the local offset into world space: at yaw 90, seat 0's z offset of
            // 1.0 becomes x -1.0, one block toward -X, the way the craft faces.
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
    
    /**
     * Never reporting itself inside a wall spares it suffocation damage, and the empty
     * checkInsideBlocks skips effects of blocks it overlaps.
     */
    @Override
    public boolean isInWall() {
        return false;
    }
    
    @Override
    protected void checkInsideBlocks() {
    }
    
    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }
    
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // 只在主手右键时触发
        if (!this.level().isClientSide && hand == InteractionHand.MAIN_HAND) {
            // Boarding happens only on the server with the main hand and a free seat; any other
            // case falls through to the default Animal handling.
            if (this.getPassengers().size() < MAX_PASSENGERS) {
                player.startRiding(this);
                return InteractionResult.SUCCESS;
            }
        }
        return super.mobInteract(player, hand);
    }
    
    @Nullable
    public LivingEntity getControllingPassenger() {
        // The first passenger is the pilot; travel uses player input only when this is a Player.
        Entity firstPassenger = this.getFirstPassenger();
        return firstPassenger instanceof LivingEntity ? (LivingEntity) firstPassenger : null;
    }
    
    @Override
    public void travel(Vec3 travelVector) {
        if (this.isVehicle() && this.getControllingPassenger() instanceof Player player) {
            // 玩家控制：使用客户端同步过来的旋转和移动
            // 我们需要根据 player 的 input 自己计算 deltaMovement
            
            // 同步朝向
            this.setYRot(player.getYRot());
            this.yRotO = this.getYRot();
            this.setXRot(0); // 飞机不点头，保持水平
            this.setRot(this.getYRot(), this.getXRot());
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.yBodyRot;
            
            // 获取移动输入
            float forward = player.zza; // 前后
            float strafe = player.xxa;  // 左右
            // Velocity is input times speed times 0.1, so full forward input moves 1.0 block per
            // tick, or 2.0 while sprinting.
            float speed = 10.0f; // 高速飞行
            
            // 如果按下加速键 (Sprint)
            if (player.isSprinting()) {
                speed *= 2.0f; // 极速
            }
            
            Vec3 motion = this.getDeltaMovement();
            
            // 垂直移动逻辑 (根据俯仰角 Pitch)
            // player.getXRot(): -90 (向上看) -> +90 (向下看)
            // 只有在按下前进键时，视角才控制升降
            double vertical = 0;
            if (forward > 0) {
                double pitch = player.getXRot();
                // 向上看(负值)时上升 (vertical > 0)，向下看(正值)时下降 (vertical < 0)
                // 使用正弦函数控制倾斜角度
                vertical = -Math.sin(Math.toRadians(pitch)) * speed * 0.1;
                // 限制最大升降速度
                vertical = Math.max(-1.0, Math.min(1.0, vertical));
            } else {
                // 不前进时，垂直速度逐渐归零 (产生滑翔感或缓慢下落)
                vertical = motion.y * 0.9; // 阻尼
            }
            
            if (forward == 0 && strafe == 0) {
                // 悬停/停止逻辑：水平减速，垂直作用
                motion = new Vec3(motion.x * 0.9, vertical, motion.z * 0.9);
            } else {
                // 转换为世界坐标移动向量
                double moveX = strafe * Math.cos(Math.toRadians(this.getYRot())) - forward * Math.sin(Math.toRadians(this.getYRot()));
                double moveZ = strafe * Math.sin(Math.toRadians(this.getYRot())) + forward * Math.cos(Math.toRadians(this.getYRot()));
                
                // 设置新的速度 (应用速度)
                motion = new Vec3(moveX * speed * 0.1, vertical, moveZ * speed * 0.1);
            }
            
            this.setDeltaMovement(motion);
            // super.travel is skipped in this branch, so vanilla gravity and friction are not
            // applied to a piloted craft.
            this.move(MoverType.SELF, this.getDeltaMovement());
            
        } else {
            // 无人控制时受重力影响（悬停或下落）
            // 简单的下落逻辑
            super.travel(travelVector);
        }
    }
    
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }
    
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Hits whose source entity is one of its own riders are refused, so the pilot cannot
        // damage the craft from inside.
        if (source.getEntity() != null && this.hasPassenger(source.getEntity())) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);
    }
    
    // GeckoLib Animation
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 不注册动画控制器
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
    
    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }
    
    @Override
    public boolean canMate(Animal otherAnimal) {
        return false;
    }
    
    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }
}
