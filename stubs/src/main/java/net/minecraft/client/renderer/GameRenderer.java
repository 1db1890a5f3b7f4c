// Stand-in for Minecraft's GameRenderer: the mixin target type and the renderer the view events name; draws nothing,
// but picks what the player looks at.
package net.minecraft.client.renderer;

import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private final Minecraft minecraft;
    private boolean blurredThisFrame;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A new frame: the background may be blurred again (the start's frame calls this first). */
    public void beginFrame() {
        blurredThisFrame = false;
    }

    /** Blurs what is behind a screen; as in the host, a second blur in one frame fails. */
    public void processBlurEffect(float partialTick) {
        if (blurredThisFrame) {
            throw new IllegalStateException("Can only blur once per frame");
        }
        blurredThisFrame = true;
    }

    /**
     * What the player looks at, into Minecraft.hitResult and crosshairPickEntity: the nearest pickable entity on the
     * look ray within the player's entity reach and before any block; else the block the ray meets within the block
     * reach; else a miss at the block reach.
     */
    public void pick(float partialTick) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            return;
        }
        double blockReach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        double entityReach = player.entityInteractionRange();
        Vec3 eye = player.getEyePosition(partialTick);
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(Math.max(blockReach, entityReach)));
        BlockHitResult block = minecraft.level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double nearest = Math.min(entityReach, block.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : eye.distanceTo(block.getLocation()));
        EntityHitResult entityHit = null;
        AABB area = player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0);
        for (Entity entity : minecraft.level.getEntities(player, area, e -> !e.isSpectator() && e.isPickable())) {
            if (entity == player.getVehicle() || player.isPassengerOfSameVehicle(entity)) {
                continue;
            }
            AABB box = entity.getBoundingBox();
            boolean inside = eye.x >= box.minX && eye.x <= box.maxX && eye.y >= box.minY && eye.y <= box.maxY && eye.z >= box.minZ && eye.z <= box.maxZ;
            Optional<Vec3> hit = inside ? Optional.of(eye) : box.clip(eye, end);
            if (hit.isPresent() && eye.distanceTo(hit.get()) <= nearest) {
                nearest = eye.distanceTo(hit.get());
                entityHit = new EntityHitResult(entity, hit.get());
            }
        }
        minecraft.crosshairPickEntity = entityHit == null ? null : entityHit.getEntity();
        if (entityHit != null) {
            minecraft.hitResult = entityHit;
        } else if (block.getType() != HitResult.Type.MISS && eye.distanceTo(block.getLocation()) <= blockReach) {
            minecraft.hitResult = block;
        } else {
            Vec3 reached = eye.add(look.scale(blockReach));
            minecraft.hitResult = BlockHitResult.miss(reached, block.getDirection(), net.minecraft.core.BlockPos.containing(reached));
        }
    }
}
