// Stand-in for Minecraft's TargetingConditions: whether a source may target an entity (alive, not itself,
// for combat also attackable, not invulnerable, not a spectator or creative player, not allied).
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class TargetingConditions {
    public static final TargetingConditions DEFAULT = new TargetingConditions(true);

    private final boolean combat;

    private TargetingConditions(boolean combat) {
        this.combat = combat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public boolean test(LivingEntity source, LivingEntity target) {
        if (source == target || !target.isAlive() || target.isSpectator()) {
            return false;
        }
        if (combat) {
            if (!target.isAttackable() || target.isInvulnerable()) {
                return false;
            }
            if (target instanceof Player player && player.isCreative()) {
                return false;
            }
            if (source != null && source.isAlliedTo(target)) {
                return false;
            }
        }
        return true;
    }
}
