/*
 * Runs the per-player energy attachment through its lifecycle events. On login it picks one of
 * three paths: reset to defaults when no world file exists, load and cancel a saved transformation
 * on a respawn-style login, or a plain load. It then reconciles form ownership with the world-wide
 * global data, saves, and sends form and ability sync packets. A dimension change reloads from
 * file and resends the same packets, while logout, server start and server stop clear storage
 * caches. Client-only hooks load on connect and save on disconnect, and a client-side per-UUID
 * tick counter in saveTicker calls ensureLoaded periodically.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.storage.UltramanEnergyStorage;
import com.melrovan.ultraman.data.UltramanGlobalData;
import com.melrovan.ultraman.network.UnlockedAbilitiesSyncMessage;
import com.melrovan.ultraman.network.UnlockedFormsSyncMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 能量存储事件处理器
 * 管理玩家登录、登出、维度切换时的能量数据保存和加载
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class UltramanEnergyStorageEvents {

    /**
     * Period of the client-side ensureLoaded check in onPlayerTick: 40 ticks, about two seconds at
     * the standard 20 ticks per second; nothing is saved on this interval despite the name.
     */
    private static final int SAVE_INTERVAL_TICKS = 40;
    // 每位玩家的计时器（tick）
    private static final ConcurrentHashMap<UUID, Integer> saveTicker = new ConcurrentHashMap<>();
    
    /**
     * 玩家登录事件
     * 加载能量数据并检查成就
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // The respawn test below reads this attachment before any setter in this method runs, so
        // it sees the state the attachment had when the event fired.
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        
        // 检查是否是复活登录
        // 复活时的特征：
        // 1. 尚未从文件加载过数据
        // 2. 能量值为满能量 (3600.0F)
        // 3. 附着数据显示未变身（!isTransformed()）
        boolean isRespawnLogin = !data.hasLoadedFromFile() && 
                                 data.getCurrentEnergy() == 3600.0F && 
                                 !data.isTransformed();
        
        // 检查是否存在该玩家的UUID文件（在world路径下）
        boolean hasWorldFile = UltramanEnergyStorage.hasPlayerEnergyFile(player.getUUID());
        
        // A missing file is checked first and wins over the respawn heuristic, so a player with no
        // file who also matches the respawn pattern still gets the reset and no loadFromFile call.
        if (!hasWorldFile) {
            // 如果没有该玩家的UUID文件，说明是服务器首次启动或该玩家第一次加入
            // 不加载文件，直接使用附着数据的默认值
            // 确保所有变身状态都重置为默认值
            data.setTransformed(false);
            data.setEnergyDepleted(false);
            data.setEnergyDepletedTimer(0);
            // This is the same full-energy value the respawn check compares against, so a freshly
            // reset player would match that pattern on a later login if the file were missing
            // again.
            data.setCurrentEnergy(3600.0F); // 恢复满能量
            // 不调用 loadFromFile，保持附着数据默认值
        } else if (isRespawnLogin) {
            // 复活登录：从文件加载数据
            data.loadFromFile(event.getEntity());
            
            // 复活后如果数据显示已变身，取消变身并设置全尺寸标记
            if (data.isTransformed()) {
                // A respawn login never restores a transformation: the loaded transformed flag is
                // cleared and full scale is forced on.
                data.setTransformed(false);
                data.setFullScale(true);
            }
        } else {
            // 如果存在该玩家的UUID文件，则正常加载
            data.loadFromFile(event.getEntity());
        }

        // Runs before the qualification sync, so leftover temporary trigger qualifications are
        // gone before forms are compared with global data.
        if (player instanceof ServerPlayer sp) {
            // 清理上次登录残留的临时触发资格
            TempTriggerQualificationHandler.cleanupOnLogin(sp);
        }
        
        // 在加载数据后检查并同步玩家资格
        // 这会检查与全局数据的一致性，并在不一致时同步
        if (player instanceof ServerPlayer sp) {
            // syncPlayerQualifications may unlock a form, change the type and save, so it runs
            // before the mastery check, the save and the sync packets, which then all see the
            // reconciled data.
            syncPlayerQualifications(sp, data);
        }

        // 检查成就：大师级生涯进度（登录时检查一次）
        data.checkAndTriggerMasteryAdvancement(player);
        
        // 保存登录后的数据
        data.saveToFile(event.getEntity());
        
        // 在加载数据后同步解锁形态到客户端
        if (player instanceof ServerPlayer sp) {
            // 先同步解锁形态
            UnlockedFormsSyncMessage syncMessage = new UnlockedFormsSyncMessage(
                sp.getId(),
                data.getUnlockedForms(),
                data.getPermanentExtraForms()
            );
            // Packets are built after saveToFile, so the client receives the same forms that were
            // just written.
            PacketDistributor.sendToPlayer(sp, syncMessage);
            
            // 也同步解锁技能到客户端
            var abilitiesSyncMessage = new UnlockedAbilitiesSyncMessage(
                sp.getId(),
                data.getUnlockedAbilities()
            );
            PacketDistributor.sendToPlayer(sp, abilitiesSyncMessage);
        }

    }
    
    /**
     * 同步全局数据和本地数据，防止UUID文件删除后资格丢失
     * 删除UUID文件时，需要同步恢复本地资格或全局资格
     */
    private static void syncPlayerQualifications(ServerPlayer player, UltramanEnergyData data) {
        // Works in two phases: first each local permanent form is registered in global data or
        // reclaimed from an offline owner, then global records for this UUID are either pruned to
        // match the local list or, when the local list is empty, one of them is restored. Example:
        // local [] and global-owned [a, b] leads to a being unlocked and set as the type, and b
        // being removed from global data.
        UltramanGlobalData globalData = UltramanGlobalData.get(player.serverLevel());
        
        // A snapshot taken before any restore; the later choice between pruning and restoring is
        // made on this snapshot, not on the live list that unlockForm changes.
        List<String> localForms = new ArrayList<>(data.getUnlockedForms());
        boolean dataRestored = false;
        
        // 🔍 先检查并更新本地已有资格的UUID（处理UUID文件删除后UUID被重新生成的情况）
        // 检查本地每个资格，如果全局数据显示不是属于这个UUID，则更新全局数据；全局数据中没有的资格则登记
        for (String form : localForms) {
            // 跳过临时形态（_sky, _strong, _miracle等）
            if (form.contains("_sky") || form.contains("_strong") || form.contains("_miracle") || 
                form.endsWith("_v2") || form.endsWith("_sv")) {
                // Forms containing _sky, _strong or _miracle, or ending in _v2 or _sv, are never
                // written to global ownership here; the same filter is applied to globalForms
                // below, so both lists hold only permanent forms.
                continue;
            }
            
            if (globalData.isTaken(form)) {
                UUID globalOwner = globalData.getOwner(form);
                if (!player.getUUID().equals(globalOwner)) {
                    // 检查全局数据中的原所有者是否在线
                    MinecraftServer server = player.getServer();
                    ServerPlayer originalOwner = server != null ? 
                        server.getPlayerList().getPlayer(globalOwner) : null;
                    
                    // Ownership moves to this UUID only when the recorded owner is not online (or
                    // there is no server); if that owner is online, the global record is left as
                    // it is.
                    if (originalOwner == null) {
                        // 原所有者不在线，说明这是同一个玩家重新生成了UUID，更新全局数据的所有者为新UUID
                        globalData.setOwner(form, player.getUUID());
                        UltramanMod.LOGGER.info("更新 {} 资格的UUID（从 {} 更新为 {}）", 
                            form, globalOwner, player.getUUID());
                    }
                }
                // Skips the setOwner below so an existing record, reassigned or not, is not
                // overwritten.
                continue;
            }

            // Untaken forms are simply registered to this player, so after the loop every local
            // permanent form has a global record.
            globalData.setOwner(form, player.getUUID());
            UltramanMod.LOGGER.info("为玩家 {} 添加 {} 资格到全局数据", player.getName().getString(), form);
        }
        
        // 1. 获取当前玩家在全局数据中拥有的资格列表
        List<String> globalForms = getGlobalOwnerships(globalData).entrySet().stream()
            .filter(entry -> player.getUUID().equals(entry.getValue()))
            .map(Map.Entry::getKey)
            .filter(form -> !form.contains("_sky") && !form.contains("_strong") && !form.contains("_miracle") && !form.endsWith("_v2") && !form.endsWith("_sv"))
            .collect(java.util.stream.Collectors.toList());

      
        // Because the first loop registered every local form, globalForms here contains them all;
        // only records for forms the player no longer has can be extra.
        if (!localForms.isEmpty()) {
            // 3. 如果本地已有资格，清除旧的全局记录，确保全局数据只包含当前资格
            for (String globalForm : globalForms) {
                // Example: local [x] and global-owned [x, y] leaves x registered and removes y.
                if (!localForms.contains(globalForm)) {
                    // 这是一个本地已经不存在的旧资格，从全局数据中删除
                    globalData.removeOwner(globalForm);
                    UltramanMod.LOGGER.info("清理玩家 {} 的旧资格记录：{}（本地已不存在）", player.getName().getString(), globalForm);
                }
            }
            // dataRestored 保持 false，无需更新文件
        } else if (!globalForms.isEmpty()) {
            // 4. 本地没有资格，但全局数据有资格，则恢复并同步
            // ⚠️ 重要：每个玩家最多只能有一个资格，如果全局数据中有多个资格，只恢复第一个
            String formToRestore = globalForms.get(0);
            
            data.unlockForm(formToRestore);
            // The type is set before the permanent-extra loop because isRelatedToCurrentUltraman
            // is judged against the current type.
            data.setUltramanType(formToRestore);
            
            // 恢复永久额外形态
            for (String perm : data.getPermanentExtraForms()) {
                if (data.isRelatedToCurrentUltraman(perm)) {
                    data.unlockForm(perm);
                }
            }

            // 强制使用V2版本（如果存在）
            if (formToRestore.equals("ultraman_gaia_v1") && data.hasUnlockedForm("ultraman_gaia_v2")) {
                // Checked after the permanent-extra loop, so a v2 form unlocked there is picked up
                // and becomes the type instead of v1.
                formToRestore = "ultraman_gaia_v2";
                data.setUltramanType(formToRestore);
            } else if (formToRestore.equals("ultraman_agul_v1") && data.hasUnlockedForm("ultraman_agul_v2")) {
                formToRestore = "ultraman_agul_v2";
                data.setUltramanType(formToRestore);
            }
            
            dataRestored = true;
            // 此时恢复成功，输出提示信息
            UltramanMod.LOGGER.info("玩家 {} 的 {} 资格已恢复（从全局数据同步，仅恢复一个）", player.getName().getString(), formToRestore);
            // §a is the Minecraft formatting code for green text.
            player.sendSystemMessage(Component.literal("§a您的奥特曼资格已从服务器数据恢复。"));
            
            // 清理多余的全局记录（如果有多个，只保留第一个用于恢复的）
            for (int i = 1; i < globalForms.size(); i++) {
                String extraForm = globalForms.get(i);
                globalData.removeOwner(extraForm);
                UltramanMod.LOGGER.info("清理玩家 {} 的多余资格记录：{}（资格唯一性）", player.getName().getString(), extraForm);
            }
        }
        // 5. 如果本地和全局都没有资格，ultramanType应该保持空字符串，不需要处理
        
        if (dataRestored) {
            // 只有在数据恢复后才需要确保ultramanType正确
            if (data.getUnlockedForms().isEmpty()) {
                data.setUltramanType("");
            }
            // Only the restore path writes the file; pruning changes only global data.
            data.saveToFile(player);
        }
    }

    /**
     * 辅助方法：获取全局所有权Map
     */
    private static Map<String, UUID> getGlobalOwnerships(UltramanGlobalData data) {
        // Callers stream over this map, so it must map each form name to its owner UUID.
        return data.getAllOwnerships();
    }
    
    /**
     * 玩家登出事件
     * 清理该玩家的缓存
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        
        // 直接清理该玩家的缓存
        // 离线玩家不需要保留缓存，不然可能导致无法读取最新的数据！
        UltramanEnergyStorage.clearPlayerCache(player.getUUID());
    }
    
    /**
     * 维度切换事件
     * 切换维度时重新加载能量数据，确保多维度情况下数据完整
     */
    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        Player player = event.getEntity();

        
        // 加载新维度的能量数据
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // The file contents replace the attachment's state before the packets below are built from
        // it.
        data.loadFromFile(player);

        // 同步解锁形态到客户端（维度切换后确保客户端数据同步）
            if (player instanceof ServerPlayer sp) {
                // 同步解锁形态
                UnlockedFormsSyncMessage syncMessage = new UnlockedFormsSyncMessage(
                    sp.getId(),
                    data.getUnlockedForms(),
                    data.getPermanentExtraForms()
                );
                PacketDistributor.sendToPlayer(sp, syncMessage);
                
                // 也同步解锁技能到客户端
                var abilitiesSyncMessage = new UnlockedAbilitiesSyncMessage(
                    sp.getId(),
                    data.getUnlockedAbilities()
                );
                PacketDistributor.sendToPlayer(sp, abilitiesSyncMessage);
            }
    }



    
    /**
     * 服务器停止事件
     * 清理所有缓存
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // 清理所有玩家的能量数据缓存
        // 因为单机时有世界切换的说法
        // 这是为了防止老缓存的输入
        UltramanEnergyStorage.clearAllCaches();
    }
    
    /**
     * Registered only on the physical client, so none of these handlers is loaded on a dedicated
     * server.
     */
    @EventBusSubscriber(value = Dist.CLIENT, modid = "ultraman_mod")
    public static class ClientHooks {
        @SubscribeEvent
        public static void onClientLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
            Player player = event.getPlayer();
            // The event's player can be null, so both hooks guard before touching the attachment.
            if (player != null) {
                // 客户端登录时加载能量数据
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                data.loadFromFile(player);
            }
        }

        @SubscribeEvent
        public static void onClientLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
            Player player = event.getPlayer();
            if (player != null) {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                // Saves the client-side attachment as the connection closes, pairing with the load
                // in onClientLoggingIn.
                data.saveToFile(player);
            }
        }
    }
    
    /**
     * 服务器启动事件
     * 在世界加载前清理所有缓存，确保每次加载世界时是干净的初始状态
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Clears caches again at start, so a singleplayer world opened after another one cannot
        // read the previous world's cached data.
        UltramanEnergyStorage.clearAllCaches();
    }

    /**
     * 客户端玩家 tick
     * 每隔 SAVE_INTERVAL_TICKS 确保能量数据已加载
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Although this subscriber is common, the tick handler returns at once on the server and
        // only client players are counted.
        if (!player.level().isClientSide()) {
            return;
        }
        UUID id = player.getUUID();
        // Example: the counter goes 1, 2, … 39 and is stored each tick; on the 40th tick t reaches
        // 40, is reset to 0, and ensureLoaded runs, so it runs once every 40 ticks per UUID.
        int t = saveTicker.getOrDefault(id, 0) + 1;
        if (t >= SAVE_INTERVAL_TICKS) {
            saveTicker.put(id, 0);
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            data.ensureLoaded(player);
        } else {
            saveTicker.put(id, t);
        }
    }
}
