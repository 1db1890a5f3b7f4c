/*
 * Decides what a player earns for killing the "aotesw:agr" entity, using two stores: the killer's
 * per-player form data and a world-wide ownership record for the agul form. After the kill checks,
 * onLivingDeath drops the glow item. It then either claims the form for a player who holds no
 * forms, or drops a QuitLight item carrying that form. On a claim the world-wide owner is set
 * before the private unlock and save, and the client is sent the new transform state and form
 * lists.
 */
package com.melrovan.ultraman.common.handlers;

import com.melrovan.ultraman.data.UltramanGlobalData;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.QuitLightItem;
import com.melrovan.ultraman.network.TransformStateSyncMessage;
import com.melrovan.ultraman.network.UnlockedFormsSyncMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 阿古茹怪兽死亡处理器
 * 玩家击杀 agr 时
 * 若当前存档未持有奥特曼（unlockedForms 为空 且 全局未被 ultraman_agul_v1 占用）：
 *   → 解锁 ultraman_agul_v1 形态给玩家
 * 若当前存档已持有奥特曼：
 *   → 掉落 QuitLightItem（已封装 ultraman_agul_v1），禁止通过 agr 解锁
 * 无论哪种情况，始终掉落 AgulGlowItem
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class AgulAgrDeathHandler {

    /**
     * Used both as the world-wide ownership key and as the form stored into dropped QuitLight
     * stacks, so the two paths always refer to the same form.
     */
    private static final String AGUL_FORM = "ultraman_agul_v1";

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        Entity entity = event.getEntity();
        if (entity == null) return;

        // The registry key as "namespace:path", compared against a fixed id so only that one
        // entity type is handled.
        String entityId = entity.getType().builtInRegistryHolder().key().location().toString();
        if (!"aotesw:agr".equals(entityId)) return;

        // The attacking entity of the source, so a kill made through something the player owns
        // still counts when getEntity reports the player.
        Entity killer = event.getSource().getEntity();
        if (!(killer instanceof ServerPlayer player)) return;
        // A server player's level should be a ServerLevel; the check also binds it for the
        // world-wide data lookup.
        if (!(player.level() instanceof ServerLevel serverLevel)) return;

        // 始终掉落 AgulGlowItem
        ItemStack glowStack = new ItemStack(ModItems.AGUL_GLOW.get());
        // Dropped before any form check, so both later branches, including the early return at 62,
        // still get it.
        entity.spawnAtLocation(glowStack);

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Called before reading unlocked forms, so the emptiness test below does not run on data
        // that has not been loaded yet.
        data.ensureLoaded(player);

        boolean playerHasForms = !data.getUnlockedForms().isEmpty();

        if (!playerHasForms) {
            // 当前存档无任何奥特曼形态，检查全局是否已有人持有 ultraman_agul_v1
            UltramanGlobalData globalData = UltramanGlobalData.get(serverLevel);
            // Another player owning the form makes this player fall back to the QuitLight drop,
            // even with no forms of their own.
            if (globalData.isTaken(AGUL_FORM)) {
                // 全局已被占用，降级：掉落 QuitLightItem（封装 ultraman_agul_v1）
                dropQuitLightWithAgul(entity);
                return;
            }

            // 解锁该形态给玩家：占用全局锁 + 存入私有档案 + 设置形态类型
            globalData.setOwner(AGUL_FORM, player.getUUID());
            data.unlockForm(AGUL_FORM);

            // Also selects the new form as the active type, then persists it so the unlock
            // survives a restart.
            data.setUltramanType(AGUL_FORM);  // 设置变身形态类型
            data.saveToFile(player);

            // 同步到客户端：明确传递形态
            TransformStateSyncMessage transformSync = new TransformStateSyncMessage(
                player.getId(),
                data.isTransformed(),
                data.isFullScale(),
                AGUL_FORM,
                player.isFallFlying()
            );
            // AGUL_FORM is passed directly instead of re-reading the type, while transform, scale
            // and flying flags keep their current values.
            PacketDistributor.sendToPlayer(player, transformSync);

            // 同步解锁列表
            UnlockedFormsSyncMessage formsSync = new UnlockedFormsSyncMessage(
                player.getId(),
                data.getUnlockedForms(),
                data.getPermanentExtraForms()
            );
            // Sent after the unlock, so the list already includes AGUL_FORM.
            PacketDistributor.sendToPlayer(player, formsSync);

            player.sendSystemMessage(Component.literal("§b你获得了阿古茹奥特曼的变身资格"));
        } else {
            // 当前存档已有奥特曼，禁止通过 agr 解锁，掉落 QuitLightItem（封装 ultraman_agul_v1）
            dropQuitLightWithAgul(entity);
        }
    }

    /**
     * 掉落封装了 ultraman_agul_v1 的 QuitLightItem
     */
    private static void dropQuitLightWithAgul(Entity entity) {
        ItemStack quitStack = new ItemStack(ModItems.QUIT_LIGHT.get());
        // The form is written onto this stack before it spawns, so the dropped item already
        // carries the agul form.
        QuitLightItem.setStoredForm(quitStack, AGUL_FORM);
        entity.spawnAtLocation(quitStack);
    }
}
