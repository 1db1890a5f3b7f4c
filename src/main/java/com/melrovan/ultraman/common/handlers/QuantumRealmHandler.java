/*
 * Lets a player wearing a QuantumHelmetItem hold sneak to travel into or back out of the quantum
 * realm dimension, and changes how entities move while inside it. onPlayerTick counts continuous
 * sneak ticks per player, shows a countdown each second, and at SHIFT_HOLD_DURATION calls the
 * enter or leave teleport based on the current dimension. Entering records position and dimension
 * in the two shared maps; leaving reads and clears them, then lands via findSafeLandingPosition.
 * onEntityTick turns gravity off in the realm with a persistent-data tag, applies damped floating
 * motion, and restores gravity for tagged entities outside it.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.entity.special.GaiaPhantomEntity;
import com.melrovan.ultraman.item.QuantumHelmetItem;
import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "ultraman_mod")
public class QuantumRealmHandler {

    // 存储玩家Shift按住状态
    private static final Map<UUID, Integer> shiftHoldTicks = new HashMap<>();
    /**
     * The on-screen countdown works out remaining seconds from a fixed 5, not from this value, so
     * the two must be kept in step by hand.
     */
    private static final int SHIFT_HOLD_DURATION = 100; // 5秒 = 100 ticks

    // 存储玩家原始位置(用于返回)
    private static final Map<UUID, Vec3> savedPositions = new HashMap<>();
    /**
     * savedPositions and savedDimensions are written together on entry and removed together on
     * return; as plain static maps they hold nothing across a server restart, and then
     * teleportFromQuantumRealm uses its fallbacks.
     */
    private static final Map<UUID, ResourceKey<Level>> savedDimensions = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Counting and teleporting happen only on the server; the later casts to ServerPlayer
        // depend on this return.
        if (player.level().isClientSide()) return;

        UUID playerId = player.getUUID();
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        boolean hasQuantumHelmet = helmet.getItem() instanceof QuantumHelmetItem;

        // 检测Shift按住
        if (hasQuantumHelmet && player.isShiftKeyDown()) {
            // Example: the count rises by 1 per tick; at 20 seconds is 1 and remaining is 4, at 80
            // remaining is 1, and at 100 remaining is 0, so no message is shown and the teleport
            // fires instead.
            int ticks = shiftHoldTicks.getOrDefault(playerId, 0) + 1;
            shiftHoldTicks.put(playerId, ticks);

            // 每秒发送一次提示信息(20 ticks)
            if (ticks % 20 == 0) {
                int seconds = ticks / 20;
                int remaining = 5 - seconds;
                if (remaining > 0) {
                    boolean inQuantumRealm = player.level().dimension().equals(ModDimensions.QUANTUM_REALM_LEVEL);
                    if (inQuantumRealm) {
                        player.displayClientMessage(
                            Component.translatable("message.ultraman_mod.quantum_realm.leaving", remaining),
                            true
                        );
                    } else {
                        player.displayClientMessage(
                            Component.translatable("message.ultraman_mod.quantum_realm.charging", remaining),
                            true
                        );
                    }
                }
            }

            // 达到5秒，触发传送
            if (ticks >= SHIFT_HOLD_DURATION) {
                // Resetting before the teleport means a player still holding sneak after arrival
                // needs another full 100 ticks to go back, rather than bouncing on every tick.
                shiftHoldTicks.put(playerId, 0);

                boolean inQuantumRealm = player.level().dimension().equals(ModDimensions.QUANTUM_REALM_LEVEL);
                if (inQuantumRealm) {
                    // 从量子空间返回
                    teleportFromQuantumRealm((ServerPlayer) player);
                } else {
                    // 进入量子空间
                    teleportToQuantumRealm((ServerPlayer) player);
                }
            }
        } else {
            // 松开Shift重置计时
            if (shiftHoldTicks.containsKey(playerId) && shiftHoldTicks.get(playerId) > 0) {
                // Any tick without both the helmet and sneak drops the count to 0, so the hold
                // must be unbroken; the containsKey check avoids adding entries for players who
                // never started.
                shiftHoldTicks.put(playerId, 0);
            }
        }

        // 量子空间特有逻辑
        if (player.level().dimension().equals(ModDimensions.QUANTUM_REALM_LEVEL) && !player.level().isClientSide()) {
            // 生成幻影
            if (player.tickCount % 200 == 0) { // 每10秒检查一次
                // tickCount is per player, so with several players in the realm each runs its own
                // check on its own 200-tick schedule.
                ServerLevel level = (ServerLevel) player.level();
                // inflate(128) grows the box by 128 blocks on every side, so a phantom anywhere in
                // that box blocks a new spawn.
                AABB checkArea = player.getBoundingBox().inflate(128);

                // 检查附近是否已有幻影
                boolean hasPhantom = !level.getEntitiesOfClass(GaiaPhantomEntity.class, checkArea).isEmpty();

                if (!hasPhantom && level.random.nextFloat() < 0.3f) { // 30%概率生成
                    // If create returns null, nothing is spawned this cycle.
                    GaiaPhantomEntity phantom = ModEntities.GAIA_PHANTOM.get().create(level);
                    if (phantom != null) {
                        // 在玩家附近15-40格范围生成
                        double angle = level.random.nextDouble() * Math.PI * 2;
                        // angle picks a direction on a circle and dist is uniform in [15, 40);
                        // with dist 20 at angle 0 the phantom lands 20 blocks toward +X at the
                        // player's Z, and ry varies up to 5 blocks above or below the player, with
                        // no block check at that spot.
                        double dist = 15 + level.random.nextDouble() * 25;
                        double rx = player.getX() + Math.cos(angle) * dist;
                        double rz = player.getZ() + Math.sin(angle) * dist;
                        double ry = player.getY() + (level.random.nextDouble() - 0.5) * 10; // 高度随机波动

                        phantom.moveTo(rx, ry, rz, level.random.nextFloat() * 360, 0);
                        level.addFreshEntity(phantom);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Fires on both logical sides for every ticking entity, which is why reading the jump key
        // below is limited to the client's own player.
        Entity entity = event.getEntity();

        // 实现无重力/反重力效果
        boolean inQuantumRealm = entity.level().dimension().equals(ModDimensions.QUANTUM_REALM_LEVEL);

        if (inQuantumRealm) {
            // Only entities that had gravity on entry get tagged, so an entity already weightless
            // before entering keeps no-gravity after leaving.
            if (!entity.isNoGravity()) {
                entity.setNoGravity(true);
                // 记录由量子空间修改，离开时据此恢复重力
                entity.getPersistentData().putBoolean("QuantumRealmGravity", true);
            }

            // 漂浮效果(非创造模式玩家和生物)
            if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) {
                // Creative and spectator players keep their normal movement, though their gravity
                // flag was already switched off above.
                return;
            }
            if (entity instanceof Projectile) return; // 投射物不处理漂浮运动

            Vec3 motion = entity.getDeltaMovement();

            // 清除摔落距离
            entity.fallDistance = 0.0F;

            // 漂浮逻辑
            double targetY = 0.0;

            // 如果是生物实体(LivingEntity)，检查输入
            if (entity instanceof LivingEntity living) {
                 // 检查 Shift(潜行) 或 Space(跳跃-客户端逻辑)
                boolean isSneaking = living.isShiftKeyDown(); // 潜行 -> 下浮
                // On the server isJumping stays false, so jumping only changes velocity in the
                // client's own simulation of its local player.
                boolean isJumping = false;

                // 只能在客户端获取跳跃键输入，通过 Minecraft.getInstance()
                if (entity.level().isClientSide() && entity == Minecraft.getInstance().player) {
                     isJumping = Minecraft.getInstance().options.keyJump.isDown();
                }

                if (isSneaking) {
                    // Sneak takes priority when both sneak and jump are held.
                    targetY = -0.2;
                } else if (isJumping) {
                    targetY = 0.2;
                } else {
                     // 漂浮逻辑
                     targetY = Math.sin(entity.tickCount / 10.0) * 0.02;
                }
            } else {
                // 其他实体 漂浮逻辑
                 targetY = Math.sin(entity.tickCount / 10.0) * 0.02;
            }

            // 阻尼应用
            // X/Z 轴应用阻力 (模拟水/空气)
            // Y 轴平滑过渡到目标速度

            double drag = 0.9;
            double newX = motion.x * drag;
            double newZ = motion.z * drag;
            // Y moves 20% of the way to the target each tick: from -1.0 with target 0.2 it becomes
            // -0.8 + 0.04 = -0.76, settling at the target; X and Z lose 10% per tick, about 35%
            // left after 10 ticks.
            double newY = (motion.y * 0.8) + (targetY * 0.2);

            // 防止掉出虚空 (如果掉得太低，强制向上)
            if (entity.getY() < -50) {
                // Below Y -50 vertical speed is forced to 0.5 upward whatever the input.
                newY = 0.5;
            }

            // For non-player entities, setting hurtMarked after this makes the server send the new
            // velocity to the client.
            entity.setDeltaMovement(newX, newY, newZ);

            // 标记移动已变更
            if (!(entity instanceof Player)) {
                entity.hurtMarked = true;
            }

        } else {
             // 如果离开量子空间，恢复重力
             // 只有通过NBT标记过的实体才恢复
             if (entity.getPersistentData().contains("QuantumRealmGravity")) {
                 // Checked every tick outside the realm, so gravity comes back on the first tick
                 // after leaving, and only for entities carrying the tag set above.
                 entity.setNoGravity(false);
                 entity.getPersistentData().remove("QuantumRealmGravity");
             }
        }
    }

    /**
     * Stores the return point, takes 1 durability from the head item, and sends the player to the
     * fixed point (0, 100, 0) with zero velocity and unchanged rotation.
     */
    private static void teleportToQuantumRealm(ServerPlayer player) {
        // 验证维度是否已注册
        ServerLevel quantumRealm = player.server.getLevel(ModDimensions.QUANTUM_REALM_LEVEL);
        if (quantumRealm == null) {
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.quantum_realm.not_available"),
                true
            );
            return;
        }

        // 保存当前位置
        savedPositions.put(player.getUUID(), player.position());
        // Overwrites any earlier stored point for this player.
        savedDimensions.put(player.getUUID(), player.level().dimension());

        // 量子头盔减少耐久
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (!helmet.isEmpty()) {
            // The helmet may break here; the return point is already saved by then.
            helmet.hurtAndBreak(1, player, EquipmentSlot.HEAD);
        }

        // 传送到量子空间(0,100,0)
        player.changeDimension(new DimensionTransition(
            quantumRealm,
            new Vec3(0, 100, 0),
            Vec3.ZERO,
            player.getYRot(),
            player.getXRot(),
            DimensionTransition.DO_NOTHING
        ));

        player.displayClientMessage(
            Component.translatable("message.ultraman_mod.quantum_realm.entered"),
            true
        );
    }

    private static void teleportFromQuantumRealm(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // Without stored entries the player goes to (0, 100, 0) in the overworld.
        Vec3 savedPos = savedPositions.getOrDefault(playerId, new Vec3(0, 100, 0));
        ResourceKey<Level> savedDim = savedDimensions.getOrDefault(playerId, Level.OVERWORLD);

        ServerLevel targetLevel = player.server.getLevel(savedDim);
        if (targetLevel == null) {
            // Also covers a stored dimension that no longer resolves to a loaded level.
            targetLevel = player.server.overworld(); // 兼容回退
        }

        // 查找安全的传送位置(避免卡方块)
        Vec3 safePos = findSafeLandingPosition(targetLevel, savedPos);

        // The landing point is found in the target level before the move, using the stored
        // coordinates.
        player.changeDimension(new DimensionTransition(
            targetLevel,
            safePos,
            Vec3.ZERO,
            player.getYRot(),
            player.getXRot(),
            DimensionTransition.DO_NOTHING
        ));

        // 防止摔落伤害
        player.fallDistance = 0.0F;

        // 量子头盔减少耐久
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        // Durability is charged on leaving too, so a round trip costs 2.
        if (!helmet.isEmpty()) {
            helmet.hurtAndBreak(1, player, EquipmentSlot.HEAD);
        }

        // 清除保存的位置
        savedPositions.remove(playerId);
        // After clearing, a second exit without a fresh entry would use the fallbacks.
        savedDimensions.remove(playerId);

        player.displayClientMessage(
            Component.translatable("message.ultraman_mod.quantum_realm.exited"),
            true
        );
    }

    /**
     * 查找安全的传送位置(避免卡在方块里)
     */
    private static Vec3 findSafeLandingPosition(ServerLevel level, Vec3 originalPos) {
        // Scans one column at floor(x), floor(z) downward from the stored Y, capped at maxY - 2 so
        // the head block stays in build height, for a non-solid feet and head block above a solid
        // block. Example: stored y 70.4 gives startY 70; if blocks at 70 and 71 are air and 69 is
        // stone, it returns (x + 0.5, 70, z + 0.5).
        int x = (int) Math.floor(originalPos.x);
        int z = (int) Math.floor(originalPos.z);
        int startY = (int) Math.floor(originalPos.y);

        // 从高到低查找安全位置
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();

        for (int y = Math.min(startY, maxY - 2); y >= minY; y--) {
            BlockPos feetPos = new BlockPos(x, y, z);
            BlockPos headPos = feetPos.above();
            BlockPos groundPos = feetPos.below();

            // 检查脚部和头部空间是否空气，下方是实心方块
            boolean feetClear = level.getBlockState(feetPos).isAir() ||
                                !level.getBlockState(feetPos).isSolid();
            boolean headClear = level.getBlockState(headPos).isAir() ||
                               !level.getBlockState(headPos).isSolid();
            boolean groundSolid = level.getBlockState(groundPos).isSolid();

            if (feetClear && headClear && groundSolid) {
                // The +0.5 centres the player on the block.
                return new Vec3(x + 0.5, y, z + 0.5);
            }
        }

        // 如果找不到安全位置，返回原始位置(高度至少为64)
        return new Vec3(x + 0.5, Math.max(startY, 64), z + 0.5);
    }
}
