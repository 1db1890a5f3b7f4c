/*
 * Moves a player from the world into the cockpit room tied to a cockpit ID, creating the room on
 * first use. It looks up or allocates the room in PendragonCockpitWorldData and records where the
 * ship stands, so PendragonCockpitBackTeleporter can return the player. It places the structure
 * only for a newly allocated room, then changes dimension to the room's center.
 */
package com.melrovan.ultraman.pendragon.dimension;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.ModDimensions;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * 驾驶舱传送逻辑
 * 使用维度传送将玩家传送到驾驶舱维度
 */
public class PendragonCockpitTeleporter {
    
    /**
     * 将玩家传送到驾驶舱维度
     * @param player 玩家
     * @param cockpitId 驾驶舱ID
     * @param pendragonPos 盘龙位置（用于返回时传送）
     */
    public static void teleportToCockpit(ServerPlayer player, UUID cockpitId, Vec3 pendragonPos) {
        ServerLevel currentWorld = player.serverLevel();
        ServerLevel cockpitWorld = player.server.getLevel(ModDimensions.PENDRAGON_COCKPIT_LEVEL);
        
        // Without the cockpit level, nothing is recorded or allocated and the player stays where
        // they are.
        if (cockpitWorld == null) {
            UltramanMod.LOGGER.error("无法获取驾驶舱维度");
            return;
        }
        
        PendragonCockpitWorldData data = PendragonCockpitWorldData.get(player.server);
        PendragonCockpitWorldData.RoomPos roomPos = data.getAllocatedRoom(cockpitId);
        boolean generateRoom = false;
        
        if (roomPos == null) {
            // generateRoom is set to true only here, so the structure is placed once per cockpit.
            // A later call finds the room already allocated and skips placement, even if that
            // first placement failed.
            roomPos = data.allocateNewRoom(cockpitId);
            generateRoom = true;
        }
        
        // 记录盘龙位置（用于返回）
        data.rememberPendragonPosition(cockpitId, currentWorld.dimension(), pendragonPos);
        
        // 如果是新房间，生成结构
        if (generateRoom) {
            // Placement comes before changeDimension so the blocks exist when the player arrives.
            // For example, room (0,0,0) is placed at corner (0,64,0) and the player lands at
            // (42,74,30).
            generateCockpitStructure(cockpitWorld, roomPos.getWorldPos());
        }
        
        // 传送玩家到房间
        Vec3 centerPos = roomPos.getCenterPos();
        DimensionTransition transition = new DimensionTransition(
            cockpitWorld,
            centerPos,
            Vec3.ZERO,
            player.getYRot(),
            player.getXRot(),
            DimensionTransition.DO_NOTHING
        );
        
        player.changeDimension(transition);
    }
    
    /**
     * 生成驾驶舱结构
     */
    private static void generateCockpitStructure(ServerLevel world, BlockPos pos) {
        StructureTemplateManager templateManager = world.getStructureManager();
        ResourceLocation structureId = UltramanMod.prefix("space_pendragon");
        
        try {
            StructureTemplate template = templateManager.getOrCreate(structureId);
            if (template != null) {
                StructurePlaceSettings settings = new StructurePlaceSettings();
                // The same position is passed as both offset and pivot. Flag 2 is the block update
                // flag that sends the changes to clients.
                template.placeInWorld(world, pos, pos, settings, world.getRandom(), 2);
                UltramanMod.LOGGER.info("生成驾驶舱结构于 {}", pos);
            } else {
                UltramanMod.LOGGER.error("无法找到结构: {}", structureId);
            }
        } catch (Exception e) {
            UltramanMod.LOGGER.error("生成驾驶舱结构失败: {}", e.getMessage());
        }
    }
}
