// Stand-in for Minecraft's AbstractArrow: a projectile that flies by its motion (with gravity), hits the
// first entity or block on its way, sticks in blocks and can be picked up; keeps base damage and pickup rule.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;
    protected int inGroundTime;
    private int life;
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack;
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = getDefaultPickupItem();
        this.firedFromWeapon = null;
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
                            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
        if (owner instanceof Player) {
            this.pickup = Pickup.ALLOWED;
        }
    }

    protected abstract ItemStack getDefaultPickupItem();

    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return null;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected ItemStack getPickupItem() {
        return pickupItemStack.copy();
    }

    @Override
    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public boolean isNoPhysics() {
        return noPhysics;
    }

    public void setNoPhysics(boolean noPhysics) {
        this.noPhysics = noPhysics;
    }

    protected float getWaterInertia() {
        return 0.6f;
    }

    /** In flight: hit what lies on this tick's move, else move and fall; in ground: count towards despawn. */
    @Override
    public void tick() {
        super.tick();
        if (inGround && !noPhysics) {
            inGroundTime++;
            if (!level().isClientSide) {
                tickDespawn();
            }
            return;
        }
        inGroundTime = 0;
        if (!noPhysics) {
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                onHit(hit);
                if (isRemoved() || inGround) {
                    return;
                }
            }
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        // Unlike Minecraft's, drag stays 0.99 even in water (getWaterInertia is never read), and
        // the arrow's rotation is not turned to follow its motion.
        if (!isNoGravity() && !noPhysics) {
            setDeltaMovement(motion.x * 0.99, motion.y * 0.99 - 0.05, motion.z * 0.99);
        }
    }

    protected void tickDespawn() {
        if (++life >= 1200) {
            discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = getOwner();
        // Unlike Minecraft's, a critical shot gets no random bonus, and there is no fire, piercing
        // or stuck-arrow count on the target.
        float damage = (float) Math.ceil(Math.max(0.0, getDeltaMovement().length() * baseDamage));
        DamageSource source = damageSources().source(DamageTypes.ARROW, this, owner == null ? this : owner);
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity living) {
                doKnockback(living, source);
                doPostHurtEffects(living);
            }
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Unlike Minecraft's, no hit sound plays and no shake time is set, so the arrow can be
        // picked up at once.
        Vec3 at = result.getLocation();
        setPos(at.x, at.y, at.z);
        setDeltaMovement(0.0, 0.0, 0.0);
        this.inGround = true;
    }

    protected void doKnockback(LivingEntity target, DamageSource source) {
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    protected boolean tryPickup(Player player) {
        return switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            default -> false;
        };
    }

    @Override
    public void playerTouch(Player player) {
        if (!level().isClientSide && (inGround || isNoPhysics()) && tryPickup(player)) {
            discard();
        }
    }

    /**
     * Unlike Minecraft's, life and the pickup item are not saved, so a loaded arrow restarts its
     * despawn count and yields its default pickup item.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("inGround", inGround);
        tag.putDouble("damage", baseDamage);
        tag.putByte("pickup", (byte) pickup.ordinal());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.inGround = tag.getBoolean("inGround");
        if (tag.contains("damage")) {
            this.baseDamage = tag.getDouble("damage");
        }
        this.pickup = Pickup.values()[Math.max(0, Math.min(2, tag.getByte("pickup")))];
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
