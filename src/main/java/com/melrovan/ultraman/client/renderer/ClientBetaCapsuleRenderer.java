/*
 * Tracks which players should show the Beta capsule, as a concurrent set of player entity ids.
 * Callers set, toggle or remove a player's flag, and renderers read it through
 * shouldShowBetaCapsule. The static block registers the handlers on the NeoForge bus, so a player
 * leaving the level drops their id and a level unload empties the whole set.
 */
package com.melrovan.ultraman.client.renderer;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * 客户端Beta胶囊渲染管理器
 * 处理第一人称特殊形态切换时的胶囊渲染逻辑
 */
@OnlyIn(Dist.CLIENT)
public class ClientBetaCapsuleRenderer {
    
    /** 胶囊显示状态 - 存储需要显示胶囊的玩家ID */
    private static final Set<Integer> CAPSULE_VISIBLE_PLAYERS = Collections.newSetFromMap(new ConcurrentHashMap<>());
    
    // 注册事件监听器
    static {
        // Registration happens when the class is first loaded, so the cleanup handlers only start
        // receiving events after some member of this class has been used.
        NeoForge.EVENT_BUS.register(ClientBetaCapsuleRenderer.class);
    }
    
    /**
     * 检查指定玩家是否应该显示胶囊
     * @param player 要检查的玩家
     * @return 如果应该显示胶囊则返回true
     */
    public static boolean shouldShowBetaCapsule(Player player) {
        return CAPSULE_VISIBLE_PLAYERS.contains(player.getId());
    }
    
    /**
     * 设置指定玩家的胶囊可见状态
     * @param player 目标玩家
     * @param visible 是否可见
     */
    public static void setBetaCapsuleVisible(Player player, boolean visible) {
        if (visible) {
            CAPSULE_VISIBLE_PLAYERS.add(player.getId());
        } else {
            CAPSULE_VISIBLE_PLAYERS.remove(player.getId());
        }
    }
    
    /**
     * 切换指定玩家的胶囊可见状态
     * @param player 目标玩家
     */
    public static void toggleBetaCapsuleVisible(Player player) {
        boolean currentState = shouldShowBetaCapsule(player);
        // This is a read followed by a write: a player who is absent is added and a player who is
        // present is removed.
        setBetaCapsuleVisible(player, !currentState);
    }
    
    /**
     * 获取当前可见胶囊数量
     * @return 可见胶囊数量
     */
    public static int getVisibleCapsuleCount() {
        return CAPSULE_VISIBLE_PLAYERS.size();
    }
    
    /**
     * 移除指定玩家的胶囊显示
     * @param player 目标玩家
     */
    public static void removeBetaCapsule(Player player) {
        CAPSULE_VISIBLE_PLAYERS.remove(player.getId());
    }
    
    /**
     * 玩家离开世界时清理胶囊数据
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof Player player) {
            // Only the leaving player's id is dropped, and the other players keep their capsule
            // flags.
            CAPSULE_VISIBLE_PLAYERS.remove(player.getId());
        }
    }
    
    /**
     * 级别卸载时清理胶囊数据
     */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Every flag is cleared, not only those in the unloading level, because the set records
        // ids without the level they belong to.
        CAPSULE_VISIBLE_PLAYERS.clear();
    }
    
    /**
     * 获取调试信息
     */
    public static String getDebugInfo() {
        return String.format("Beta Capsules Visible: %d", CAPSULE_VISIBLE_PLAYERS.size());
    }
}
