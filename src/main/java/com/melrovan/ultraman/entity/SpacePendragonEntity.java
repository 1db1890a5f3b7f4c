/*
 * A rideable flying vehicle mob with GeckoLib animations, room for five riders and a link to a
 * separate cockpit. Its one collision part is driven entirely by the host: setId gives the part
 * the next id, and each aiStep moves the part onto the body after normal movement. Clicking it
 * either seats the player, with positionRider placing each rider by list index and rotating the
 * seat by yaw, or, when sneaking empty-handed, teleports the player to the cockpit named by a
 * matching key in their inventory. While the first passenger is a player, travel replaces vanilla
 * movement with flight steered by that player's look and input. The bound cockpit id is stored in
 * the entity's NBT.
 */
package com.melrovan.ultraman.entity;

import com.melrovan.ultraman.entity.part.SpacePendragonPart;
import com.melrovan.ultraman.item.SpacePendragonKeyItem;
import com.melrovan.ultraman.pendragon.dimension.PendragonCockpitTeleporter;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.neoforged.neoforge.entity.PartEntity;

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
 * 太空潘德拉肯实体类。
 * 使用GeckoLib动画来模拟飞行动作。
 * 最多可容纳5个乘客：前方一个，中排左右各一个，后排左右各一个。
 */
public class SpacePendragonEntity extends Animal implements GeoEntity {
    // GeckoLib缓存实例
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    // 多部件实体数组
    private final SpacePendragonPart[] parts;
    
    // 主体部件（用于碰撞和骑乘）
    private final SpacePendragonPart mainBodyPart;
    
    // 绑定的驾驶舱UUID
    @Nullable
    private UUID boundCockpitId = null;
    
    // 最大乘客数量
    private static final int MAX_PASSENGERS = 5;

    /**
     * The parts array is built after super returns, so the final setId(getId()) call re-applies
     * the entity's own id purely to give the new part its derived id.
     */
    public SpacePendragonEntity(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
        // noCulling stops the renderer from skipping the entity when its own bounding box is off
        // screen, which matters for a body this wide.
        this.noCulling = true;
        
        // 初始化部件 (仅主体用于碰撞)
        // 大型碰撞箱以容纳5个乘客：宽14.0, 高2.0
        this.mainBodyPart = new SpacePendragonPart(this, "main_body", 14.0f, 2.0f);
        
        // 仅包含一个碰撞部件
        this.parts = new SpacePendragonPart[] {
            this.mainBodyPart
        };
        
        // 设置初始ID
        this.setId(this.getId());
    }
    
    @Override
    public boolean isMultipartEntity() {
        // Returning true makes the game consult getParts for hit and collision checks against the
        // 14-wide body instead of only the entity's own box.
        return true;
    }
    
    @Override
    public PartEntity<?>[] getParts() {
        return this.parts;
    }
    
    @Override
    public void setId(int id) {
        // The null check lets this override run even before the constructor has assigned the parts
        // array.
        super.setId(id);
        if (this.parts != null) {
            for (int i = 0; i < this.parts.length; i++) {
                // Each part takes the next id after the host, so a host with id 100 gives the main
                // body part id 101.
                this.parts[i].setId(id + i + 1);
            }
        }
    }
    
    @Override
    public void aiStep() {
        super.aiStep();
        // Runs after super.aiStep, which performs this tick's travel, so the part is placed on the
        // body's final position for the tick.
        this.updateParts();
        
        // 自动回血逻辑 (伪无敌) - 每2秒恢复1点生命值
        if (!this.level().isClientSide && this.tickCount % 40 == 0 && this.getHealth() < this.getMaxHealth()) {
            // Healing runs only on the server, where health is authoritative; at 1 point per 40
            // ticks, refilling from 1 to the 1024 maximum takes 1023 × 40 = 40920 ticks.
            this.heal(1.0f);
        }
    }
    
    private void updateParts() {
        // 更新主体部件位置 (仅用于碰撞)
        Vec3 offset = new Vec3(0.0, -0.5, 0.0).yRot((float) Math.toRadians(-this.getYRot()));
        // Rotating a purely vertical vector about Y leaves x and z at 0, so the part sits directly
        // above the body at Y + 1.5 whatever the yaw.
        this.mainBodyPart.setPos(this.getX() + offset.x, this.getY() + 1.5, this.getZ() + offset.z);

        // 同步部件旧坐标
        this.mainBodyPart.xo = this.mainBodyPart.getX();
        this.mainBodyPart.yo = this.mainBodyPart.getY();
        this.mainBodyPart.zo = this.mainBodyPart.getZ();
        // Setting both previous-position pairs to the new position means interpolation sees no
        // movement between ticks, so the part never trails behind the host.
        this.mainBodyPart.xOld = this.mainBodyPart.getX();
        this.mainBodyPart.yOld = this.mainBodyPart.getY();
        this.mainBodyPart.zOld = this.mainBodyPart.getZ();
    }
    
    /**
     * 创建动物属性。
     */
    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed and zero follow range keep the vanilla mob logic from walking it
        // anywhere; all piloted motion comes from travel.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1024.0) // 给予极高生命值
                .add(Attributes.MOVEMENT_SPEED, 0.0) // 不在地面上行走
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0) // 完全免疫击退
                .add(Attributes.FOLLOW_RANGE, 0.0); // 不寻路
    }
    
    @Override
    public boolean isPushable() {
        // 不可被推动
        return false;
    }
    
    @Override
    public boolean canBeCollidedWith() {
        // 应该可以被碰撞以进入
        return true;
    }
    
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // This is the hard cap on riders; mobInteract checks the same limit first only so it can
        // show the full message.
        return this.getPassengers().size() < MAX_PASSENGERS;
    }
    
    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        if (this.hasPassenger(passenger)) {
            // Seat order is boarding order. Index 0 is also what getFirstPassenger returns, so the
            // front seat holds the pilot. An index the switch does not cover would fall to the
            // default and sit at the centre.
            int index = this.getPassengers().indexOf(passenger);
            double offsetX = 0.0;
            double offsetZ = 0.0;
            
            // 站位
            // 前 (0)
            // 中排：左 (1) 右 (2)
            // 后排：左 (3) 右 (4)
            switch (index) {
                case 0: // 前方 (假设+Z是前方)
                    offsetX = 0.0;
                    offsetZ = 2.0;
                    break;
                case 1: // 中排左
                    offsetX = -1.5;
                    offsetZ = 0.0;
                    break;
                case 2: // 中排右
                    offsetX = 1.5;
                    offsetZ = 0.0;
                    break;
                case 3: // 后排左
                    offsetX = -1.5;
                    offsetZ = -2.0;
                    break;
                case 4: // 后排右
                    offsetX = 1.5;
                    offsetZ = -2.0;
                    break;
                default:
                    break;
            }
            
            // 应用旋转
            double yawRad = Math.toRadians(this.getYRot());
            // Rotates the seat offset by the entity's yaw. At yaw 0 the offsets are unchanged and
            // the front seat sits at Z+2. At yaw 90 the front seat moves to X-2, Z 0.
            double rotatedX = offsetX * Math.cos(yawRad) - offsetZ * Math.sin(yawRad);
            double rotatedZ = offsetX * Math.sin(yawRad) + offsetZ * Math.cos(yawRad);
            
            // 计算最终位置
            double px = this.getX() + rotatedX;
            // Seat height is a fixed 1.0 above the entity's feet and does not follow the halved
            // pitch set in travel.
            double py = this.getY() + 1.0; // 基础高度
            double pz = this.getZ() + rotatedZ;
            
            moveFunction.accept(passenger, px, py, pz);
        }
    }
    
    @Override
    public boolean isNoGravity() {
        // 有乘客时无重力，以简化飞行
        return this.isVehicle();
    }
    
    @Override
    public boolean isInWall() {
        // 免疫窒息/墙壁伤害
        return false;
    }
    
    @Override
    protected void checkInsideBlocks() {
        // 不检查内部方块
    }
    
    @Override
    protected boolean shouldDespawnInPeaceful() {
        // Returning false keeps the mob from being removed when the difficulty is peaceful.
        return false;
    }
    
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack heldItem = player.getItemInHand(hand);
        
        // 钥匙物品的交互交由钥匙自身处理
        if (heldItem.getItem() instanceof SpacePendragonKeyItem) {
            return InteractionResult.PASS;
        }
        
        // 规则：变身的奥特曼无法进入/骑乘太空潘德拉肯
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // This check runs on both sides so both return PASS, but the message is sent only from the
        // server so it appears once.
        if (data.isTransformed()) {
            if (!this.level().isClientSide) {
                player.displayClientMessage(Component.translatable("message.ultraman_mod.pendragon.cannot_pilot"), true);
            }
            return InteractionResult.PASS;
        }
        
        // Seating is decided only on the server and only for the main hand, so one click that
        // fires for both hands cannot try to board twice.
        if (!this.level().isClientSide && hand == InteractionHand.MAIN_HAND) {
            // 空手交互处理
            if (heldItem.isEmpty()) {
                // 潜行时右键进入驾驶舱
                if (player.isShiftKeyDown()) {
                    return this.tryEnterCockpit(player);
                }
                
                // 否则骑上主体 (如果未满)
                if (this.getPassengers().size() < MAX_PASSENGERS) {
                    player.startRiding(this);
                    return InteractionResult.SUCCESS;
                } else {
                    player.displayClientMessage(Component.translatable("message.ultraman_mod.pendragon.full"), true);
                    return InteractionResult.FAIL;
                }
            }
            // 支持在其他手持物品时骑乘（钥匙物品除外）
            else if (!(heldItem.getItem() instanceof SpacePendragonKeyItem)) {
                // Unlike the empty-hand path, a full vehicle here shows no message and falls
                // through to super.mobInteract.
                if (this.getPassengers().size() < MAX_PASSENGERS) {
                    player.startRiding(this);
                    return InteractionResult.SUCCESS;
                }
            }
        }
        
        return super.mobInteract(player, hand);
    }
    
    /**
     * 尝试使用钥匙进入驾驶舱。
     */
    private InteractionResult tryEnterCockpit(Player player) {
        // Only a ServerPlayer can be teleported; mobInteract reaches this method only on the
        // server.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        
        // 在背包中查找钥匙
        UUID cockpitId = this.findCockpitIdFromKey(serverPlayer);
        // Null means no inventory stack is a key whose stored pendragon UUID equals this entity's
        // UUID.
        if (cockpitId == null) {
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.pendragon.no_key"), 
                true
            );
            return InteractionResult.FAIL;
        }
        
        // 传送到驾驶舱
        PendragonCockpitTeleporter.teleportToCockpit(
            serverPlayer, 
            cockpitId, 
            this.position()
        );
        
        player.displayClientMessage(
            Component.translatable("message.ultraman_mod.pendragon.enter_cockpit"), 
            true
        );
        
        return InteractionResult.SUCCESS;
    }
    
    /**
     * 在玩家背包中查找钥匙并返回驾驶舱UUID。
     */
    @Nullable
    private UUID findCockpitIdFromKey(ServerPlayer player) {
        // Slots are scanned in container order and the first key bound to this entity wins; keys
        // for other vehicles are skipped. The cockpit comes from the key, not from boundCockpitId.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            
            if (stack.getItem() instanceof SpacePendragonKeyItem) {
                UUID pendragonUUID = SpacePendragonKeyItem.getPendragonUUID(stack);
                
                // 检查是否匹配此太空潘德拉肯
                if (pendragonUUID != null && pendragonUUID.equals(this.getUUID())) {
                    return SpacePendragonKeyItem.getCockpitId(stack);
                }
            }
        }
        
        return null;
    }
    
    @Nullable
    public LivingEntity getControllingPassenger() {
        // The first passenger is the front seat (index 0); a non-living first passenger gives
        // null, which disables flight control in travel.
        Entity firstPassenger = this.getFirstPassenger();
        if (firstPassenger instanceof LivingEntity) {
            return (LivingEntity) firstPassenger;
        }
        return null;
    }
    
    @Override
    public void travel(Vec3 travelVector) {
        // 由玩家驾驶时的飞行控制
        if (this.isVehicle() && this.getControllingPassenger() instanceof Player player) {
            // Yaw is copied straight from the pilot and yRotO is set to match, so the body snaps
            // to the new heading with no turning interpolation.
            this.setYRot(player.getYRot());
            this.yRotO = this.getYRot();
            this.setXRot(player.getXRot() * 0.5f); // 俯仰减半
            this.setRot(this.getYRot(), this.getXRot());
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.yBodyRot;
            
            // zza and xxa are the pilot's forward and sideways movement input, each positive for
            // forward or left.
            float forward = player.zza;
            float strafe = player.xxa;
            
            // 基础飞行速度
            float speed = 10.0f;
            // After the 0.1 scale below, a forward input of 1 moves 1.0 block per tick, or 2.0
            // while sprinting.
            if (player.isSprinting()) {
                speed *= 2.0f; // 加速
            }
            
            // 使用根据玩家输入计算的运动向量
            Vec3 motion = this.getDeltaMovement();
            
            // 垂直速度由玩家俯仰决定
            double vertical = 0.0;
            
            // Climb uses the pilot's real pitch, not the halved body pitch. Looking 30° up (pitch
            // -30) gives 0.5 × 10 × 0.1 = 0.5 up; looking straight up while sprinting gives 2.0,
            // clamped to 1.0.
            if (forward > 0.0f) {
                 // 玩家正在向前移动：根据俯仰角上升或下降
                 double pitch = player.getXRot();
                 // 与水平移动使用相同的比例 (0.1)
                 vertical = -Math.sin(Math.toRadians(pitch)) * speed * 0.1; 
                 
                 // 限制垂直速度在 [-1, 1]
                 vertical = Math.max(-1.0, Math.min(1.0, vertical));
            } else {
                // 当玩家停止向前时平滑减缓垂直移动，而不是突然停止
                vertical = motion.y * 0.9; 
            }
            
            // 如果无输入，保持速度但应用摩擦力
            if (forward == 0.0f && strafe == 0.0f) {
                // With no input, horizontal speed decays by 10% each tick, for example 1.0, then
                // 0.9, then 0.81, and vertical speed decays the same way.
                motion = new Vec3(motion.x * 0.9, vertical, motion.z * 0.9);
            } else {
                // 根据玩家输入计算新速度
                this.getLookAngle();
                
                // 将玩家输入按航向映射到世界移动，结合横向和纵向
                double moveX = strafe * Math.cos(Math.toRadians(this.getYRot())) - forward * Math.sin(Math.toRadians(this.getYRot()));
                // Input is rotated by yaw: at yaw 0 forward input moves toward +Z, and at yaw 90
                // forward 1 gives moveX = -1, moving toward -X.
                double moveZ = strafe * Math.sin(Math.toRadians(this.getYRot())) + forward * Math.cos(Math.toRadians(this.getYRot()));
                
                // Horizontal velocity is replaced rather than added to, so pressing a key gives
                // full speed at once and there is no build-up.
                motion = new Vec3(moveX * speed * 0.1, vertical, moveZ * speed * 0.1);
            }
            
            this.setDeltaMovement(motion);
            // MoverType.SELF moves the entity with block collision, so walls still stop the
            // flight.
            this.move(MoverType.SELF, this.getDeltaMovement());
            
            if (this.level().isClientSide) {
            }
            
            // Returning here skips super.travel, so vanilla gravity and friction never act while
            // the vehicle is being piloted.
            return;
        }
        
        // Because isNoGravity equals isVehicle, this runs only when riders exist but the first is
        // not a player. It supplies the -0.08 per tick that vanilla gravity would otherwise add.
        if (this.isNoGravity()) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, -0.08, 0.0)); // 无人驾驶时的重力
        }
        super.travel(travelVector);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false; // 免疫摔落伤害
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // 免疫来自骑手的攻击
        if (source.getEntity() != null && this.hasPassenger(source.getEntity())) {
            // Damage whose source entity is any current passenger is ignored; all other damage
            // goes through to normal handling.
            return false;
        }
        return super.hurt(source, amount);
    }
    
    // 火焰动画，有乘客时循环播放"peng"
    private static final RawAnimation FLAME_ANIM = RawAnimation.begin().thenLoop("peng");
    
    /**
     * The two controllers run independently: one switches between flying and idle, and the flame
     * loop plays whenever there is any rider. Both use a 0-tick transition, so changes show at
     * once.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 主动画控制器
        controllers.add(new AnimationController<>(this, "controller", 0, this::predicate));
        
        // 火焰控制器
        controllers.add(new AnimationController<>(this, "flame_controller", 0, state -> {
            if (this.isVehicle()) {
                return state.setAndContinue(FLAME_ANIM);
            }
            return PlayState.STOP;
        }));
    }

    private PlayState predicate(AnimationState<SpacePendragonEntity> animationState) {
        // 如果移动则播放飞行动画，否则播放待机动画
        // 添加小阈值以避免抖动
        // 检查Y速度以确定升降动作
        
        if (this.isVehicle() && ( this.getDeltaMovement().horizontalDistanceSqr() > 0.001 || this.getDeltaMovement().y != 0.0)) {
            // Flying plays only with a rider and either horizontal speed squared above 0.001
            // (about 0.032 blocks per tick) or any nonzero vertical speed.
            return animationState.setAndContinue(RawAnimation.begin().thenLoop("flying"));
        }
        return animationState.setAndContinue(RawAnimation.begin().thenLoop("idle"));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // This method, canMate and isFood together keep the Animal base class from breeding or
        // feeding this entity.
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
    
    // ==================== 驾驶舱绑定系统 ====================
    
    /**
     * 获取此太空潘德拉肯绑定的驾驶舱UUID。
     */
    @Nullable
    public UUID getBoundCockpitId() {
        return this.boundCockpitId;
    }
    
    /**
     * 设置此太空潘德拉肯的绑定驾驶舱UUID。
     */
    public void setBoundCockpitId(@Nullable UUID cockpitId) {
        this.boundCockpitId = cockpitId;
    }
    
    /**
     * 检查此太空潘德拉肯是否已绑定到驾驶舱。
     */
    public boolean isBound() {
        return this.boundCockpitId != null;
    }
    
    /**
     * 尝试将此太空潘德拉肯绑定到给定驾驶舱。
     * 如果成功或已绑定到同一驾驶舱返回true，如果已绑定到另一个则返回false。
     */
    public boolean tryBind(UUID cockpitId) {
        // Unbound, tryBind(A) stores A and returns true. A later tryBind(A) returns true, and
        // tryBind(B) returns false and keeps A. A null argument while unbound returns true but
        // leaves it unbound. setBoundCockpitId skips these checks entirely.
        if (this.boundCockpitId == null) {
            this.boundCockpitId = cockpitId;
            return true;
        }
        return this.boundCockpitId.equals(cockpitId);
    }
    
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // The key is written only when set, and readAdditionalSaveData loads it only if present,
        // so an unbound entity reloads with null.
        if (this.boundCockpitId != null) {
            compound.putUUID("BoundCockpitId", this.boundCockpitId);
        }
    }
    
    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        if (compound.hasUUID("BoundCockpitId")) {
            this.boundCockpitId = compound.getUUID("BoundCockpitId");
        }
    }
}
