/*
 * Clears the skillbar storage's world ID cache and logs it when the client logs out of a world, so
 * the next world starts without the old cached ID.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.SkillbarConfigStorage;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * 客户端生命周期事件处理器
 * 用于清理客户端世界ID缓存
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class ClientLifecycleEvents {
    
    /**
     * 客户端退出游戏时清理缓存
     */
    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        SkillbarConfigStorage.clearWorldIdCache();
        UltramanMod.LOGGER.info("Cleared world ID cache due to client logout");
    }
}
