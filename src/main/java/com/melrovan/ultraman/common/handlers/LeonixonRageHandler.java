/*
 * Counts down the Leonixon rage state on each server player tick and reverts the player to the
 * normal form once the timer runs out. endRage resets and saves the energy data, then syncs the
 * new form to clients. It also takes the player out of spectator mode, discards nearby rage
 * entities they own, and finally sends a death-animation message for the player.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 里昂超狂爆效果处理器
 * 负责狂爆计时与结束后的恢复
 */
public class LeonixonRageHandler {

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            
            // 只有在爆狂模式才更新计时
            if (!data.isLeonixonRaging()) return;
            
            // The timer is ticked before it is read, so the revert runs on the same tick the count
            // reaches zero or below.
            data.tickLeonixonRage();
            
            // 时间到，恢复普通模式
            if (data.getLeonixonRageTimer() <= 0) {
                endRage(player, data);
            }
        }
    }

    private static void endRage(ServerPlayer player, UltramanEnergyData data) {
        // 切换到普通模式
        data.setUltramanType("leonixon_normal");
        // The timer is zeroed and the data saved before any network or entity step, so the stored
        // state reads as normal even if a later step throws.
        data.setLeonixonRageTimer(0);
        data.saveToFile(player);

        // 同步恢复客户端 Shader/模型/渲染
        try {
            // Each step has its own catch, so a failure in one never skips the steps after it.
            com.melrovan.ultraman.network.TransformStateSyncMessage syncMsg =
                new com.melrovan.ultraman.network.TransformStateSyncMessage(
                    player.getId(), true, data.isFullScale(), "leonixon_normal", false);
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, syncMsg);
        } catch (Throwable t) {}

        // 退出旁观模式
        if (player.gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.SPECTATOR) {
             // Spectator players return to the server's default game mode. setCamera(player) then
             // points the view back at the player's own body in every case.
             player.setGameMode(player.server.getDefaultGameType()); // 恢复默认游戏模式
        }
        player.setCamera(player);

        // 清理可能残留的 Entity / 实体数据
        try {
             // Only rage entities whose owner is this exact player object and that lie within 10
             // blocks of the player's bounding box are discarded.
             java.util.List<com.melrovan.ultraman.entity.leonixon.LeonixonRageEntity> entities = 
                 player.level().getEntitiesOfClass(com.melrovan.ultraman.entity.leonixon.LeonixonRageEntity.class, 
                     player.getBoundingBox().inflate(10), e -> e.getOwner() == player);
             for (com.melrovan.ultraman.entity.leonixon.LeonixonRageEntity entity : entities) {
                 entity.discard();
             }
        } catch (Throwable t) {}

        // 发送模型隐藏指令
        try {
            com.melrovan.ultraman.network.DeathAnimationMessage msg =
                new com.melrovan.ultraman.network.DeathAnimationMessage(player.getId());
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, msg);
        } catch (Throwable t) {}
    }

    /**
     * 判断是否处于爆狂状态
     */
    public static boolean isPlayerRaging(Player player) {
        // Reads the flag straight from the attached data, so it matches what onPlayerTick uses to
        // decide whether to count down.
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        return data.isLeonixonRaging();
    }
}
