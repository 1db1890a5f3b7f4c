/*
 * A two-seat rideable vehicle mob built on Animal with GeckoLib rendering. It has no AI goals,
 * cannot breed or be fed, and takes no fall damage. Players board it by a main-hand interaction on
 * the server, and positionRider seats the first rider in front and the second behind, rotated with
 * the vehicle's yaw. Each server tick, any riding player whose UltramanEnergyData reports being
 * transformed is dismounted. While the first passenger is a player, travel replaces normal
 * movement: the vehicle takes that player's yaw, moves horizontally from their forward and strafe
 * input, and climbs or dives from their pitch while moving forward.
 */
package com.melrovan.ultraman.entity;

import com.melrovan.ultraman.item.ModItems;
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

public class GutsWing2Entity extends Animal implements GeoEntity {
    /**
     * Animation cache for this instance, returned by getAnimatableInstanceCache for GeckoLib.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    /**
     * Read by both canAddPassenger and mobInteract; positionRider has seat cases only for indices
     * 0 and 1, so any further index would sit at the centre offset (0, 0.5, 0).
     */
    private static final int MAX_PASSENGERS = 2; // 可乘坐 2 个玩家

    public GutsWing2Entity(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
        // Frustum culling is turned off, so the renderer draws the model even when the entity's
        // own position is off screen.
        this.noCulling = true;
    }

    /**
     * Zero movement speed and follow range give it no self-driven motion; piloted movement in
     * travel sets the velocity directly and never reads MOVEMENT_SPEED, and a knockback resistance
     * of 1.0 cancels knockback entirely.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 0.0);
    }

    @Override
    protected void registerGoals() {
        // 无 AI 目标
    }

    @Override
    public void tick() {
        // The rider check runs after the normal entity tick, and only on the server, since
        // dismounting is authoritative there.
        super.tick();
        // 乘客已变身为奥特曼时，强制下机
        if (!this.level().isClientSide && this.isVehicle()) {
            for (Entity passenger : this.getPassengers()) {
                if (passenger instanceof Player player) {
                    // If reading the energy data throws, the player stays mounted this tick and is
                    // checked again on the next one.
                    try {
                        UltramanEnergyData data = UltramanEnergyData.getData(player);
                        if (data.isTransformed()) {
                            player.stopRiding();
                        }
                    } catch (Exception ignored) {
                        // 玩家数据未就绪时跳过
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
        // Returns true only while 0 or 1 passengers are aboard.
        return this.getPassengers().size() < MAX_PASSENGERS;
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        if (this.hasPassenger(passenger)) {
            // The list position decides the seat; index 0 is also the passenger that
            // getControllingPassenger returns, so the pilot always sits in front.
            int index = this.getPassengers().indexOf(passenger);
            double localX = 0.0;
            double localY = 0.5;  // 座位偏高
            double localZ = 0.0;

            // 骑手索引 0：前座
            // 骑手索引 1：后座
            switch (index) {
                case 0:
                    localZ = 1.0;   // 前方
                    break;
                case 1:
                    localZ = -0.5;  // 后方
                    break;
            }

            // 按机体朝向旋转座位偏移
            Vec3 localOffset = new Vec3(localX, 0, localZ);
            // Yaw is negated so that the local +Z seat offset lines up with the way the vehicle
            // faces. For example, at yaw 90 the front offset (0, 0, 1) becomes (-1, 0, 0), which
            // lies toward −X, the facing direction at that yaw.
            Vec3 rotatedOffset = localOffset.yRot((float) Math.toRadians(-this.getYRot()));

            double px = this.getX() + rotatedOffset.x;
            // Height is added unrotated, so both seats sit 0.5 above the vehicle's position
            // whatever the yaw.
            double py = this.getY() + localY;
            double pz = this.getZ() + rotatedOffset.z;

            moveFunction.accept(passenger, px, py, pz);
        }
    }

    @Override
    public boolean isNoGravity() {
        // Gravity acts on the vehicle; while it is piloted, travel overwrites the vertical
        // velocity each tick instead.
        return false;
    }

    @Override
    public boolean isInWall() {
        // Reporting never-in-wall keeps the vehicle from taking suffocation damage inside blocks.
        return false;
    }

    @Override
    protected void checkInsideBlocks() {
        // 不触发内部方块副作用
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        // Keeps the vehicle from being removed when the difficulty is Peaceful.
        return false;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only a server-side main-hand click tries to mount; off-hand and client calls go straight
        // to the Animal default.
        if (!this.level().isClientSide && hand == InteractionHand.MAIN_HAND) {
            // 如果有空位，尝试骑乘
            if (this.getPassengers().size() < MAX_PASSENGERS) {
                player.startRiding(this);
                return InteractionResult.SUCCESS;
            }
        }
        return super.mobInteract(player, hand);
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        // 第一位乘客为驾驶者
        Entity passenger = this.getFirstPassenger();
        // Only the first passenger is considered; a non-living first passenger yields null, and
        // travel then falls back to the default movement.
        if (passenger instanceof LivingEntity) {
            return (LivingEntity) passenger;
        }
        return null;
    }

    @Override
    public void travel(Vec3 travelVector) {
        // Piloted movement needs the first passenger to be a Player; otherwise the vanilla travel
        // runs, which does nothing with a movement speed of 0 but can still apply gravity.
        if (this.isVehicle() && this.getControllingPassenger() instanceof Player player) {
            // 机体朝向与驾驶者一致
            this.setYRot(player.getYRot());
            // Setting the previous yaw equal to the new one makes the turn snap with the pilot
            // rather than being interpolated from last tick.
            this.yRotO = this.getYRot();
            // Pitch is forced to zero so the vehicle body stays level while the climb angle comes
            // from the pilot's own pitch.
            this.setXRot(0.0f);
            this.setRot(this.getYRot(), this.getXRot());
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.yBodyRot;
            
            float forward = player.zza; // W/S
            float strafe = player.xxa;   // A/D
            // Scaled by 0.1 below, this gives 1 block per tick per unit of input, or 2 when
            // sprinting.
            float speed = 10f;
            
            // 疾跑时速度加倍
            if (player.isSprinting()) {
                speed *= 2.0f;
            }
            
            // W/A/S/D 控制移动
            net.minecraft.world.phys.Vec3 motion = this.getDeltaMovement();
            double vertical = 0;
            
            // 前进时根据俯仰角决定上升/下降
            if (forward > 0) {
                double pitch = player.getXRot(); // -90 到 90，负值向上看，正值向下看
                // Looking up gives negative pitch, so the result is positive (a climb). Example:
                // pitch −30 gives −sin(−30°)·10·0.1 = 0.5; pitch −90 while sprinting gives 2.0,
                // which the clamp cuts to 1.0.
                vertical = -Math.sin(Math.toRadians(pitch)) * speed * 0.1;
                // 限制垂直速度
                vertical = Math.max(-1.0, Math.min(1.0, vertical));
            } else {
                // 无前进输入时，垂直速度逐渐衰减
                vertical = motion.y * 0.9;
            }
            
            // Only with no forward or strafe input does the horizontal velocity decay, by 10% per
            // tick; with any input, the branch below replaces it outright with no inertia.
            if (forward == 0 && strafe == 0) {
                // 没有输入时减速
                motion = new net.minecraft.world.phys.Vec3(motion.x * 0.9, vertical, motion.z * 0.9);
            } else {
                // W/A/S/D 控制水平移动（按机体朝向）
                double moveX = strafe * Math.cos(Math.toRadians(this.getYRot())) - forward * Math.sin(Math.toRadians(this.getYRot()));
                double moveZ = strafe * Math.sin(Math.toRadians(this.getYRot())) + forward * Math.cos(Math.toRadians(this.getYRot()));
                motion = new net.minecraft.world.phys.Vec3(moveX * speed * 0.1, vertical, moveZ * speed * 0.1);
            }
            
            this.setDeltaMovement(motion);
            // MoverType.SELF movement still collides with blocks.
            this.move(MoverType.SELF, this.getDeltaMovement());
            // Returning here skips super.travel, so gravity and friction are not applied on top of
            // the piloted velocity.
            return;
        }
        
        // 默认行为（无驾驶者时）
        super.travel(travelVector);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource damageSource) {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // 防止骑手攻击
        if (source.getEntity() != null && this.hasPassenger(source.getEntity())) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHitIn) {
        // Normal death loot drops first, then one GUTS_WING_2 item is added.
        super.dropCustomDeathLoot(level, source, recentlyHitIn);
        // 死亡时掉落 GUTS_WING_2 物品
        this.spawnAtLocation(new ItemStack(ModItems.GUTS_WING_2.get()));
    }

    // GeckoLib 集成
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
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
        return false; // 无法繁殖
    }

    @Override
    public boolean isFood(ItemStack itemStack) {
        return false; // 不能被投喂
    }
}
