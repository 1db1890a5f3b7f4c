/*
 * Keeps an invisible living entity fixed to one player, copying that player's position, rotations
 * and motion every tick and borrowing the player's equipment and main arm. The link is the
 * player's runtime entity id, held in a field on the server and in a synced entry that the client
 * reads; getPlayer resolves it on either side. A GeckoLib controller picks a looping run, crouch,
 * walk or idle animation from the player's movement. In pose-only mode that animation stops
 * instead, animation time is pinned at 0, and client-side walk motion is zeroed. Public pose
 * rotation and offset fields are filled in bulk by setPoseRotations and setPosePositions for other
 * code to read.
 */
package com.melrovan.ultraman.entity;

import java.util.Collections;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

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
 * Ultraman实体
 * 用于管理Ultraman状态，跟随玩家
 */
public class UltramanEntity extends LivingEntity implements GeoEntity {
    
    // 玩家跟随相关
    private static final EntityDataAccessor<Integer> PLAYER_ID = 
        SynchedEntityData.defineId(UltramanEntity.class, EntityDataSerializers.INT);
    
    // 动画缓存
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    // Ultraman类型
    private String ultramanType = "ultraman_first_normal";
    
    // 姿态旋转数据
    public float modelLeftArmX, modelLeftArmY, modelLeftArmZ;
    public float modelRightArmX, modelRightArmY, modelRightArmZ;
    public float modelLeftLegX, modelLeftLegY, modelLeftLegZ;
    public float modelRightLegX, modelRightLegY, modelRightLegZ;
    public float modelBodyX, modelBodyY, modelBodyZ;
    
    // 位置偏移数据
    public float posBodyX, posBodyY, posBodyZ;
    public float posLeftArmX, posLeftArmY, posLeftArmZ;
    public float posRightArmX, posRightArmY, posRightArmZ;
    public float posLeftLegX, posLeftLegY, posLeftLegZ;
    public float posRightLegX, posRightLegY, posRightLegZ;
    
    // 仅使用玩家姿态标记 - 为true时不使用动画控制器
    public boolean usePlayerPoseOnly = false;
    
    /**
     * 设置动画旋转角度
     */
    public void setPoseRotations(float lAx, float lAy, float lAz, float rAx, float rAy, float rAz,
                                   float lLx, float lLy, float lLz, float rLx, float rLy, float rLz,
                                   float bX, float bY, float bZ) {
        // Arguments arrive as left arm, right arm, left leg, right leg, then body, each as x, y,
        // z. setPosePositions takes the body first instead, so callers must follow each method's
        // own order.
        this.modelLeftArmX = lAx;
        this.modelLeftArmY = lAy;
        this.modelLeftArmZ = lAz;
        this.modelRightArmX = rAx;
        this.modelRightArmY = rAy;
        this.modelRightArmZ = rAz;
        this.modelLeftLegX = lLx;
        this.modelLeftLegY = lLy;
        this.modelLeftLegZ = lLz;
        this.modelRightLegX = rLx;
        this.modelRightLegY = rLy;
        this.modelRightLegZ = rLz;
        this.modelBodyX = bX;
        this.modelBodyY = bY;
        this.modelBodyZ = bZ;
    }
    
    /**
     * 设置位置偏移
     */
    public void setPosePositions(float bX, float bY, float bZ,
                                  float laX, float laY, float laZ,
                                  float raX, float raY, float raZ,
                                  float llX, float llY, float llZ,
                                  float rlX, float rlY, float rlZ) {
        this.posBodyX = bX;
        this.posBodyY = bY;
        this.posBodyZ = bZ;
        this.posLeftArmX = laX;
        this.posLeftArmY = laY;
        this.posLeftArmZ = laZ;
        this.posRightArmX = raX;
        this.posRightArmY = raY;
        this.posRightArmZ = raZ;
        this.posLeftLegX = llX;
        this.posLeftLegY = llY;
        this.posLeftLegZ = llZ;
        this.posRightLegX = rlX;
        this.posRightLegY = rlY;
        this.posRightLegZ = rlZ;
    }
    
    /**
     * 设置仅使用玩家姿态标记
     */
    public void setUsePlayerPoseOnly(boolean use) {
        this.usePlayerPoseOnly = use;
    }
    
    // 持有的玩家
    public int playerId = -1;
    
    public UltramanEntity(EntityType<? extends UltramanEntity> entityType, Level level) {
        super(entityType, level);
        this.setInvisible(true); // 实体不渲染模型
    }
    
    /**
     * 创建实体属性
     */
    public static AttributeSupplier.Builder createAttributes() {
        // createAttributes and createMobAttributes build the same set: 20 health, 0.3 movement
        // speed and 1 attack damage.
        return LivingEntity.createLivingAttributes()
            .add(Attributes.MAX_HEALTH, 20.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3)
            .add(Attributes.ATTACK_DAMAGE, 1.0);
    }
    
    /**
     * 创建怪物实体属性
     */
    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes()
            .add(Attributes.MAX_HEALTH, 20.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3)
            .add(Attributes.ATTACK_DAMAGE, 1.0);
    }
    
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // -1 is the no-player value that getPlayer checks for.
        builder.define(PLAYER_ID, -1);
    }
    
    /**
     * 获取关联的玩家
     */
    @Nullable
    public Player getPlayer() {
        // Only the client refreshes the field from synced data; the server relies on the value
        // that setPlayer wrote into the field.
        if (this.level().isClientSide) {
            this.playerId = this.entityData.get(PLAYER_ID);
        }
        if (this.playerId == -1) {
            return null;
        }
        // The id is a runtime entity id, so it is looked up only in this entity's level. A player
        // in another level, or an id now held by a non-player entity, yields null.
        if (this.level() instanceof ServerLevel) {
            Entity entity = ((ServerLevel) this.level()).getEntity(this.playerId);
            return entity instanceof Player ? (Player) entity : null;
        } else if (this.level() instanceof ClientLevel) {
            Entity entity = ((ClientLevel) this.level()).getEntity(this.playerId);
            return entity instanceof Player ? (Player) entity : null;
        }
        return null;
    }
    
    /**
     * 设置关联的玩家
     */
    public void setPlayer(Player player) {
        // Writes both the field and the synced entry, so the client can resolve the same player.
        this.playerId = player.getId();
        this.entityData.set(PLAYER_ID, player.getId());
    }
    
    /**
     * 获取Ultraman类型
     */
    public String getUltramanType() {
        return ultramanType;
    }
    
    /**
     * 设置Ultraman类型
     */
    public void setUltramanType(String type) {
        // Stored only in a plain field, not in synced data, so the server and client each keep
        // their own value.
        this.ultramanType = type;
    }
    
    /**
     * 获取主手物品 - 使用父玩家的装备
     */
    public ItemStack getMainHandItem() {
        // With no linked player, both hand getters return an empty stack.
        Player player = getPlayer();
        return player != null ? player.getMainHandItem() : ItemStack.EMPTY;
    }
    
    /**
     * 获取副手物品 - 使用父玩家的装备
     */
    public ItemStack getOffhandItem() {
        Player player = getPlayer();
        return player != null ? player.getOffhandItem() : ItemStack.EMPTY;
    }
    
    @Override
    public void tick() {
        // super.tick() runs first, and then position and rotations are overwritten from the
        // player, so the player's values win for this tick.
        super.tick();
        
        Player player = getPlayer();
        if (player != null) {
            // 跟随玩家位置
            this.setPos(player.getX(), player.getY(), player.getZ());
            this.setYRot(player.getYRot());
            this.setXRot(player.getXRot());
            this.yBodyRot = player.yBodyRot;
            this.yHeadRot = player.yHeadRot;
            // 同步玩家的运动状态用于动画
            this.setDeltaMovement(player.getDeltaMovement());
        }
        
        // 如果是仅使用玩家姿态模式，冻结动画状态
        if (this.level().isClientSide && this.usePlayerPoseOnly) {
            // Runs after the motion is copied from the player, so in pose-only mode the zeroed
            // motion and walk speed replace the player's values for this tick on the client.
            this.walkAnimation.setSpeed(0.0f);
            this.walkAnimation.update(0.0f, 0.0f);
            this.setDeltaMovement(0.0, 0.0, 0.0);
        }
    }
    
    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // The stored player id is a runtime entity id that does not survive a reload, so the link
        // is cleared on load. getString returns "" when the key is absent, so an entity saved
        // without it loads with an empty type.
        this.playerId = -1;
        this.ultramanType = compound.getString("UltramanType");
    }
    
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("PlayerId", this.playerId);
        compound.putString("UltramanType", this.ultramanType);
    }
    
    // ========== GeckoLib动画支持 ==========
    
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 means an animation change takes effect with no blending.
        controllers.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }
    
    private PlayState predicate(AnimationState<UltramanEntity> animationState) {
        // 如果是仅使用玩家姿态模式，不使用动画
        if (this.usePlayerPoseOnly) {
            return PlayState.STOP;
        }
        
        // 根据父玩家状态选择动画
        Player player = getPlayer();
        if (player == null) {
            return PlayState.STOP;
        }
        
        // 使用父玩家的移动状态
        if (player.isSprinting()) {
            // The checks run in order: sprinting beats crouching, and crouching beats walking.
            // Walking needs a squared horizontal speed over 0.01, that is over 0.1 blocks per
            // tick; motion (0.08, 0, 0.08) gives 0.0128 and picks walk.
            animationState.getController().setAnimation(RawAnimation.begin().thenLoop("run"));
        } else if (player.isShiftKeyDown()) {
            animationState.getController().setAnimation(RawAnimation.begin().thenLoop("crouch"));
        } else if (player.getDeltaMovement().horizontalDistanceSqr() > 0.01) {
            animationState.getController().setAnimation(RawAnimation.begin().thenLoop("walk"));
        } else {
            animationState.getController().setAnimation(RawAnimation.begin().thenLoop("idle"));
        }
        
        return PlayState.CONTINUE;
    }
    
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
    
    @Override
    public double getTick(Object object) {
        // 如果是仅使用玩家姿态模式，固定tick确保不使用动画
        if (this.usePlayerPoseOnly) {
            // Pinning animation time at 0 keeps GeckoLib from advancing any animation while
            // pose-only mode is on.
            return 0.0D;
        }
        return this.tickCount;
    }
    
    // ========== LivingEntity必需方法 ==========
    @Override
    public HumanoidArm getMainArm() {
        // 使用父玩家的持手习惯
        Player player = getPlayer();
        // Falls back to the right arm when no player is linked.
        return player != null ? player.getMainArm() : HumanoidArm.RIGHT;
    }
    
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Equipment writes go straight to the linked player; with no player linked, the stack is
        // dropped and nothing is stored here.
        Player player = getPlayer();
        if (player != null) {
            // 同步到父玩家的装备
            player.setItemSlot(slot, stack);
        }
        // 不存储本地装备
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        Player player = getPlayer();
        return player != null ? player.getItemBySlot(slot) : ItemStack.EMPTY;
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        // Armor and hand lists come from the player's live inventory, or are an empty list when no
        // player is linked.
        Player player = getPlayer();
        return player != null ? player.getArmorSlots() : Collections.emptyList();
    }

    @Override
    public Iterable<ItemStack> getHandSlots() {
        Player player = getPlayer();
        return player != null ? player.getHandSlots() : Collections.emptyList();
    }

    /**
     * 将旧旋转值设为当前值，用于渲染。
     */
    public void freezePrevRotationsForRender() {
        // Copying the current rotations into the previous-tick fields makes any interpolation
        // between them yield the current angle whatever the partial tick, so the frame shows no
        // rotation blend.
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
        this.xRotO = this.getXRot();
        this.yRotO = this.getYRot();
    }
}
