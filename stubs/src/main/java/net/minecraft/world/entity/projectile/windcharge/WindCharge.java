// Stand-in for Minecraft's WindCharge: a projectile thrown by a player that flies straight by its motion.
package net.minecraft.world.entity.projectile.windcharge;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * Each tick tests the coming move for a hit: a hit runs onHit and removes the charge, else it
 * moves by its motion.
 */
public class WindCharge extends Projectile {
    public static final EntityType<WindCharge> TYPE = EntityType.Builder
            .<WindCharge>of(WindCharge::new, MobCategory.MISC).sized(0.3125f, 0.3125f).build("wind_charge");

    public WindCharge(EntityType<? extends WindCharge> type, Level level) {
        super(type, level);
    }

    public WindCharge(Player player, Level level, double x, double y, double z) {
        this(TYPE, level);
        setOwner(player);
        setPos(x, y, z);
    }

    @Override
    public void tick() {
        super.tick();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
            discard();
            return;
        }
        move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }
}
