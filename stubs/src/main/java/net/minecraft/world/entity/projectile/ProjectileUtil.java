// Stand-in for Minecraft's ProjectileUtil: what a moving entity hits on this tick's move: the nearest
// entity the filter accepts on the way, else the block the level's ray finds, else a miss at the end.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import java.util.Optional;
import java.util.function.Predicate;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Level level = projectile.level();
        Vec3 start = projectile.position();
        Vec3 end = start.add(motion);
        HitResult hit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) {
            end = hit.getLocation();
        }
        EntityHitResult entityHit = getEntityHitResult(level, projectile, start, end,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    private static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 start, Vec3 end, AABB area,
                                                     Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity bestEntity = null;
        Vec3 bestPos = null;
        for (Entity candidate : level.getEntities(projectile, area, filter)) {
            AABB box = candidate.getBoundingBox().inflate(0.3);
            Optional<Vec3> clip = inside(box, start) ? Optional.of(start) : box.clip(start, end);
            if (clip.isPresent()) {
                double d = start.distanceToSqr(clip.get());
                if (d < best) {
                    best = d;
                    bestEntity = candidate;
                    bestPos = clip.get();
                }
            }
        }
        return bestEntity == null ? null : new EntityHitResult(bestEntity, bestPos);
    }

    private static boolean inside(AABB box, Vec3 p) {
        return p.x >= box.minX && p.x < box.maxX && p.y >= box.minY && p.y < box.maxY && p.z >= box.minZ && p.z < box.maxZ;
    }
}
