/*
 * Applies the rules of the black-hole dimension. onPlayerTick runs on the server for players who
 * are not in creative or spectator mode. It deals periodic damage to players who are not
 * transformed and keeps a white rift near each player when neither rifts nor holes are close by.
 * onEntityTick runs on both sides for every entity. It turns off gravity and replaces normal
 * motion with a damped drift, then restores gravity after the entity leaves, using a
 * persistent-data tag to track which entities it changed.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "ultraman_mod")
public class BlackHoleDimensionHandler {

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Creative and spectator players are exempt from both the damage and the rift spawning
        // below.
        if (player.level().isClientSide() || player.isCreative() || player.isSpectator()) return;

        if (player.level().dimension().equals(ModDimensions.BLACK_HOLE_LEVEL)) {
            com.melrovan.ultraman.registry.attachments.UltramanEnergyData data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            // A null data record is treated as not transformed, so that player is still damaged.
            if (data == null || !data.isTransformed()) {
                // Every 20 ticks, about once a second at normal tick rate, an untransformed player
                // loses 2 health to out-of-world damage and sees an action-bar message.
                if (player.tickCount % 20 == 0) {
                    player.hurt(player.damageSources().fellOutOfWorld(), 2.0f);
                    player.displayClientMessage(Component.translatable("message.ultraman_mod.black_hole.suffocating"), true);
                }
            }

            // Runs for transformed players too, once every 20 ticks.
            if (player.tickCount % 20 == 0) {
                ServerLevel level = (ServerLevel) player.level();
                // The player's box grows by 128 blocks on every side, so a rift or hole within
                // that range blocks a new spawn.
                AABB searchBox = player.getBoundingBox().inflate(128.0);
                java.util.List<com.melrovan.ultraman.entity.special.WhiteRiftEntity> nearbyRifts = 
                    level.getEntitiesOfClass(com.melrovan.ultraman.entity.special.WhiteRiftEntity.class, searchBox);
                
                java.util.List<com.melrovan.ultraman.entity.special.WhiteHoleEntity> nearbyHoles = 
                    level.getEntitiesOfClass(com.melrovan.ultraman.entity.special.WhiteHoleEntity.class, searchBox);

                if (nearbyRifts.isEmpty() && nearbyHoles.isEmpty()) {
                    com.melrovan.ultraman.entity.special.WhiteRiftEntity rift = ModEntities.WHITE_RIFT.get().create(level);
                    if (rift != null) {
                        // The rift goes on a ring 20 to 40 blocks out in a random direction. For
                        // angle 0 and dist 30 it lands at player X + 30 and the same Z, within 5
                        // blocks up or down of the player.
                        double angle = level.random.nextDouble() * Math.PI * 2;
                        double dist = 20.0 + level.random.nextDouble() * 20.0;
                        double rx = player.getX() + Math.cos(angle) * dist;
                        double rz = player.getZ() + Math.sin(angle) * dist;
                        double ry = player.getY() + (level.random.nextDouble() - 0.5) * 10.0;
                        // Raised to -40 when needed, which keeps it above the -50 line where
                        // onEntityTick pushes entities back up.
                        if (ry < -40) ry = -40; 
                        rift.moveTo(rx, ry, rz, level.random.nextFloat() * 360.0F, 0.0f);
                        level.addFreshEntity(rift);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        net.minecraft.world.entity.Entity entity = event.getEntity();
        boolean inBlackHole = entity.level().dimension().equals(ModDimensions.BLACK_HOLE_LEVEL);
        if (inBlackHole) {
            // The tag is only added when this handler turns gravity off. An entity that already
            // had no gravity gets no tag and keeps that state after leaving.
            if (!entity.isNoGravity()) {
                entity.setNoGravity(true);
                entity.getPersistentData().putBoolean("BlackHoleGravity", true);
            }
            
            // Exempt players and projectiles keep the no-gravity flag, but their motion is left
            // alone.
            if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) return;
            if (entity instanceof net.minecraft.world.entity.projectile.Projectile) return;
            
            net.minecraft.world.phys.Vec3 motion = entity.getDeltaMovement();
            
            // Reset every tick so the drift never builds up fall damage.
            entity.fallDistance = 0;
            
            double targetY = 0.0;
            if (entity instanceof LivingEntity living) {
                boolean isSneaking = living.isShiftKeyDown();
                boolean isJumping = false;
                // Only the local client player's jump key is read. On the server isJumping stays
                // false, so only sneaking or the idle bob sets the target there.
                if (entity.level().isClientSide() && entity == Minecraft.getInstance().player) {
                     isJumping = Minecraft.getInstance().options.keyJump.isDown();
                }
                
                if (isSneaking) targetY = -0.2;
                else if (isJumping) targetY = 0.2;
                else targetY = Math.sin(entity.tickCount / 10.0) * 0.02;
            } else {
                 targetY = Math.sin(entity.tickCount / 10.0) * 0.02;
            }
            
            double drag = 0.9;
            double newX = motion.x * drag;
            double newZ = motion.z * drag;
            // Each tick Y speed moves 20% of the way to targetY. For example speed 0.5 with target
            // 0.2 becomes 0.4 + 0.04 = 0.44, and the speed settles at targetY. Horizontal speed
            // loses 10% each tick.
            double newY = motion.y * 0.8 + targetY * 0.2;
            
            // Below Y -50 any computed vertical speed is replaced by a fixed 0.5 upward, lifting
            // entities out of the lower region.
            if (entity.getY() < -50) {
                newY = 0.5;
            }

            entity.setDeltaMovement(newX, newY, newZ);
            // Set so the server sends the new velocity to clients.
            // Players move on their own client, which applies the same drift there.
            if (!(entity instanceof Player)) entity.hurtMarked = true; 
        } else {
            // Only tagged entities get gravity back, and the tag is removed so this runs once
            // after leaving.
            if (entity.getPersistentData().contains("BlackHoleGravity")) {
                entity.setNoGravity(false);
                entity.getPersistentData().remove("BlackHoleGravity");
            }
        }
    }
}
