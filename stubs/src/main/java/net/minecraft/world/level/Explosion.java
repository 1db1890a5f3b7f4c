// Stand-in for Minecraft's Explosion: centre, radius and source; explode() hurts nearby living entities by
// distance and clears the blocks within the radius (but bedrock) unless the interaction is NONE. No knockback.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final Level.ExplosionInteraction interaction;

    /**
     * fire is not kept; Minecraft sets fires when it is true.
     */
    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire,
                     Level.ExplosionInteraction interaction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.interaction = interaction;
    }

    void explode() {
        if (level.isClientSide) {
            return;
        }
        double reach = radius * 2.0;
        AABB box = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box)) {
            double dist = Math.sqrt(living.distanceToSqr(x, y, z)) / reach;
            if (dist <= 1.0) {
                // No exposure factor from blocks in the way, unlike Minecraft.
                double impact = 1.0 - dist;
                float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
                living.hurt(level.damageSources().explosion(source, source), damage);
            }
        }
        if (interaction == Level.ExplosionInteraction.NONE) {
            return;
        }
        List<BlockPos> toBlow = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos centre = BlockPos.containing(x, y, z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // A plain sphere: blast resistance and drops are ignored and every interaction
                    // but NONE acts alike, unlike Minecraft.
                    if (dx * dx + dy * dy + dz * dz > radius * radius) {
                        continue;
                    }
                    BlockPos pos = centre.offset(dx, dy, dz);
                    var state = level.getBlockState(pos);
                    if (!state.isAir() && state.getBlock() != Blocks.BEDROCK) {
                        toBlow.add(pos);
                    }
                }
            }
        }
        for (BlockPos pos : toBlow) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
