// Stand-in for Minecraft's Projectile: an entity with an owner; onHit() hands entity and block hits to
// onHitEntity/onHitBlock; canHitEntity() leaves out the owner and dead or unpickable entities.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import java.util.UUID;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) {
            return cachedOwner;
        }
        if (ownerUUID != null && level() != null) {
            // Unlike Minecraft's, which looks up any entity in a server level, only players are
            // found by UUID here, so a non-player owner is lost once its cached copy is gone.
            Entity found = level().getPlayerByUUID(ownerUUID);
            if (found != null) {
                cachedOwner = found;
            }
            return found;
        }
        return null;
    }

    protected boolean ownedBy(Entity entity) {
        return entity != null && entity.getUUID().equals(ownerUUID);
    }

    /**
     * Launches along the direction of the given pitch and yaw (plus roll offset) at velocity blocks per tick,
     * adding the shooter's motion; the stand-in applies no inaccuracy spread.
     */
    public void shootFromRotation(Entity shooter, float x, float y, float z, float velocity, float inaccuracy) {
        double rad = Math.PI / 180.0;
        double dx = -Math.sin(y * rad) * Math.cos(x * rad);
        double dy = -Math.sin((x + z) * rad);
        double dz = Math.cos(y * rad) * Math.cos(x * rad);
        net.minecraft.world.phys.Vec3 motion = new net.minecraft.world.phys.Vec3(dx, dy, dz).normalize().scale(velocity);
        // Unlike Minecraft's, the shooter's vertical motion is added even when it stands on the
        // ground.
        setDeltaMovement(motion.add(shooter.getDeltaMovement()));
        setYRot((float) (Math.atan2(motion.x, motion.z) / rad));
        setXRot((float) (Math.atan2(motion.y, Math.sqrt(motion.horizontalDistanceSqr())) / rad));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerUUID = tag.getUUID("Owner");
            this.cachedOwner = null;
        }
    }

    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) result);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile()) {
            return false;
        }
        Entity owner = getOwner();
        return owner == null || !owner.isPassengerOfSameVehicle(target) && owner != target;
    }
}
