package com.melrovan.ultraman.pendragon.dimension;

import com.melrovan.ultraman.registry.ModDimensions;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 驾驶舱维度退出处理器
 * 检测玩家跌落出驾驶舱，自动传送回盘龙号位置
 */
@EventBusSubscriber
public class PendragonCockpitExitHandler {
    
    /**
     * Room layers start at Y 64 and rise in steps of 80, so only falls below the lowest layer
     * reach this threshold.
     */
    private static final int EXIT_Y_THRESHOLD = 60;
    
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        if (player.level().dimension() != ModDimensions.PENDRAGON_COCKPIT_LEVEL) {
            return;
        }
        
        BlockPos playerPos = player.blockPosition();
        
        if (playerPos.getY() < EXIT_Y_THRESHOLD) {
            // If no room is found, the player stays and the lookup runs again next tick.
            // The room is looked up where the fall began, so a fall from an upper room finds that room.
            UUID cockpitId = findCockpitIdByPosition(player.serverLevel(), playerPos.above((int) player.fallDistance));
            if (cockpitId != null) {
                PendragonCockpitBackTeleporter.teleportBack(player, cockpitId);
            }
        }
    }
    
    /**
     * 根据位置查找驾驶舱ID
     * 通过房间坐标查询
     */
    private static UUID findCockpitIdByPosition(ServerLevel world, BlockPos pos) {
        PendragonCockpitWorldData data = PendragonCockpitWorldData.get(world.getServer());
        
        // floorDiv maps negative coordinates to negative rooms: X -1 gives room -1 and X 79 gives
        // room 0. The 80 must match ROOM_SPACING.
        int roomX = Math.floorDiv(pos.getX(), 80);
        // pos is where the fall began: a fall from Y 230 gives (230-64)/80 = 2, the room fallen from.
        int roomY = (pos.getY() - 64) / 80;
        int roomZ = Math.floorDiv(pos.getZ(), 80);
        
        return data.findCockpitByRoomPos(roomX, roomY, roomZ);
    }
    
    /**
     * 防止生物进入驾驶舱维度
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().dimension() != ModDimensions.PENDRAGON_COCKPIT_LEVEL) {
            return;
        }
        
        // Only mobs are blocked. Items, projectiles and other non-mob entities still join.
        if (event.getEntity() instanceof Mob && 
            !(event.getEntity() instanceof Player)) {
            event.setCanceled(true);
        }
    }
}
