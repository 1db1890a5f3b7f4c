/*
 * A thrown projectile, built on the vanilla arrow, that carries either a lance or a cross item. It
 * flies with a flattened arc and later returns to its owner. On an entity hit it either kills a
 * target at or below a quarter of its health, or deals damage that scales with health and adds
 * status effects. Synced data (loyalty, foil, render scale, weapon type) is set by the shooter
 * constructor and read by the renderer getters, `onHitEntity` and the pickup methods. The cross
 * branch also calls `performCrossExplosion` for splash damage and particles. Saving keeps the
 * item, scale and type, but loyalty is reset to 3 on every load.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 奥特之杰克形态投掷的武器实体（矛或十字斩）
 * 
 * 特点：
 * 1. 投掷效果（弹道飞行）
 * 2. 忠诚度系统（返回玩家）
 * 3. 处决效果（低血量敌人直接秒杀）
 * 4. 十字斩额外效果：命中点生成爆炸和十字形爆炸光效
 */
public class ThrownJackWeaponEntity extends AbstractArrow {
    // 忠诚等级 (byte)
    private static final EntityDataAccessor<Byte> ID_LOYALTY = SynchedEntityData.defineId(ThrownJackWeaponEntity.class, EntityDataSerializers.BYTE);
    /**
     * Scales both parts of the return pull: with 3, the speed added toward the owner is 0.05 * 3 =
     * 0.15 per tick and the vertical nudge is 0.045 of the height gap.
     */
    private static final byte DEFAULT_LOYALTY = 3;
    
    // 附魔光效状态 (boolean)
    private static final EntityDataAccessor<Boolean> ID_FOIL = SynchedEntityData.defineId(ThrownJackWeaponEntity.class, EntityDataSerializers.BOOLEAN);
    
    // 渲染大小 (float)
    private static final EntityDataAccessor<Float> ID_RENDER_SCALE = SynchedEntityData.defineId(ThrownJackWeaponEntity.class, EntityDataSerializers.FLOAT);
    
    // 武器类型 (int): 0=矛, 1=十字斩
    private static final EntityDataAccessor<Integer> ID_WEAPON_TYPE = SynchedEntityData.defineId(ThrownJackWeaponEntity.class, EntityDataSerializers.INT);
    private static final int WEAPON_TYPE_LANCE = 0;
    private static final int WEAPON_TYPE_CROSS = 1;
    
    /**
     * Copy of the thrown stack, or a plain lance for the type-and-level constructor. The pickup
     * methods prefer it, and it is saved under "WeaponItem".
     */
    private ItemStack weaponItem = ItemStack.EMPTY;
    /**
     * Becomes true once the weapon has sat in the ground for more than 4 ticks, and is saved and
     * restored with the entity.
     */
    private boolean dealtDamage;
    /**
     * Counts return ticks on both client and server. The return sound plays only while it is 0, so
     * it plays once per return.
     */
    public int clientSideReturnWeaponTickCount;
    
    // 地面停留计时器
    private int groundedTicks = 0;
    /**
     * 60 ticks is 3 seconds at 20 ticks per second.
     */
    private static final int RETURN_DELAY_TICKS = 60; // 3秒 = 60 ticks

    /**
     * Gets the synced defaults: loyalty 0, scale 1 and lance. With loyalty 0 it will not return
     * until `readAdditionalSaveData` sets loyalty to 3.
     */
    public ThrownJackWeaponEntity(EntityType<? extends ThrownJackWeaponEntity> entityType, Level level) {
        super(entityType, level);
        // 默认设置为矛
        this.weaponItem = new ItemStack(ModItems.ULTRA_LANCE.get());
    }

    public ThrownJackWeaponEntity(Level level, LivingEntity shooter, ItemStack weaponStack) {
        // The thrown stack is passed as the arrow's pickup item, with no separate firing weapon.
        super(ModEntities.THROWN_JACK_WEAPON.get(), shooter, level, weaponStack, null);
        // Copied so later changes to the thrower's stack do not alter what this entity returns.
        this.weaponItem = weaponStack.copy();
        this.entityData.set(ID_LOYALTY, DEFAULT_LOYALTY);
        this.entityData.set(ID_FOIL, weaponStack.hasFoil());
        // 记录发射者的渲染大小
        if (shooter != null) {
            // Matches the rendered size to a resized thrower; with a null shooter the scale stays
            // 1.0.
            this.entityData.set(ID_RENDER_SCALE, shooter.getScale());
        }
        
        // 检测武器类型并记录
        if (weaponStack.is(ModItems.ULTRA_CROSS.get())) {
            this.entityData.set(ID_WEAPON_TYPE, WEAPON_TYPE_CROSS);
        } else {
            this.entityData.set(ID_WEAPON_TYPE, WEAPON_TYPE_LANCE);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor must be defined here before the constructors call `set` on it.
        super.defineSynchedData(builder);
        builder.define(ID_LOYALTY, (byte) 0);
        builder.define(ID_FOIL, false);
        builder.define(ID_RENDER_SCALE, 1.0F);
        builder.define(ID_WEAPON_TYPE, WEAPON_TYPE_LANCE);
    }

    @Override
    public void tick() {
        // Adds 0.03 upward each tick before `super.tick` applies gravity, partly cancelling it for
        // a flatter flight. It is skipped once the weapon is returning or stuck in the ground.
        if (!this.isNoPhysics() && !this.inGround) {
            Vec3 motion = this.getDeltaMovement();
            this.setDeltaMovement(motion.x, motion.y + 0.03, motion.z);
        }

        // 更新停留计时器
        if (this.inGround) {
            this.groundedTicks++;
        }
        
        // `inGroundTime` is the arrow's own ground counter, separate from `groundedTicks`.
        if (this.inGroundTime > 4) {
            this.dealtDamage = true;
        }

        Entity owner = this.getOwner();
        int loyalty = this.entityData.get(ID_LOYALTY);
        
        // 检查是否应该返回
        boolean canReturn = false;
        
        // 1. 在地面上停留超过3秒
        if (this.inGround && this.groundedTicks >= RETURN_DELAY_TICKS) {
            canReturn = true;
        }
        
        // 2. 已处于返回状态（无物理）
        if (this.isNoPhysics()) {
            // Once the return has set no-physics, this keeps the return going on every later tick,
            // even after the weapon leaves the ground.
            canReturn = true;
        }
        
        // All three are required, so a weapon with loyalty 0 or no owner just lies where it
        // landed.
        if (loyalty > 0 && canReturn && owner != null) {
            // If the owner is dead or is a spectating server player, the server drops the item
            // only when pickup is allowed, and the entity is removed either way.
            if (!this.isAcceptableReturnOwner()) {
                if (!this.level().isClientSide && this.pickup == AbstractArrow.Pickup.ALLOWED) {
                    this.spawnAtLocation(this.getPickupItem(), 0.1F);
                }
                this.discard();
            } else {
                // With no physics the weapon passes through blocks on its way back.
                this.setNoPhysics(true);
                Vec3 ownerPos = owner.getEyePosition().subtract(this.position());
                // Moves it up by part of the height gap. For example, with the owner's eyes 4
                // blocks higher and loyalty 3, it rises 4 * 0.015 * 3 = 0.18 blocks this tick.
                this.setPosRaw(this.getX(), this.getY() + ownerPos.y * 0.015 * (double)loyalty, this.getZ());
                // Matching `yOld` on the client stops render interpolation from drawing a jump for
                // the nudge just applied.
                if (this.level().isClientSide) {
                    this.yOld = this.getY();
                }

                double returnSpeed = 0.05 * (double)loyalty;
                // Each tick keeps 95% of the old velocity and adds 0.15 toward the owner. When the
                // pull stays aligned, speed settles near 0.15 / 0.05 = 3 blocks per tick.
                this.setDeltaMovement(this.getDeltaMovement().scale(0.95).add(ownerPos.normalize().scale(returnSpeed)));
                if (this.clientSideReturnWeaponTickCount == 0) {
                    this.playSound(SoundEvents.TRIDENT_RETURN, 10.0F, 1.0F);
                }
                ++this.clientSideReturnWeaponTickCount;
            }
        }

        // Runs last so the movement step uses the velocity and position chosen above.
        super.tick();
    }

    /**
     * Accepts any living owner, except a server player in spectator mode.
     */
    private boolean isAcceptableReturnOwner() {
        Entity owner = this.getOwner();
        if (owner != null && owner.isAlive()) {
            return !(owner instanceof ServerPlayer) || !owner.isSpectator();
        }
        return false;
    }

    /**
     * The fallback by weapon type is used only when `weaponItem` is empty. A copy is handed out so
     * the stored stack is never shared.
     */
    protected ItemStack getPickupItem() {
        // 优先使用 weaponItem（如果设置了）
        if (this.weaponItem != null && !this.weaponItem.isEmpty()) {
            return this.weaponItem.copy();
        }
        
        // 备用方案：根据武器类型创建物品
        int weaponType = this.entityData.get(ID_WEAPON_TYPE);
        if (weaponType == WEAPON_TYPE_CROSS) {
            return new ItemStack(ModItems.ULTRA_CROSS.get());
        } else {
            return new ItemStack(ModItems.ULTRA_LANCE.get());
        }
    }

    /**
     * Same choice as `getPickupItem`: the stored stack first, otherwise a fresh item of the
     * recorded type.
     */
    protected ItemStack getDefaultPickupItem() {
        // 优先使用 weaponItem（如果设置了）
        if (this.weaponItem != null && !this.weaponItem.isEmpty()) {
            return this.weaponItem.copy();
        }
        
        // 备用方案：根据武器类型创建物品
        int weaponType = this.entityData.get(ID_WEAPON_TYPE);
        if (weaponType == WEAPON_TYPE_CROSS) {
            return new ItemStack(ModItems.ULTRA_CROSS.get());
        } else {
            return new ItemStack(ModItems.ULTRA_LANCE.get());
        }
    }

    /**
     * Built from the type alone, so components of the thrown stack, such as enchantments, are not
     * carried on the returned stack.
     */
    @Override
    public ItemStack getWeaponItem() {
        // 根据类型返回对应的武器
        int weaponType = this.entityData.get(ID_WEAPON_TYPE);
        Item weaponItem;
        if (weaponType == WEAPON_TYPE_CROSS) {
            weaponItem = ModItems.ULTRA_CROSS.get();
        } else {
            weaponItem = ModItems.ULTRA_LANCE.get();
        }
        return new ItemStack(weaponItem);
    }

    public boolean isFoil() {
        return this.entityData.get(ID_FOIL);
    }

    public float getRenderScale() {
        return this.entityData.get(ID_RENDER_SCALE);
    }

    /**
     * Does not call `super`, so all damage, knockback, effects and hit sounds for entity hits come
     * from this method.
     */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = this.getOwner();
        int weaponType = this.entityData.get(ID_WEAPON_TYPE);
        
        // 使用对应武器的伤害类型
        DamageSource damageSource;
        if (weaponType == WEAPON_TYPE_LANCE) {
            // With no owner, the projectile itself is also given as the attacker.
            damageSource = UltramanDamageSources.get(this.level()).ultraLance(this, owner == null ? this : owner);
        } else {
            damageSource = UltramanDamageSources.get(this.level()).ultraCross(this, owner == null ? this : owner);
        }

        if (target instanceof LivingEntity livingTarget) {
            if (weaponType == WEAPON_TYPE_LANCE) {
                // 矛的处决机制
                float maxHealth = livingTarget.getMaxHealth();
                float currentHealth = livingTarget.getHealth();
                // Execution threshold example: with max health 40, a target at 10 qualifies and
                // one at 10.1 does not.
                boolean canExecute = currentHealth <= (maxHealth * 0.25f);
                
                // 如果目标是变身的玩家，不能用矛杀
                if (canExecute && livingTarget instanceof net.minecraft.world.entity.player.Player targetPlayer) {
                    // Transformed players are exempt from execution and take the normal-hit damage
                    // instead.
                    com.melrovan.ultraman.registry.attachments.UltramanEnergyData data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(targetPlayer);
                    if (data.isTransformed()) {
                        canExecute = false;
                    }
                }

                if (canExecute) {
                    // 触发处决：直接秒杀
                    // 以致命伤害触发死亡判定
                    livingTarget.hurt(damageSource, Float.MAX_VALUE); 
                    this.playSound(SoundEvents.PLAYER_ATTACK_CRIT, 2.0f, 0.6f); // 暴击音效
                    this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.5f, 0.8f); // 横扫音效
                    // Returning here skips the trident hit sound at the end of the method.
                    return;
                } else {
                    // 普通命中
                    // 当前血量越多，投掷矛命中伤害越高
                    float baseDamage = 25.0f;
                    // Damage grows with current health: at 100 health it is 25 + 15 = 40.
                    float damage = baseDamage + (currentHealth * 0.15f); 
                    
                    if (target.hurt(damageSource, damage)) {
                        this.doKnockback(livingTarget, damageSource);
                        // Effects apply only if `hurt` returned true. They are slowness amplifier
                        // 255 and weakness amplifier 2 for 50 ticks, plus wither amplifier 1 for
                        // 100 ticks, each with particles hidden and the icon shown.
                        this.doPostHurtEffects(livingTarget);
                        
                        // 减速
                        livingTarget.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 50, 255, false, false, true)); // 2.5秒
                        // 虚弱
                        livingTarget.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 50, 2, false, false, true)); 
                        // 凋零
                        livingTarget.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.WITHER, 100, 1, false, false, true));
                        
                        this.playSound(SoundEvents.PLAYER_ATTACK_CRIT, 1.0f, 0.8f);
                    }
                }
            } else {
                // 十字斩的效果
                float maxHealth = livingTarget.getMaxHealth();
                float currentHealth = livingTarget.getHealth();
                boolean canExecute = currentHealth <= (maxHealth * 0.25f);
                
                // 如果目标是变身的玩家，不能用十字斩杀
                if (canExecute && livingTarget instanceof net.minecraft.world.entity.player.Player targetPlayer) {
                    com.melrovan.ultraman.registry.attachments.UltramanEnergyData data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(targetPlayer);
                    if (data.isTransformed()) {
                        canExecute = false;
                    }
                }
                
                if (canExecute) {
                    // 秒杀并十字爆炸
                    livingTarget.hurt(damageSource, Float.MAX_VALUE);
                    // The explosion is centred on the killed target, after the fatal hit.
                    this.performCrossExplosion(livingTarget);
                    this.playSound(SoundEvents.PLAYER_ATTACK_CRIT, 2.0f, 0.6f);
                    this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.5f, 1.0f);
                    return;
                } else {
                    float lostHealth = maxHealth - currentHealth;
                    float baseDamage = 30.0f;
                    // Damage grows with health already lost: at max 100 and current 40 it is 30 +
                    // 60 * 0.25 = 45, and a full-health target takes 30.
                    float damage = baseDamage + (lostHealth * 0.25f); 
                    
                    if (target.hurt(damageSource, damage)) {
                        this.doKnockback(livingTarget, damageSource);
                        // Unluck amplifier 2 for 100 ticks and the cross explosion follow only
                        // when damage was dealt.
                        this.doPostHurtEffects(livingTarget);
                        
                        // 霉运
                        livingTarget.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.UNLUCK, 100, 2, false, false, true)); 
                        
                        // 十字爆炸
                        this.performCrossExplosion(livingTarget);
                        this.playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.0f, 1.2f);
                    }
                }
            }
        } else {
            // 对非生物实体造成基础伤害
            float damage = weaponType == WEAPON_TYPE_LANCE ? 25.0f : 30.0f;
            // Non-living targets take a fixed 25 from the lance or 30 from the cross, with no
            // execution, effects or knockback.
            target.hurt(damageSource, damage);
        }

        // Reached only by the normal-hit and non-living paths; execution returns earlier.
        this.playSound(SoundEvents.TRIDENT_HIT, 1.0f, 1.0f);
    }

    /**
     * 执行十字形爆炸
     */
    private void performCrossExplosion(LivingEntity target) {
        // Damage and particles are server-only, so a client call does nothing.
        Level level = target.level();
        
        if (level.isClientSide) {
            return;
        }

        // The search box is the target's box inflated by 3 blocks. It excludes the target and the
        // owner, and the distance check below trims it to a sphere around the target's feet.
        Vec3 targetPos = target.position();
        double explosionRadius = 3.0;
        
        // 获取范围内的实体
        java.util.List<LivingEntity> nearbyEntities = level.getEntitiesOfClass(
            LivingEntity.class,
            target.getBoundingBox().inflate(explosionRadius),
            entity -> entity != target && entity != this.getOwner()
        );

        // 对范围内的实体造成伤害
        for (LivingEntity entity : nearbyEntities) {
            // 计算与目标的距离
            double distance = entity.position().distanceTo(targetPos);
            
            if (distance <= explosionRadius) {
                // Falls off linearly with distance: 15 at the centre, 7.5 at 1.5 blocks, 0 at 3
                // blocks.
                float splashDamage = (float)(15.0 * (1.0 - (distance / explosionRadius)));
                
                // 使用武器的所有者作为伤害来源
                Entity owner = this.getOwner();
                // The explosion source names this projectile as direct cause and the owner,
                // possibly null, as attacker.
                DamageSource damageSource = this.damageSources().explosion(this, owner);
                
                entity.hurt(damageSource, splashDamage);
                
                // 击退效果
                double dx = targetPos.x - entity.getX();
                double dz = targetPos.z - entity.getZ();
                // The vector points from the entity toward the target, and `knockback` pushes
                // opposite to it, so entities are thrown outward.
                entity.knockback(0.3, dx, dz);
            }
        }

        // 生成十字形爆炸粒子特效
        if (level instanceof ServerLevel serverLevel) {
            // 生成十字形粒子
            Vec3[] directions = {
                new Vec3(1, 0, 0),
                new Vec3(-1, 0, 0),
                new Vec3(0, 0, 1),
                new Vec3(0, 0, -1)
            };

            // Four flat arms of 11 points each, spaced 0.3 apart out to 3 blocks, make 44
            // particles. The centre point is sent once per arm.
            for (Vec3 dir : directions) {
                for (int i = 0; i <= 10; i++) {
                    double distance = i * 0.3;
                    Vec3 particlePos = targetPos.add(dir.scale(distance));
                    
                    // Each particle is raised 0.5 blocks, with zero spread and speed.
                    serverLevel.sendParticles(
                        net.minecraft.core.particles.ParticleTypes.EXPLOSION,
                        particlePos.x,
                        particlePos.y + 0.5,
                        particlePos.z,
                        1,
                        0, 0, 0,
                        0.0
                    );
                }
            }
        }
    }

    @Override
    protected void doKnockback(LivingEntity target, DamageSource source) {
        // Uses a fixed strength of 0.5, ignoring the damage source. It pushes the target away from
        // the projectile, along its flight.
        double knockback = 0.5; // 少量击退
        double dx = this.getX() - target.getX();
        double dz = this.getZ() - target.getZ();
        target.knockback(knockback, dx, dz);
    }

    @Override
    protected boolean tryPickup(Player player) {
        // Falls back to adding the item directly to the owner's inventory only while the weapon is
        // returning, because `&&` binds tighter than `||`.
        return super.tryPickup(player) || this.isNoPhysics() && this.ownedBy(player) && player.getInventory().add(this.getPickupItem());
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.TRIDENT_HIT_GROUND;
    }

    @Override
    public void playerTouch(Player player) {
        // Only the owner, or anyone when there is no owner, can trigger pickup by touch.
        if (this.ownedBy(player) || this.getOwner() == null) {
            super.playerTouch(player);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Type 10 is the compound tag type, so only a saved stack is read.
        if (tag.contains("WeaponItem", 10)) {
            this.weaponItem = ItemStack.parseOptional(this.registryAccess(), tag.getCompound("WeaponItem"));
            // 更新武器类型（根据保存的武器物品）
            if (this.weaponItem.is(ModItems.ULTRA_CROSS.get())) {
                this.entityData.set(ID_WEAPON_TYPE, WEAPON_TYPE_CROSS);
            } else {
                this.entityData.set(ID_WEAPON_TYPE, WEAPON_TYPE_LANCE);
            }
        }
        
        this.dealtDamage = tag.getBoolean("DealtDamage");
        
        // 恢复渲染大小（如果保存了）
        if (tag.contains("RenderScale")) {
            this.entityData.set(ID_RENDER_SCALE, tag.getFloat("RenderScale"));
        }
        
        // 恢复武器类型（如果保存了）
        if (tag.contains("WeaponType")) {
            this.entityData.set(ID_WEAPON_TYPE, tag.getInt("WeaponType"));
        }
        
        // Loyalty is not saved, so every loaded weapon gets 3 and can return, including ones built
        // with the type-and-level constructor.
        this.entityData.set(ID_LOYALTY, DEFAULT_LOYALTY);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("WeaponItem", this.weaponItem.save(this.registryAccess()));
        tag.putBoolean("DealtDamage", this.dealtDamage);
        
        // 保存渲染大小和武器类型
        tag.putFloat("RenderScale", this.entityData.get(ID_RENDER_SCALE));
        // Saved so a reload keeps the type even if it differs from the stored item.
        tag.putInt("WeaponType", this.entityData.get(ID_WEAPON_TYPE));
    }

    @Override
    public void tickDespawn() {
        int loyalty = this.entityData.get(ID_LOYALTY);
        // A loyal weapon that players may pick up never despawns by age; all others age out
        // through the arrow's normal despawn.
        if (this.pickup != AbstractArrow.Pickup.ALLOWED || loyalty <= 0) {
            super.tickDespawn();
        }
    }

    @Override
    protected float getWaterInertia() {
        // In water it keeps 99% of its speed per tick.
        return 0.99F;
    }

    @Override
    public boolean shouldRender(double x, double y, double z) {
        // Returns true for any camera position, so the weapon stays visible at any distance.
        return true;
    }

}
