/*
 * A gravity-free mob whose flight is driven by hand in tick on the server. It looks for the
 * nearest Monster inside a 48-block cube and flies toward it. On contact it deals 4 damage, then
 * keeps its velocity for 8 ticks and overshoots before aiming again. It removes itself in daytime
 * or after 90 seconds, ignores damage caused by players, and counts players and other light
 * spirits as allies.
 */
package com.melrovan.ultraman.entity;

import com.melrovan.ultraman.registry.ModEntities;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 光之精灵：夜间飞向附近怪物，接触后造成伤害并冲过头；对玩家友好。 */
public class LightSpiritEntity extends PathfinderMob {
    /**
     * 1800 ticks, which is 90 seconds at 20 ticks per second.
     */
    private static final int MAX_LIFETIME = 20 * 90;
    private static final double SPEED = 0.55;
    private static final double ATTACK_RANGE = 1.2;
    private static final int ATTACK_COOLDOWN_TICKS = 25;
    private static final int OVERSHOOT_TICKS = 8;

    private int attackCooldown = 0;
    private int overshootTicks = 0;

    public LightSpiritEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.noCulling = true;
        this.setNoGravity(true);
    }

    @Override
    protected void registerGoals() {
        // 无 AI 目标，飞行在 tick 中手动处理
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            return;
        }
        // Both the lifetime and the daytime checks run on every server tick, so a spirit alive at
        // dawn disappears on the first daytime tick.
        if (this.tickCount > MAX_LIFETIME || this.level().isDay()) {
            this.discard();
            return;
        }
        // The cooldown counts down during overshoot ticks too.
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        // While overshooting, the spirit keeps the velocity it had on the hit tick and does not
        // search for targets, so it carries past the target before turning back.
        if (this.overshootTicks > 0) {
            Vec3 motion = this.getDeltaMovement();
            this.move(MoverType.SELF, motion);
            this.overshootTicks--;
            return;
        }

        LivingEntity target = this.findTarget();
        if (target != null) {
            Vec3 aim = target.position().add(0, target.getEyeHeight() * 0.6, 0);
            Vec3 dir = aim.subtract(this.position());
            // Movement is skipped when the spirit is within 0.01 blocks of the aim point, which
            // avoids normalising a near-zero vector.
            if (dir.lengthSqr() > 0.0001) {
                Vec3 motion = dir.normalize().scale(SPEED);
                this.setDeltaMovement(motion);
                this.move(MoverType.SELF, motion);
            }
            // 1.44 = ATTACK_RANGE 的平方
            if (this.distanceToSqr(target) <= 1.44 && this.attackCooldown <= 0) {
                // The damage is the literal 4.0; the ATTACK_DAMAGE attribute is not read here.
                target.hurt(this.damageSources().mobAttack(this), 4.0f);
                this.attackCooldown = ATTACK_COOLDOWN_TICKS;
                this.overshootTicks = OVERSHOOT_TICKS;
            }
        } else {
            // With no target, the spirit drifts a little each tick, up to ±0.025 on each
            // horizontal axis and ±0.01 vertically.
            Vec3 motion = new Vec3((this.random.nextDouble() - 0.5) * 0.05,
                    (this.random.nextDouble() - 0.5) * 0.02, (this.random.nextDouble() - 0.5) * 0.05);
            this.setDeltaMovement(motion);
            this.move(MoverType.SELF, motion);
        }
    }

    private LivingEntity findTarget() {
        // Searches a cube reaching 24 blocks each way from the spirit.
        AABB box = new AABB(this.getX() - 24, this.getY() - 24, this.getZ() - 24,
                this.getX() + 24, this.getY() + 24, this.getZ() + 24);
        // Candidates are filtered by the combat targeting conditions and the closest to the
        // spirit's position is chosen; the result is null when none qualify.
        return this.level().getNearestEntity(
                this.level().getEntitiesOfClass(Monster.class, box),
                TargetingConditions.forCombat(),
                this,
                this.getX(),
                this.getY(),
                this.getZ());
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // 玩家统一视为友方
        if (other instanceof Player) {
            return true;
        }
        // 其它光之精灵也视为友军
        return other.getType().getCategory() == MobCategory.CREATURE
                && other.getType() == ModEntities.LIGHT_SPIRIT.get()
                || super.isAlliedTo(other);
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // 玩家攻击无效
        if (source.getEntity() instanceof Player) {
            return false;
        }
        return super.hurt(source, amount);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    @Override
    public void tickDeath() {
        super.tickDeath();
        // On the server, the body is discarded once the death timer passes 20 ticks.
        if (!this.level().isClientSide && this.deathTime > 20) {
            this.discard();
        }
    }
}
