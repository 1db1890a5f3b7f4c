/*
 * For transformed players, fall damage is cancelled on the server at the highest priority. A
 * landing from 12 blocks or more at full scale, outside the light dimension, also creates a ground
 * impact: two sounds, a disc of particles, nearby ground blocks launched outward as falling
 * blocks, and nearby entities damaged and pushed. Shorter falls, non-full-scale players and
 * landings in that dimension only have the damage cancelled.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.common.damage.UltramanDamageSources;
import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

@EventBusSubscriber(modid = "ultraman_mod")
public class UltramanLandingHandler {

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();

        if (player.level().isClientSide()) return;
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.isTransformed()) return;

        float distance = event.getDistance();

        // Below 12 blocks the fall is cancelled and the multiplier zeroed, with no impact effect.
        if (distance < 12.0F) {
            event.setCanceled(true);
            event.setDamageMultiplier(0.0F);
            return;
        } else {
            // The requirements are met, perform AOE push
            event.setCanceled(true);
            // Cancellation happens before the scale check, so a transformed player who is not at
            // full scale takes no fall damage from any height.
            event.setDamageMultiplier(0.0F);

            // Check if the current scale is large enough to trigger the AOE effect
            if (!data.isFullScale()) return;

            // Server side only
            if (player instanceof ServerPlayer sp && sp.level() instanceof ServerLevel serverLevel) {
                // In this dimension the landing stays harmless but produces no impact.
                if (serverLevel.dimension().equals(ModDimensions.LAND_OF_LIGHT_LEVEL)) {
                    return;
                }
                // The impact is centred on the block directly under the player's feet.
                BlockPos base = sp.blockPosition().below();
                // This branch needs distance of at least 12, so floor(distance) is at least 12 and
                // the radius is always 10.
                int radius = Math.min((int)Math.floor(distance), 10);

                // Impact sounds
                serverLevel.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                        SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.8F, 0.7F);
                serverLevel.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                        SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.0F, 0.5F);

                // Ground particle effects
                BlockState footState = serverLevel.getBlockState(base);
                // When the block underfoot is air, stone is used for the block particles.
                BlockState particleBlock = footState.isAir() ? Blocks.STONE.defaultBlockState() : footState;
                int spawned = 0;
                // With radius 10: max(64, 10*10*2 = 200) is 200, min(320, 200) is 200, so at most
                // 200 blocks are launched.
                int maxSpawn = Math.min(32*10, Math.max(64, radius * radius * 2));
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        int r2 = x * x + z * z;
                        // The square loop skips cells outside the circle, e.g. (8, 7) with r2 =
                        // 113 > 100.
                        if (r2 > radius * radius) continue;

                        double px = base.getX() + x + 0.5;
                        double py = base.getY() + 1.0;
                        double pz = base.getZ() + z + 0.5;
                        // Every cell in the disc gets one cloud and one block particle, whether or
                        // not a block is launched there.
                        serverLevel.sendParticles(ParticleTypes.CLOUD, px, py, pz, 1, 0.18, 0.05, 0.18, 0.02);
                        serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, particleBlock),
                                px, py, pz, 1, 0.22, 0.08, 0.22, 0.05);

                        // The centre cell under the player is never launched; once the cap is
                        // reached, particles still spawn but no more blocks move.
                        if ((x != 0 || z != 0) && spawned < maxSpawn) {
                            BlockPos bpos = base.offset(x, 0, z);
                            BlockState state = serverLevel.getBlockState(bpos);
                            // Air, blocks with block entities, blocks holding fluid and bedrock
                            // are left in place.
                            if (state.isAir() || serverLevel.getBlockEntity(bpos) != null) continue;
                            if (!state.getFluidState().isEmpty()) continue;
                            if (state.is(Blocks.BEDROCK)) continue;

                            // The vanilla helper removes the block from the level and spawns a
                            // falling entity carrying its state.
                            FallingBlockEntity fb = FallingBlockEntity.fall(serverLevel, bpos, state);

                            // Radial direction + upward slight initial velocity, driven by Vanilla physics
                            double norm = Math.max(0.0001, Math.sqrt(r2));
                            // The outward speed is 0.25 along the unit direction, e.g. cell (3, 4)
                            // has norm 5, giving outX 0.15 and outZ 0.2.
                            double outX = (x / norm) * 0.25;
                            double outZ = (z / norm) * 0.25;
                            // Upward speed grows with fall height, e.g. 20 blocks gives 0.22 +
                            // 0.20 = 0.42, capped at 0.57 from 35 blocks up.
                            double up = 0.22 + Math.min(0.35, distance * 0.01);
                            fb.setDeltaMovement(outX, up, outZ);

                            spawned++;
                        }

                    }
                }

                // Pushing range
                AABB area = new AABB(base.getX() - radius, base.getY() - 1, base.getZ() - radius,
                        base.getX() + radius + 1, base.getY() + 3, base.getZ() + radius + 1);
                // The push direction is measured from the player's exact position, while the box
                // spans 21 by 4 by 21 blocks around the base block.
                double centerX = sp.getX();
                double centerZ = sp.getZ();
                float mobDamage = 5.0f;
                // The player and dropped item entities are excluded; every other entity in the box
                // takes 5 damage.
                for (Entity e : serverLevel.getEntities(sp, area, ent -> ent != sp && !(ent instanceof ItemEntity))) {
                    double vecX = e.getX() - centerX;
                    double vecZ = e.getZ() - centerZ;
                    // The floor on the length avoids dividing by zero for an entity standing
                    // exactly at the player's horizontal position.
                    double len = Math.max(0.0001, Math.sqrt(vecX * vecX + vecZ * vecZ));
                    double push = 0.6;
                    e.hurt(UltramanDamageSources.get(serverLevel).trample(sp), mobDamage);
                    // Each entity gets 0.8 of horizontal velocity away from the player and 0.6
                    // upward.
                    e.push((vecX / len) * 0.8, push, (vecZ / len) * 0.8);
                    // Setting hurtMarked makes the server send the changed velocity to clients.
                    e.hurtMarked = true;
                }
            }
        }
    }
}
