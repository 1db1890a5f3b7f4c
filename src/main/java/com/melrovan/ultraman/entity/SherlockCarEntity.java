/*
 * Land vehicle with no AI that up to two players ride side by side, steered by the first
 * passenger. travel turns the body to the driver's yaw, builds horizontal motion from forward and
 * strafe input at a fixed speed, adds its own gravity, and undoes horizontal moves that hit
 * something. A synched byte records none, forward or backward. The driver's forward input writes
 * it in both tick and travel, and the GeckoLib predicate reads it to pick a looping animation. On
 * each server tick a transformed driver is dismounted before the state is updated.
 */
package com.melrovan.ultraman.entity;

import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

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

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 扎基希洛克号汽车
 * 最多两人乘坐的陆地交通工具
 * 使用GeckoLib播放前进/后退动画
 */
public class SherlockCarEntity extends Animal implements GeoEntity {
    /**
     * GeckoLib cache holding the state of the single controller added in registerControllers.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    // 动画定义
    private static final RawAnimation FORWARD_ANIM = RawAnimation.begin().thenLoop("sherlockcar_fwd");
    /**
     * predicate chooses between the two loops from the synched move state.
     */
    private static final RawAnimation BACKWARD_ANIM = RawAnimation.begin().thenLoop("sherlockcar_bwd");
    
    // 移动状态数据
    private static final EntityDataAccessor<Byte> DATA_MOVE_STATE = 
            SynchedEntityData.defineId(SherlockCarEntity.class, EntityDataSerializers.BYTE);
    /**
     * Values stored in DATA_MOVE_STATE; predicate matches only 1 and 2, so 0 or anything else
     * plays nothing.
     */
    private static final byte MOVE_NONE = 0;
    private static final byte MOVE_FORWARD = 1;
    private static final byte MOVE_BACKWARD = 2;
    
    // 乘骑配置
    private static final int MAX_PASSENGERS = 2; // 最多2人乘坐（驾驶员+乘客）
    
    /**
     * 构造函数
     */
    public SherlockCarEntity(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
        this.noCulling = true; // 禁用视锥体剔除
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // 注册移动状态
        builder.define(DATA_MOVE_STATE, MOVE_NONE);
    }
    
    @Override
    public void tick() {
        super.tick();
        
        // 当奥特曼变身时，强制下坐骑
        if (!level().isClientSide && this.isVehicle() && this.getControllingPassenger() instanceof Player player) {
            // Only the controlling passenger is checked, so a second rider who transforms stays
            // seated.
            try {
                UltramanEnergyData data = 
                    UltramanEnergyData.getData(player);
                if (data.isTransformed()) {
                    player.stopRiding();
                    // Returning skips the move-state update for this tick; the last written state
                    // stays until the next write.
                    return;
                }
            } catch (Exception e) {
                // 忽略获取数据失败的情况
            }
            
            // 根据玩家输入更新移动状态
            float forward = player.zza;
            
            // The sign of forward input alone picks the state, so strafing with no forward input
            // counts as none.
            if (forward > 0) {
                setMoveState(MOVE_FORWARD);
            } else if (forward < 0) {
                setMoveState(MOVE_BACKWARD);
            } else {
                setMoveState(MOVE_NONE);
            }
        }
    }
    
    /**
     * 创建实体属性
     */
    public static AttributeSupplier.Builder createAttributes() {
        // Same zero speed and follow range as a goal-less mob moved by travel, but with 20 health.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0) // 使用自定义移动逻辑
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 0.0);
    }
    
    @Override
    protected void registerGoals() {
        // 不注册任何AI目标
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
     * Shares the two-rider limit with mobInteract.
     */
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // 支持最多2人乘坐（驾驶员+乘客）
        return this.getPassengers().size() < MAX_PASSENGERS;
    }
    
    @Override
    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (this.hasPassenger(passenger)) {
            // Index 0, the driver, sits 0.8 toward local +X and 0.1 forward; index 1 mirrors it at
            // -0.8 and 0.1 back. At yaw 0 the offsets are used unrotated, putting the driver at
            // x+0.8, z+0.1.
            int index = this.getPassengers().indexOf(passenger);
            
            // 左右两个座位（相对于车身）
            double localX = 0.0;
            double localY = 0.1;  // 稍微低一点，坐在座位上
            double localZ = 0.0;
            
            // 根据索引设置位置
            switch (index) {
                case 0 -> { // 驾驶员（第一个乘客）
                    localX = 0.8;
                    localZ = 0.1; // 稍靠前
                }
                case 1 -> { // 乘客（第二个乘客）
                    localX = -0.8;
                    localZ = -0.1; // 稍靠后
                }
            }
            
            // 应用Y轴旋转
            Vec3 localOffset = new Vec3(localX, 0, localZ);
            // At yaw 90 the driver offset (0.8,0,0.1) becomes about (-0.1,0,0.8).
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
        // Reporting false keeps the body from counting as stuck inside blocks.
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
        // Handles only server-side main-hand clicks; anything else goes to Animal's handling.
        if (!level().isClientSide && hand == InteractionHand.MAIN_HAND) {
            player.getItemInHand(hand);
            
            // 检查是否是蹲下右键（下坐骑）
            if (player.isShiftKeyDown() && this.hasPassenger(player)) {
                // A shift-click on the car you are riding dismounts you before the capacity check
                // is reached.
                player.stopRiding();
                return InteractionResult.SUCCESS;
            }
            
            // 普通右键乘坐
            if (this.getPassengers().size() < MAX_PASSENGERS) {
                player.startRiding(this);
                return InteractionResult.SUCCESS;
            } else {
                // true shows the full message on the action bar; FAIL is returned instead of
                // falling through to Animal's handling.
                player.displayClientMessage(Component.translatable("message.ultraman_mod.sherlockcar.full"), true);
                return InteractionResult.FAIL;
            }
        }
        return super.mobInteract(player, hand);
    }
    
    @Nullable
    public LivingEntity getControllingPassenger() {
        // The first passenger controls the car, and a non-living one means none, so travel uses
        // normal movement.
        Entity entity = this.getFirstPassenger();
        return entity instanceof LivingEntity ? (LivingEntity) entity : null;
    }
    
    /**
     * 获取当前是否前进
     */
    public boolean isMovingForward() {
        // Reads the synched byte, so clients see the state written on the server even without
        // running tick's input branch.
        return this.entityData.get(DATA_MOVE_STATE) == MOVE_FORWARD;
    }
    
    /**
     * 获取当前是否后退
     */
    public boolean isMovingBackward() {
        return this.entityData.get(DATA_MOVE_STATE) == MOVE_BACKWARD;
    }
    
    /**
     * 设置移动状态
     */
    private void setMoveState(byte state) {
        // Called from tick and travel on every pass, even when the value has not changed.
        this.entityData.set(DATA_MOVE_STATE, state);
    }
    
    @Override
    public void travel(Vec3 movementInput) {
        // Only a player driver takes this branch; otherwise vanilla travel moves the car.
        if (this.isVehicle() && this.getControllingPassenger() instanceof Player player) {
            // 设置身体朝向为玩家视角方向
            this.setYRot(player.getYRot());
            this.yRotO = this.getYRot();
            this.setXRot(0.0F);
            this.setRot(this.getYRot(), this.getXRot());
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.yBodyRot;
            
            float forward = player.zza;  // 前后
            float strafe = player.xxa;   // 左右
            
            // 平缓的移动速度
            float speed = 0.5f;
            
            // 记录移动前的位置
            double prevX = this.getX();
            double prevZ = this.getZ();
            
            Vec3 motion = this.getDeltaMovement();
            
            // 只有在没有输入时才减速
            if (forward == 0.0F && strafe == 0.0F) {
                // With no input, horizontal speed decays by 0.8 each tick (0.5, then 0.4, then
                // 0.32) while vertical motion is kept.
                motion = new Vec3(motion.x * 0.8, motion.y, motion.z * 0.8);
                setMoveState(MOVE_NONE);
            } else {
                // 更新移动状态（根据前后移动显示动画）
                if (forward > 0) {
                    setMoveState(MOVE_FORWARD); // 前进
                } else if (forward < 0) {
                    setMoveState(MOVE_BACKWARD); // 后退
                } else {
                    setMoveState(MOVE_NONE);
                }
                
                // 转换为世界空间坐标
                double moveX = strafe * Math.cos(Math.toRadians(this.getYRot())) -
                              forward * Math.sin(Math.toRadians(this.getYRot()));
                // At yaw 0, forward 1 gives moveX 0 and moveZ 1, so motion is 0.5 block per tick
                // toward +Z. Forward and strafe together are not normalized, which gives about
                // 0.71.
                double moveZ = strafe * Math.sin(Math.toRadians(this.getYRot())) +
                              forward * Math.cos(Math.toRadians(this.getYRot()));
                
                // 应用速度
                motion = new Vec3(moveX * speed, motion.y, moveZ * speed);
            }
            
            // 应用重力
            if (!this.onGround()) {
                // While airborne, 0.08 is subtracted each tick with no cap; on the ground vertical
                // motion is set to zero.
                motion = motion.add(0, -0.08, 0);
            } else {
                motion = new Vec3(motion.x, 0, motion.z);
            }
            
            this.setDeltaMovement(motion);
            this.move(MoverType.SELF, this.getDeltaMovement());
            
            // 防止穿墙：检测碰撞并阻止移动
            if (this.horizontalCollision) {
                // A horizontal collision puts X and Z back where they were before move and zeroes
                // horizontal motion, so the car stops at a wall rather than sliding along it; the
                // vertical result of the move is kept.
                this.setPos(prevX, this.getY(), prevZ);
                this.setDeltaMovement(new Vec3(0, this.getDeltaMovement().y, 0));
            }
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
     * Damage caused by one of the riders is ignored; sources with no entity, or with a non-rider,
     * go through.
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
        // Spawns the car's own item after the normal loot.
        this.spawnAtLocation(new ItemStack(ModItems.SHERLOCK_CAR.get()));
    }
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a 5-tick transition, which calls predicate to choose what plays.
        controllers.add(new AnimationController<>(this, "controller", 5, this::predicate));
    }
    
    /**
     * setAndContinue keeps the chosen loop running; when the state is none, STOP halts the
     * animation.
     */
    private PlayState predicate(AnimationState<SherlockCarEntity> state) {
        if (this.isMovingForward()) {
            // 播放前进动画
            return state.setAndContinue(FORWARD_ANIM);
        } else if (this.isMovingBackward()) {
            // 播放后退动画
            return state.setAndContinue(BACKWARD_ANIM);
        }
        // 静止时停止动画
        return PlayState.STOP;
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
        // Breeding is shut off at every step: there is no offspring, no mate and no food item.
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
