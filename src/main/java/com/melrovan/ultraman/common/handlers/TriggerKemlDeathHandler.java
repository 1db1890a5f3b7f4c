/*
 * Decides the TRIGGER_FORM reward when one specific entity type is killed by a server player. A
 * killer with a temporary grant is upgraded through
 * TempTriggerQualificationHandler.upgradeToPermanent. A killer with no unlocked forms, while
 * nobody owns TRIGGER_FORM, becomes the global owner, and the form is unlocked, saved and synced
 * to them. In the remaining cases a QUIT_LIGHT item storing TRIGGER_FORM drops where the entity
 * died.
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
 * 凯姆艾尔死亡事件处理器
 *
 * 规则：
 * - 持有临时资格的击杀者升级为永久资格
 * - 未解锁任何形态且特利迦无持有者时，击杀者成为全局持有者并解锁特利迦
 * - 其他情况只掉落退光器，且存储形态为特利迦
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class TriggerKemlDeathHandler {

    private static final String TRIGGER_FORM = "ultraman_trigger_multi";

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        Entity entity = event.getEntity();
        if (entity == null) return;

        // Compares the full registry id, namespace and path, so every other entity type is
        // ignored.
        String entityId = entity.getType().builtInRegistryHolder().key().location().toString();
        if (!"aotesw:keml".equals(entityId)) return;

        // The source's entity is the one responsible for the damage, so a kill through a
        // projectile still counts.
        Entity killer = event.getSource().getEntity();
        if (!(killer instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel serverLevel)) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Loads saved state before the form checks below.
        data.ensureLoaded(player);

        // 如果玩家已有临时资格 → 升级为永久资格
        if (TempTriggerQualificationHandler.hasTempQualification(player.getUUID())) {
            // This check must precede the forms check: grantTemp already unlocked TRIGGER_FORM for
            // temporary holders, so they would otherwise reach the drop branch.
            TempTriggerQualificationHandler.upgradeToPermanent(player);
            player.sendSystemMessage(
                    Component.literal("\u00a76\u4f60\u83b7\u5f97\u4e86\u7279\u5229\u8fe6\u5965\u7279\u66fc\u7684\u6c38\u4e45\u53d8\u8eab\u8d44\u683c\uff01"));
            return;
        }

        // 检查玩家是否已解锁其他形态
        boolean playerHasForms = !data.getUnlockedForms().isEmpty();

        // A player holding any form gets only the dropped item; ownership does not change.
        if (playerHasForms) {
            // 玩家已有形态，只掉落退光器
            dropQuitLightWithTrigger(entity);
        } else {
            // 检查特利迦是否已有全局持有者
            UltramanGlobalData globalData = UltramanGlobalData.get(serverLevel);
            if (globalData.isTaken(TRIGGER_FORM)) {
                // 已有持有者，掉落退光器
                dropQuitLightWithTrigger(entity);
                return;
            }

            // 没有任何持有者，设为全局持有者
            globalData.setOwner(TRIGGER_FORM, player.getUUID());

            // 玩家解锁特利迦形态
            data.unlockForm(TRIGGER_FORM);
            data.setUltramanType(TRIGGER_FORM);
            data.saveToFile(player);

            // 同步到客户端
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

            player.sendSystemMessage(
                    Component.literal("\u00a76\u4f60\u83b7\u5f97\u4e86\u7279\u5229\u8fe6\u5965\u7279\u66fc\u7684\u53d8\u8eab\u8d44\u683c\uff01"));
        }
    }

    /**
     * 掉落退光器并设置为特利迦类型
     */
    private static void dropQuitLightWithTrigger(Entity entity) {
        ItemStack quitLight = new ItemStack(ModItems.QUIT_LIGHT.get());
        // The stored form is set before spawning, so the dropped stack already carries
        // TRIGGER_FORM; it appears at the dead entity's position.
        QuitLightItem.setStoredForm(quitLight, TRIGGER_FORM);
        entity.spawnAtLocation(quitLight);
    }
}
