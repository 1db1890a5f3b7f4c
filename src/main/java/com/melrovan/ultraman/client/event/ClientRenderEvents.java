/*
 * Changes how players are drawn on the client. While a player rides any of four vehicle entity
 * types, their model is cancelled. After each player render, every part of the vanilla model is
 * made visible again, and the linked Ultraman entity is hidden for untransformed players. Name
 * tags become the Ultraman display name while the player is transformed or glowing during
 * detransform. The handlers are static and only run after register() puts the class on the
 * NeoForge event bus.
 */
package com.melrovan.ultraman.client.event;

import com.melrovan.ultraman.client.animation.BetaCapsuleAnimationManager;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.client.renderer.UltramanTrueArmorRenderer;
import com.melrovan.ultraman.common.UltramanDisplayNameHelper;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * 客户端渲染事件处理器
 *
 * 处理玩家渲染相关事件，包括：
 * - 搭乘特定载具时：取消玩家模型渲染
 * - 渲染后：确保玩家模型所有身体部位可见
 * - 未变身时：隐藏奥特曼外形
 * - 变身时：修改玩家名称显示为 "${奥特曼类型}"
 * - 退出变身发光阶段：同样显示奥特曼类型名称
 */
@OnlyIn(Dist.CLIENT)
public class ClientRenderEvents {

    // 是否使用 RenderPlayerEvent
    private static final boolean USE_RENDER_EVENTS = false;

    /**
     * Created lazily by getUltramanRenderer on the first request and reused after that.
     */
    private static UltramanTrueArmorRenderer ultramanRenderer;

    /**
     * The class has no EventBusSubscriber annotation, so none of the SubscribeEvent methods here
     * run unless this is called.
     */
    public static void register() {
        // 注册本类中的所有事件监听
        NeoForge.EVENT_BUS.register(ClientRenderEvents.class);
    }

    /**
     * 获取 Ultraman 渲染器实例
     */
    private static UltramanTrueArmorRenderer getUltramanRenderer() {
        // Built on the first call; later calls return the same instance.
        if (ultramanRenderer == null) {
            ultramanRenderer = new UltramanTrueArmorRenderer();
        }
        return ultramanRenderer;
    }

    /**
     * 玩家渲染前事件
     * 在此事件中：
     * 1. 如果玩家正在搭乘太空潘德拉贡、高斯机或 PlasmaType100，取消玩家本身的渲染
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // 如果玩家正在搭乘太空潘德拉贡，取消玩家本身的渲染
        if (event.getEntity().getVehicle() instanceof com.melrovan.ultraman.entity.SpacePendragonEntity) {
            // Cancelling Pre skips drawing the player only; the riding itself is not touched. Each
            // vehicle check returns, so at most one applies.
            event.setCanceled(true);
            return;
        }
        // 高斯机1号：取消玩家模型渲染，保留骑乘状态
        if (event.getEntity().getVehicle() instanceof com.melrovan.ultraman.entity.GutsWing1Entity) {
            event.setCanceled(true);
            return;
        }
        // 高斯机2号：取消玩家模型渲染，保留骑乘状态
        if (event.getEntity().getVehicle() instanceof com.melrovan.ultraman.entity.GutsWing2Entity) {
            event.setCanceled(true);
            return;
        }
        // PlasmaType100：取消玩家模型渲染，保留骑乘状态
        if (event.getEntity().getVehicle() instanceof com.melrovan.ultraman.entity.PlasmaType100Entity) {
            event.setCanceled(true);
            return;
        }
    }

    /**
     * 玩家渲染后事件
     * 在此事件中：
     * 1. 确保所有身体部位可见
     * 2. 玩家未变身时隐藏奥特曼外形
     */
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();

        // Only client-side player instances are handled; the model typing below assumes them.
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }

        // 获取动画状态
        BetaCapsuleAnimationManager.getAnimationState(player);

        // 在此修改 PlayerModel 的可见性
        PlayerRenderer renderer = event.getRenderer();
        // The model belongs to the renderer, not to one player, so its visibility flags carry over
        // between renders.
        PlayerModel<AbstractClientPlayer> model = renderer.getModel();

        // 确保所有身体部位可见
        if (model instanceof PlayerModel<?>) {
            PlayerModel<?> playerModel = (PlayerModel<?>) model;
            // Every part and every outer layer is set back to visible after each render. A part
            // hidden for one player's render therefore does not stay hidden for the next player
            // drawn with this model.
            playerModel.head.visible = true;
            playerModel.hat.visible = true;
            playerModel.body.visible = true;
            playerModel.leftArm.visible = true;
            playerModel.rightArm.visible = true;
            playerModel.leftLeg.visible = true;
            playerModel.rightLeg.visible = true;
            // 确保外层（帽子、夹克、袖子、裤腿）也可见
            playerModel.jacket.visible = true;
            playerModel.leftSleeve.visible = true;
            playerModel.rightSleeve.visible = true;
            playerModel.leftPants.visible = true;
            playerModel.rightPants.visible = true;
        }

        // 当玩家未变身时隐藏奥特曼外形（避免以太体形象残留）
        if (!ClientUltramanRenderer.isPlayerTransformed(player)) {
            // getUltraman may return null when no Ultraman entity exists for this player; then
            // there is nothing to hide.
            var ultraman = ClientUltramanRenderer.getUltraman(player);
            if (ultraman != null) {
                ultraman.setInvisible(true);
            }
        }
    }

    /**
     * 渲染玩家名称标签前事件
     * 在此事件中修改玩家名称显示：
     * - 变身时：显示为 "${奥特曼类型}"
     * - 未变身时：显示为玩家原始名称
     */
    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (event.getEntity() instanceof Player) {
            try {
                Player player = (Player) event.getEntity();
                com.melrovan.ultraman.registry.attachments.UltramanEnergyData energyData =
                    com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);

                // Missing energy data counts as not transformed.
                boolean shouldShowUltramanName = energyData != null && energyData.isTransformed();

                // 若检测到该玩家处于退出变身发光阶段，也显示奥特曼类型。
                if (!shouldShowUltramanName) {
                    try {
                        // Checked only when not transformed; an exception here leaves the name
                        // unchanged.
                        shouldShowUltramanName = UltramanTrueArmorRenderer.isDetransformGlowing(player.getId());
                    } catch (Throwable ignored) {
                    }
                }

                if (shouldShowUltramanName) {
                    // The type string is turned into a display Component by
                    // UltramanDisplayNameHelper.
                    String ultramanType = energyData.getUltramanType();
                    Component ultramanName = UltramanDisplayNameHelper.getUltramanDisplayName(ultramanType);
                    // A null display name keeps the vanilla name tag.
                    if (ultramanName != null) {
                        event.setContent(ultramanName);
                    }
                }
            } catch (Throwable t) {
                // 出错时不修改名称
            }
        }
    }

}
