/*
 * Adds a delayed extra hit when a transformed player with the blade active strikes a target in
 * melee. onBladeReplaceDamage filters incoming damage, picks an amount from the form type and
 * queues a task in a shared static list. onServerTick drains that list each tick and applies blade
 * damage once a task's time has come. Queue and drain are separate steps, so the extra hit always
 * lands on a later tick than the hit that caused it.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 光之剑伤害处理器
 * 当阿古茹或盖亚V2变身且光之剑激活的玩家直接攻击目标时，延迟追加光之剑伤害
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class AgulBladeDamageHandler {

    /**
     * Default amount, kept for types that match "gaia_v2" but not "agul".
     */
    private static final float BLADE_TRUE_DAMAGE = 6.0f;
    
    private static final float AGUL_V1_BLADE_DAMAGE = 4.0f;

    private static final float AGUL_V2_BLADE_DAMAGE = 6.0f;

    private static final float AGUL_SV_BLADE_DAMAGE = 9.0f;
    
    /**
     * With 2, a hit on game tick 1000 queues a task that fires on the first server tick whose time
     * is 1002 or later.
     */
    private static final int BLADE_DAMAGE_DELAY_TICKS = 2;

    /**
     * Written from the damage event and pruned by removeIf in the tick handler. The copy-on-write
     * list lets removeIf rebuild the list without a concurrent-modification failure.
     */
    private static final List<DelayedDamageTask> pendingTasks = new CopyOnWriteArrayList<>();

    /**
     * Holds direct references to target and attacker; they are only looked at again when the task
     * fires.
     */
    private static class DelayedDamageTask {
        final LivingEntity target;
        final Player attacker;
        final float damage;
        final long executeTime;

        DelayedDamageTask(LivingEntity target, Player attacker, float damage, long executeTime) {
            this.target = target;
            this.attacker = attacker;
            this.damage = damage;
            this.executeTime = executeTime;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBladeReplaceDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        if (source == null) return;

        if (!(source.getEntity() instanceof Player attacker)) return;
        if (attacker.level().isClientSide()) return;

        // Requires the player itself as the direct entity, so projectile or indirect hits credited
        // to the player queue nothing.
        if (source.getDirectEntity() != attacker) return;

        // These special damage kinds, including the agul blade kind that onServerTick deals, are
        // excluded, so blade hits and skill damage do not queue further blade hits.
        if (UltramanDamageSources.isAgulBladeDamage(source) ||
            UltramanDamageSources.isTrampleDamage(source) ||
            UltramanDamageSources.isAnyBeamDamage(source) ||
            UltramanDamageSources.isCuttingWheelDamage(source) ||
            UltramanDamageSources.isUltraDiscBladeDamage(source) ||
            UltramanDamageSources.isLightningFistDamage(source)) {
            return;
        }

        UltramanEnergyData data = UltramanEnergyData.getData(attacker);
        if (!data.isTransformed()) return;

        String ultramanType = data.getUltramanType();
        if (ultramanType == null) return;

        // Substring match, so any type id containing "gaia_v2" or "agul" qualifies, whatever its
        // prefix or suffix.
        if (!ultramanType.contains("gaia_v2") && !ultramanType.contains("agul")) return;

        if (!data.isBladeActive()) return;

        float bladeDamage = BLADE_TRUE_DAMAGE;
        // "sv" is tested before "v2", so a type containing both gets 9. For example "agul_sv"
        // gives 9, "agul_v2" gives 6 and any other agul type gives 4.
        if (ultramanType.contains("agul")) {
            if (ultramanType.contains("sv")) {
                bladeDamage = AGUL_SV_BLADE_DAMAGE;
            } else if (ultramanType.contains("v2")) {
                bladeDamage = AGUL_V2_BLADE_DAMAGE;
            } else {
                bladeDamage = AGUL_V1_BLADE_DAMAGE;
            }
        }

        LivingEntity target = event.getEntity();
        long currentTime = attacker.level().getGameTime();
        long executeTime = currentTime + BLADE_DAMAGE_DELAY_TICKS;
        
        pendingTasks.add(new DelayedDamageTask(target, attacker, bladeDamage, executeTime));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The overworld clock is compared against times taken from the attacker's own level.
        long currentTime = event.getServer().overworld().getGameTime();
        
        pendingTasks.removeIf(task -> {
            if (currentTime >= task.executeTime) {
                // Tasks for dead or removed targets are dropped without dealing damage, because
                // removeIf still returns true for them.
                if (task.target.isAlive() && !task.target.isRemoved()) {
                    DamageSource bladeDamage = UltramanDamageSources.agulBlade(
                        task.target.level().registryAccess(), task.attacker);
                    
                    // Clears the invulnerability window left by the triggering hit two ticks
                    // earlier. Without it, vanilla hurt would cut down or ignore this damage while
                    // that window lasts.
                    task.target.invulnerableTime = 0;
                    task.target.hurt(bladeDamage, task.damage);
                }
                return true;
            }
            return false;
        });
    }
}
