/*
 * Sends a player out of the cockpit dimension to the ship bound to the given cockpit ID, trying
 * three destinations in order. First it looks for a live SpacePendragonEntity by scanning all
 * loaded levels. Next it uses the position PendragonCockpitWorldData recorded when the player
 * entered. Last it falls back to the overworld's shared spawn. Each path builds a
 * DimensionTransition with zero velocity and no action on arrival, then calls changeDimension.
 */
package com.melrovan.ultraman.pendragon.dimension;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.entity.SpacePendragonEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * 从驾驶舱返回主世界的传送逻辑
 */
public class PendragonCockpitBackTeleporter {
    
    /**
     * 将玩家从驾驶舱维度传送回原世界
     * @param player 玩家
     * @param cockpitId 驾驶舱ID
     */
    public static void teleportBack(ServerPlayer player, UUID cockpitId) {
        // Only entities loaded at this moment are searched, so a ship in an unloaded chunk falls
        // through to the stored position.
        SpacePendragonEntity pendragon = findPendragonByBoundCockpitId(player.server, cockpitId);
        
        if (pendragon != null) {
            // 传送到盘龙的真实位置（使用维度传送）
            ServerLevel targetWorld = (ServerLevel) pendragon.level();
            // The exit is 3 blocks above the entity, so a ship at Y 70 puts the player at Y 73.
            // Yaw comes from the ship, so the player faces the way it faces.
            Vec3 exitPos = new Vec3(pendragon.getX(), pendragon.getY() + 3, pendragon.getZ());
            
            DimensionTransition transition = new DimensionTransition(
                targetWorld,
                exitPos,
                Vec3.ZERO,
                pendragon.getYRot(),
                player.getXRot(),
                DimensionTransition.DO_NOTHING
            );
            
            player.changeDimension(transition);
        } else {
            // 尝试从 SavedData 恢复位置
            PendragonCockpitWorldData data = PendragonCockpitWorldData.get(player.server);
            PendragonCockpitWorldData.PendragonTrackedPos tracked = 
                data.getPendragonPosition(cockpitId);
            
            // The stored position is the one teleportToCockpit records on entry, so it can lag
            // behind a ship that has moved since then.
            if (tracked != null && tracked.dimension != null && tracked.pos != null) {
                ServerLevel targetWorld = player.server.getLevel(tracked.dimension);
                // A saved dimension key that no longer resolves to a loaded level falls back to
                // the overworld, still using the saved coordinates.
                if (targetWorld == null) {
                    targetWorld = player.server.overworld();
                }
                
                Vec3 exitPos = new Vec3(tracked.pos.x, tracked.pos.y + 3, tracked.pos.z);
                
                DimensionTransition transition = new DimensionTransition(
                    targetWorld,
                    exitPos,
                    Vec3.ZERO,
                    player.getYRot(),
                    player.getXRot(),
                    DimensionTransition.DO_NOTHING
                );
                
                player.changeDimension(transition);
            } else {
                // 无法找到盘龙位置，传送到主世界出生点
                UltramanMod.LOGGER.warn("无法找到盘龙号位置，传送到主世界出生点");
                ServerLevel overworld = player.server.overworld();
                // The spawn block position is used as it is, without the 3-block lift applied to
                // the other two exits.
                BlockPos spawnBlockPos = overworld.getSharedSpawnPos();
                Vec3 spawnPos = new Vec3(spawnBlockPos.getX(), spawnBlockPos.getY(), spawnBlockPos.getZ());
                
                DimensionTransition transition = new DimensionTransition(
                    overworld,
                    spawnPos,
                    Vec3.ZERO,
                    player.getYRot(),
                    player.getXRot(),
                    DimensionTransition.DO_NOTHING
                );
                
                player.changeDimension(transition);
            }
        }
    }
    
    /**
     * 根据驾驶舱ID查找对应的盘龙号实体
     * 只匹配绑定到此驾驶舱的盘龙号
     * 
     * @param server 服务器实例
     * @param cockpitId 驾驶舱ID
     * @return 盘龙号实体，如果未找到则返回null
     */
    private static SpacePendragonEntity findPendragonByBoundCockpitId(MinecraftServer server, UUID cockpitId) {
        // Returns the first entity whose bound ID equals cockpitId, following the iteration order
        // of levels and entities. Entities with no bound ID are skipped.
        for (ServerLevel world : server.getAllLevels()) {
            for (Entity entity : world.getAllEntities()) {
                if (entity instanceof SpacePendragonEntity pendragon) {
                    UUID boundId = pendragon.getBoundCockpitId();
                    if (boundId != null && boundId.equals(cockpitId)) {
                        return pendragon;
                    }
                }
            }
        }
        return null;
    }
}
