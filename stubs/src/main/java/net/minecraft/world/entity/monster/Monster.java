// Stand-in for Minecraft's Monster: a hostile pathfinder mob; removed in peaceful.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return true;
    }
}
