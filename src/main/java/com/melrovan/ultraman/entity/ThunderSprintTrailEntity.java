/*
 * Spawns a short-lived, invulnerable, non-colliding living entity that snapshots a player's
 * position, rotations and Ultraman type, then fades out as a trail image. The create factories
 * copy the parent's pose into both the entity's own rotation fields and synced data entries, store
 * the parent UUID, and try to copy the type from the parent's UltramanEnergyData. Each server tick
 * advances a counter, derives opacity from it and the lifetime, and discards the entity once the
 * lifetime is reached. The client only reads the synced opacity, yaw, pitch, parent UUID and type.
 * Collision, damage, pushing, knockback, names and equipment are overridden to do nothing.
 */
package com.melrovan.ultraman.entity;

import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Entity for thunder sprint trail rendering
 * 闪电冲刺残影渲染实体
 */
public class ThunderSprintTrailEntity extends LivingEntity {
    
    /**
     * Synced so the client sees the fade; it starts at 0.5 and falls toward 0 as the server ticks.
     */
    private static final EntityDataAccessor<Float> DATA_OPACITY = 
        SynchedEntityData.defineId(ThunderSprintTrailEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_YAW = 
        SynchedEntityData.defineId(ThunderSprintTrailEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_PITCH = 
        SynchedEntityData.defineId(ThunderSprintTrailEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Optional<UUID>> DATA_PARENT_UUID =
        SynchedEntityData.defineId(ThunderSprintTrailEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<String> DATA_ULTRAMAN_TYPE =
        SynchedEntityData.defineId(ThunderSprintTrailEntity.class, EntityDataSerializers.STRING);
    
    /**
     * Default lifetime in ticks, used by create and as the starting value of customLifetime.
     */
    private static final int LIFETIME = 8; // ticks
    /**
     * Set only by createWithLifetime and not written to save data, so after a reload this field
     * holds LIFETIME again.
     */
    private int customLifetime = LIFETIME; // 可自定义的生命周期
    /**
     * Public copy of the parent id, kept in step by setParentUUID. getParentUUID reads the synced
     * entry instead, so on the client this field stays null unless something sets it locally.
     */
    public UUID parentUUID;
    
    public ThunderSprintTrailEntity(EntityType<? extends LivingEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setInvulnerable(true);
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
            .add(Attributes.MAX_HEALTH, 1.0)
            .add(Attributes.MOVEMENT_SPEED, 0.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }
    
    public static ThunderSprintTrailEntity create(Level level, Player parent) {
        return create(level, parent, parent.getX(), parent.getY(), parent.getZ());
    }
    
    /**
     * Only builds the entity and does not add it to the level. Rotations are copied twice: once
     * into the entity's own rotation fields, and once into the synced DATA_YAW and DATA_PITCH
     * entries.
     */
    public static ThunderSprintTrailEntity create(Level level, Player parent, double x, double y, double z) {
        ThunderSprintTrailEntity trail = new ThunderSprintTrailEntity(ModEntities.THUNDER_SPRINT_TRAIL.get(), level);
        trail.setPos(x, y, z);
        trail.setYRot(parent.getYRot());
        trail.setXRot(parent.getXRot());
        trail.setYHeadRot(parent.getYHeadRot());
        trail.setYBodyRot(parent.yBodyRot);
        // Set synced data for rendering
        trail.entityData.set(DATA_YAW, parent.getYRot());
        trail.entityData.set(DATA_PITCH, parent.getXRot());
        // Starting opacity, equal to (1 - 0) * 0.5 from the fade formula in tick.
        trail.entityData.set(DATA_OPACITY, 0.5f);
        // Store parent player UUID
        trail.setParentUUID(parent.getUUID());
        // 复制父实体的Ultraman类型
        try {
            // If reading the energy data throws, or the type is null, DATA_ULTRAMAN_TYPE keeps its
            // empty default and the trail is still returned.
            UltramanEnergyData data = UltramanEnergyData.getData(parent);
            String type = data.getUltramanType();
            if (type != null) {
                trail.entityData.set(DATA_ULTRAMAN_TYPE, type);
            }
        } catch (Throwable ignored) {}
        return trail;
    }
    
    /**
     * 创建具有自定义生命周期的残影
     */
    public static ThunderSprintTrailEntity createWithLifetime(Level level, Player parent, int lifetimeTicks) {
        ThunderSprintTrailEntity trail = create(level, parent);
        // Overwrites the lifetime after create. A value of 0 or less makes the first server tick
        // discard the trail, because tickCount is then at least 1; float division by zero does not
        // throw.
        trail.customLifetime = lifetimeTicks;
        return trail;
    }
    
    /**
     * These defaults are overwritten by create. An empty type string means no type was copied from
     * the parent.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OPACITY, 0.5f);
        builder.define(DATA_YAW, 0.0f);
        builder.define(DATA_PITCH, 0.0f);
        builder.define(DATA_PARENT_UUID, Optional.empty());
        builder.define(DATA_ULTRAMAN_TYPE, "");
    }

    public String getUltramanType() { return this.entityData.get(DATA_ULTRAMAN_TYPE); }
    
    public float getOpacity() {
        return this.entityData.get(DATA_OPACITY);
    }

    /**
     * Reads the synced entry, so it also works on the client; returns null when no parent has been
     * set.
     */
    public UUID getParentUUID() {
        return this.entityData.get(DATA_PARENT_UUID).orElse(null);
    }

    /**
     * Writes both the public field and the synced entry, so code reading either one sees the same
     * id.
     */
    public void setParentUUID(UUID uuid) {
        this.parentUUID = uuid;
        this.entityData.set(DATA_PARENT_UUID, Optional.ofNullable(uuid));
    }
    
    /**
     * super.tick() is not called, so none of the LivingEntity per-tick logic runs; this tick only
     * counts and fades.
     */
    @Override
    public void tick() {
        this.tickCount++;
        // The client does not know customLifetime; opacity and removal come from the server.
        if (this.level().isClientSide) {
            return;
        }
        
        // Fade out opacity over time
        float progress = (float) this.tickCount / this.customLifetime;
        float opacity = (1.0f - progress) * 0.5f;
        this.entityData.set(DATA_OPACITY, opacity);
        
        // Remove after lifetime
        if (this.tickCount >= this.customLifetime) {
            this.discard();
        }
    }
    
    @Override
    public boolean isNoGravity() {
        return true;
    }
    
    @Override
    public boolean isPickable() {
        return false;
    }
    
    @Override
    public boolean isPushable() {
        return false;
    }
    
    @Override
    public boolean canBeCollidedWith() {
        return false;
    }
    
    @Override
    public boolean isColliding(BlockPos pos, BlockState state) {
        return false;
    }
    
    @Override
    public boolean canCollideWith(Entity entity) {
        return false;
    }
    
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return true;
    }
    
    @Override
    public void knockback(double strength, double x, double z) {
        // No knockback
    }
    
    @Override
    protected void hurtCurrentlyUsedShield(float damage) {
        // No damage
    }
    
    @Override
    protected void pushEntities() {
        // No push
    }
    
    @Override
    public boolean canBeHitByProjectile() {
        return false;
    }
    
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so comparing it with 64 * 64 = 4096 limits rendering
        // to within 64 blocks.
        return distance < 64 * 64;
    }
    
    @NotNull
    @Override
    public AABB getBoundingBoxForCulling() {
        // Grows the culling box by 10 blocks on every side, so the trail is still considered for
        // rendering while its own small box is just outside the view.
        return this.getBoundingBox().inflate(10);
    }
    
    @Override
    public boolean isOnFire() {
        return false;
    }
    
    @Override
    public boolean shouldShowName() {
        return false;
    }
    
    @Override
    public boolean hasCustomName() {
        return false;
    }
    
    @Override
    public boolean isAttackable() {
        return false;
    }
    
    // LivingEntity required methods
    @NotNull
    @Override
    public Iterable<ItemStack> getArmorSlots() {
        // No equipment is stored: the getters return empty and setItemSlot discards whatever stack
        // it is given.
        return Collections.emptyList();
    }
    
    @NotNull
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return ItemStack.EMPTY;
    }
    
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Do nothing
    }
    
    @NotNull
    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }
    
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Only the parent id is restored; the synced opacity, yaw, pitch and type entries return
        // to their defaults after a reload.
        if (tag.hasUUID("ParentUUID")) {
            setParentUUID(tag.getUUID("ParentUUID"));
        }
    }
    
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        UUID uuid = getParentUUID();
        if (uuid != null) {
            tag.putUUID("ParentUUID", uuid);
        }
    }
}
