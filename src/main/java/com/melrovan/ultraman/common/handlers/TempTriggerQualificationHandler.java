/*
 * Grants TRIGGER_FORM for a limited time, keeps that grant in memory only, and strips it again
 * when it runs out. grantTemp writes the form into the player's saved data and records an expiry
 * tick. onServerTick checks every tenth tick for expiry, or for a transform that was entered and
 * later left (tracked through activatedPlayers). A death marks the player, and the following
 * respawn removes the grant. All three static collections are emptied when the server stops.
 * cleanupOnLogin therefore wipes saved forms for a TRIGGER_FORM holder who is neither tracked here
 * nor the global owner.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.data.UltramanGlobalData;
import com.melrovan.ultraman.network.TransformStateSyncMessage;
import com.melrovan.ultraman.network.UnlockedFormsSyncMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 特利迦临时变身资格管理器
 *
 * 临时资格在授予后 7200 tick 内有效，到期自动消失；
 * 一旦变身后又取消变身，临时资格随即消失。
 * 死亡后在重生时丢失临时资格。
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class TempTriggerQualificationHandler {

    private static final String TRIGGER_FORM = "ultraman_trigger_multi";
    /**
     * At the standard 20 ticks per second this is six minutes.
     */
    private static final long DURATION_TICKS = 7200L;

    // 有资格倒计时: UUID -> 资格过期 tick
    private static final Map<UUID, Long> tempPlayers = new HashMap<>();

    // 激活过变身的玩家（用于检测资格是否已被完全消耗）
    private static final Set<UUID> activatedPlayers = new HashSet<>();

    /**
     * 检查玩家是否有临时特利迦资格
     */
    public static boolean hasTempQualification(UUID uuid) {
        // Only presence in the map is tested, so an entry whose expiry tick has passed still
        // counts until the next ten-tick sweep removes it.
        return tempPlayers.containsKey(uuid);
    }

    /**
     * 登录时清理无效的临时特利迦状态
     */
    public static void cleanupOnLogin(ServerPlayer player) {
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        if (!data.hasUnlockedForm(TRIGGER_FORM)) {
            return;
        }

        // 玩家有临时资格，不需要清理
        if (tempPlayers.containsKey(player.getUUID())) {
            return;
        }

        // 玩家是全局持有者，不需要清理
        if (player.level() instanceof ServerLevel serverLevel) {
            UltramanGlobalData globalData = UltramanGlobalData.get(serverLevel);
            UUID owner = globalData.getOwner(TRIGGER_FORM);
            if (player.getUUID().equals(owner)) {
                return;
            }
        }

        // 既没有临时资格也不是全局持有者，清理残留
        UltramanMod.LOGGER.info("Cleaning up stale temp Trigger qualification for player: {}",
                player.getName().getString());
        // A transformed player is reverted to untransformed and full scale before forms are
        // cleared, so saved state never shows a transform into a form that was removed.
        if (data.isTransformed()) {
            data.setTransformed(false);
            data.setFullScale(true);
        }
        data.clearUnlockedForms();
        data.saveToFile(player);
    }

    /**
     * 给予临时资格，只写入玩家私有数据，不写入全局持有者
     *
     * @param player 目标玩家
     * @return 玩家已解锁其他形态时返回 false
     */
    public static boolean grantTemp(ServerPlayer player) {
        // 从文件加载数据的最新状态
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Reloading from file first makes the emptiness check below see the saved state, not a
        // stale copy.
        data.ensureLoaded(player);

        // 只在未有任何已解锁表单时才赋予临时资格
        if (!data.getUnlockedForms().isEmpty()) {
            // Returns without touching tempPlayers, so a player who holds any form never gets a
            // timer.
            return false;
        }

        data.unlockForm(TRIGGER_FORM);
        data.setUltramanType(TRIGGER_FORM);
        data.saveToFile(player);

        // 记录有效期
        long expiry = player.server.getTickCount() + DURATION_TICKS;
        // Example: granted at server tick 1000, the expiry is 8200, and the sweep removes the
        // grant at the first multiple of ten that is at least 8200.
        tempPlayers.put(player.getUUID(), expiry);

        // 同步数据到客户端
        TransformStateSyncMessage transformSync = new TransformStateSyncMessage(
                player.getId(),
                data.isTransformed(),
                data.isFullScale(),
                TRIGGER_FORM,
                player.isFallFlying()
        );
        PacketDistributor.sendToPlayer(player, transformSync);

        UnlockedFormsSyncMessage formsSync = new UnlockedFormsSyncMessage(
                player.getId(),
                data.getUnlockedForms(),
                data.getPermanentExtraForms()
        );
        PacketDistributor.sendToPlayer(player, formsSync);
        return true;
    }

    /**
     * 升级为永久资格（移除临时记录并设为全局持有者）
     */
    public static void upgradeToPermanent(ServerPlayer player) {
        // Dropping the timer entry stops onServerTick from expiring or consuming the grant; the
        // saved forms from grantTemp stay as they are. The owner is recorded only when the level
        // is a ServerLevel.
        tempPlayers.remove(player.getUUID());
        if (player.level() instanceof ServerLevel serverLevel) {
            UltramanGlobalData globalData = UltramanGlobalData.get(serverLevel);
            globalData.setOwner(TRIGGER_FORM, player.getUUID());
        }
    }

    /**
     * 移除临时资格
     */
    private static void removeTempQualification(ServerPlayer player) {
        // Both tracking entries go first, so later sweeps no longer see this player.
        tempPlayers.remove(player.getUUID());
        activatedPlayers.remove(player.getUUID());

        UltramanEnergyData data = UltramanEnergyData.getData(player);

        if (data.isTransformed()) {
            data.setTransformed(false);
            data.setFullScale(true);
        }
        data.clearUnlockedForms();
        data.saveToFile(player);

        // Tells the client the player is untransformed, full scale and has an empty form type.
        TransformStateSyncMessage sync = new TransformStateSyncMessage(
                player.getId(), false, true, "", player.isFallFlying()
        );
        PacketDistributor.sendToPlayer(player, sync);

        UnlockedFormsSyncMessage formsSync = new UnlockedFormsSyncMessage(
                player.getId(),
                data.getUnlockedForms(),
                data.getPermanentExtraForms()
        );
        PacketDistributor.sendToPlayer(player, formsSync);

        player.sendSystemMessage(Component.literal("\u00a7c\u7279\u5229\u8fe6\u7684\u529b\u91cf\u6d88\u6563\u4e86..."));
    }

    /**
     * 死亡时标记待清理，重生时移除
     */
    private static final Set<UUID> pendingDeathRemoval = new HashSet<>();

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only players holding a timer are marked; the removal itself is deferred until respawn.
        if (tempPlayers.containsKey(player.getUUID())) {
            pendingDeathRemoval.add(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // remove returns true only for a marked player, so each marked death triggers exactly one
        // removal.
        if (pendingDeathRemoval.remove(player.getUUID())) {
            removeTempQualification(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        tempPlayers.clear();
        activatedPlayers.clear();
        pendingDeathRemoval.clear();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Returns early when nobody holds a temporary grant.
        if (tempPlayers.isEmpty()) return;
        long currentTick = event.getServer().getTickCount();
        // Checks run only on ticks divisible by 10, so expiry or consumption is noticed up to 9
        // ticks late.
        if (currentTick % 10 != 0) return;

        Iterator<Map.Entry<UUID, Long>> it = tempPlayers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            UUID uuid = entry.getKey();
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(uuid);

            // 满时间到期
            if (currentTick >= entry.getValue()) {
                // it.remove() must come before removeTempQualification. That call then removes an
                // already absent key, which leaves the map unmodified and keeps the iterator
                // valid.
                it.remove();
                // For an offline player only the in-memory entries are dropped; their saved data
                // is not changed here.
                if (player != null) {
                    removeTempQualification(player);
                }
                activatedPlayers.remove(uuid);
                continue;
            }

            // 变身过后又取消变身，资格被消耗完毕
            if (player != null) {
                UltramanEnergyData data = UltramanEnergyData.getData(player);
                // A player seen transformed at any sweep is marked, and a later sweep that sees
                // them untransformed consumes the grant. A transform that both starts and ends
                // between two sweeps is never seen.
                if (data.isTransformed()) {
                    activatedPlayers.add(uuid);
                }
                if (activatedPlayers.contains(uuid) && !data.isTransformed()) {
                    // Same ordering as the expiry branch: the iterator removes the entry before
                    // removeTempQualification touches the map.
                    it.remove();
                    activatedPlayers.remove(uuid);
                    removeTempQualification(player);
                }
            }
        }
    }
}
