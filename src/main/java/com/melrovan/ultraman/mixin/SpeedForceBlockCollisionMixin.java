/*
 * Makes blocks pass-through for players whose energy data reports SpeedForce active. The collision
 * hook lets vanilla compute the shape first, then swaps it for an empty shape when the collision
 * context belongs to such a player. The entityInside hook cancels block-contact callbacks for the
 * same players before they run. Both hooks look up the player's data on every call and swallow any
 * exception, which leaves the vanilla behaviour in place.
 */
package com.melrovan.ultraman.mixin;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * SpeedForce mode: completely disable block collisions and entity-block interactions.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public class SpeedForceBlockCollisionMixin {

    /**
     * For players in SpeedForce mode, make getCollisionShape return empty.
     */
    @Inject(
        method = "getCollisionShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;",
        at = @At("RETURN"),
        cancellable = true
    )
    private void ultramanmod$speedForceNoCollision(BlockGetter level, BlockPos pos, CollisionContext context, CallbackInfoReturnable<VoxelShape> cir) {
        VoxelShape shape = cir.getReturnValue();
        // Shapes that are already empty need no override, and returning early also skips the data
        // lookup for blocks without collision.
        if (shape.isEmpty()) return;

        // Only entity-backed contexts carry an entity, so every other context keeps the vanilla
        // shape.
        if (!(context instanceof EntityCollisionContext ctx)) return;
        Entity entity = ctx.getEntity();
        if (!(entity instanceof Player player)) return;

        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isSpeedForceActive()) {
                // Replacing the return value turns every non-empty block shape into nothing for
                // this player, on whichever side the query runs.
                cir.setReturnValue(Shapes.empty());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Block Block.entityInside callbacks for SpeedForce players.
     */
    @Inject(
        method = "entityInside",
        at = @At("HEAD"),
        cancellable = true
    )
    private void ultramanmod$speedForceNoEntityInside(Level level, BlockPos pos, Entity entity, CallbackInfo ci) {
        // Non-player entities keep their normal entityInside behaviour.
        if (!(entity instanceof Player player)) return;
        try {
            if (UltramanEnergyData.getData(player).isSpeedForceActive()) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
        }
    }

}
