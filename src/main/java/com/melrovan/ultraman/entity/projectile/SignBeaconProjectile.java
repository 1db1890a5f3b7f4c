/*
 * A zero-damage, gravity-free arrow that rises straight up from its owner and runs a timed
 * sequence in tick. At tick 20 it sends one sign particle whose variant comes from the synced
 * style string. From tick 40 it broadcasts a coordinate message to the level's players, spawns a
 * SummonRedOrbEntity and a sound for a server-player owner, and discards itself. Callers set
 * style, desired form id and summon mode after construction, and only normal mode passes the form
 * id on. spawnedSign also flips on the client, where SignBeaconRenderer reads it.
 */
package com.melrovan.ultraman.entity.projectile;

import com.melrovan.ultraman.entity.SummonRedOrbEntity;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.ModParticles;
import com.melrovan.ultraman.registry.ModSounds;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SignBeaconProjectile extends AbstractArrow {
    /**
     * Synced so the client holds the same style; the default "ultraman" resolves to variant 0.
     */
    private static final EntityDataAccessor<String> STYLE = SynchedEntityData.defineId(SignBeaconProjectile.class, EntityDataSerializers.STRING);

    /** 在飞行20tick后生成粒子 */
    private static final int SIGN_TICK = 20;
    /** 生成粒子后再过20tick生成红色光球 */
    private static final int ORB_DELAY_TICKS = 20;
    /** 箭矢存在寿命 */
    private static final int MAX_AGE = 45;
    /** 特效生成高度 */
    private static final double SIGN_Y_OFFSET = 1.5D;

    /**
     * Neither flag is saved or synced; each side sets its own copy as tickCount reaches the same
     * values.
     */
    private boolean spawnedSign = false;

    private boolean spawnedOrb = false;

    /**
     * Stays null unless setDesiredFormId is called, in which case even a normal-mode orb receives
     * null.
     */
    private String desiredFormId;

    private boolean summonMode = false;

    public SignBeaconProjectile(EntityType<? extends SignBeaconProjectile> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
        this.pickup = Pickup.DISALLOWED;
        this.setBaseDamage(0.0D);
    }

    public SignBeaconProjectile(Level level, LivingEntity owner) {
        this(ModEntities.SIGN_BEACON_PROJECTILE.get(), level);
        this.setOwner(owner);
        // Starts at the owner's x and z, 0.1 below eye height.
        this.setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.setInitialMotion(owner);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);

        builder.define(STYLE, "ultraman");
    }

    public void setSignStyle(String style) {
        this.entityData.set(STYLE, style);
    }

    public void setDesiredFormId(String formId) {
        this.desiredFormId = formId;
    }

    public void setSummonMode(boolean summonMode) {
        this.summonMode = summonMode;
    }

    @Override
    public void tick() {
        // super.tick runs arrow movement and collision first and may remove the entity, hence the
        // isRemoved check.
        super.tick();

        // The orb step already discards at tick 40, so this 45-tick limit only ends a beacon still
        // present after that.
        if (this.isRemoved() || this.tickCount >= MAX_AGE) {
            this.discard();
            return;
        }

        // An equality test: with tickCount rising by one, the sign fires once at tick 20, and the
        // orb branch can first run at tick 40 (20 + 20) because at tick 20 this branch wins.
        if (!this.spawnedSign && this.tickCount == SIGN_TICK) {
            this.spawnSignatureParticles();
            this.spawnedSign = true;
        } else if (!this.spawnedOrb && this.tickCount >= SIGN_TICK + ORB_DELAY_TICKS) {
            if (this.summonMode) {
                this.spawnRedOrbSummonMode();
            } else {
                this.spawnRedOrb();
            }
            this.spawnedOrb = true;
            this.discard();
        }
    }

    private void spawnSignatureParticles() {
        if (this.level() instanceof ServerLevel serverLevel) {
            int variant = this.resolveStyleIndex(this.entityData.get(STYLE));
            double spawnY = this.getY() + SIGN_Y_OFFSET;

            // With count 0 the server sends a single particle and uses the offset arguments as its
            // motion scaled by speed 1.0, so the style variant reaches the particle as its x
            // velocity.
            serverLevel.sendParticles(ModParticles.SIGN_BEACON.get(), this.getX(), spawnY, this.getZ(), 0, variant, 0.0D, 0.0D, 1.0D);
        }
    }

    private void spawnRedOrb() {
        if (this.level() instanceof ServerLevel serverLevel) {
            // The broadcast happens even without a server-player owner; the orb and sound need
            // one.
            double spawnY = this.getY() + SIGN_Y_OFFSET;
            this.broadcastEnergyFluctuation(serverLevel, this.getX(), spawnY, this.getZ());

            if (this.getOwner() instanceof ServerPlayer sp) {
                // 创建新的召唤红色光球，传递新变身形态ID
                SummonRedOrbEntity orb = new SummonRedOrbEntity(serverLevel, sp, this.desiredFormId,
                    this.getX(), spawnY, this.getZ());
                serverLevel.addFreshEntity(orb);

                // A null player sends the sound to every nearby player, the owner included.
                serverLevel.playSound(null, this.getX(), spawnY, this.getZ(), ModSounds.SIGN_BEACON_SUMMON.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
    }

    private void spawnRedOrbSummonMode() {
        if (this.level() instanceof ServerLevel serverLevel) {
            double spawnY = this.getY() + SIGN_Y_OFFSET;
            this.broadcastEnergyFluctuation(serverLevel, this.getX(), spawnY, this.getZ());

            if (this.getOwner() instanceof ServerPlayer sp) {
                // 创建新的召唤红色光球，召唤者模式不传递新变身形态ID
                SummonRedOrbEntity orb = new SummonRedOrbEntity(serverLevel, sp, null,
                    this.getX(), spawnY, this.getZ());
                orb.setSummonMode(true);
                serverLevel.addFreshEntity(orb);

                serverLevel.playSound(null, this.getX(), spawnY, this.getZ(), ModSounds.SIGN_BEACON_SUMMON.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            }
        }
    }

    private void broadcastEnergyFluctuation(ServerLevel level, double x, double y, double z) {
        // The int cast truncates toward zero, so x = -12.7 shows as -12.
        Component message = Component.translatable("message.ultraman_mod.sign_beacon.energy_fluctuation", (int) x, (int) y, (int) z);
        // Every player in this level gets the message, however far away.
        for (ServerPlayer player : level.players()) {
            player.sendSystemMessage(message);
        }
    }

    private int resolveStyleIndex(String style) {
        // Case-insensitive; null or an unknown name gives 0. Example: "Tiga" becomes "tiga",
        // giving 4.
        return switch (style == null ? "" : style.toLowerCase()) {
            case "zoffy" -> 1;
            case "kiyota" -> 2;
            case "seven" -> 3;
            case "tiga" -> 4;
            default -> 0;
        };
    }

    private void setInitialMotion(LivingEntity owner) {
        // Straight up at 0.35 blocks per tick, whichever way the owner faces.
        this.setDeltaMovement(new Vec3(0.0D, 0.35D, 0.0D));
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return ItemStack.EMPTY;
    }

    @Override
    protected void doPostHurtEffects(LivingEntity living) {
    }

    // 用于渲染器判断是否生成特效
    public boolean hasSpawnedSign() {
        // On the client this becomes true at client tick 20, when the renderer stops drawing the
        // cube.
        return this.spawnedSign;
    }
}
