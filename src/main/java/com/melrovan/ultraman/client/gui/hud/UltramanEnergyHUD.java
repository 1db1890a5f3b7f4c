/*
 * Draws an energy bar, an optional glitter row and a numeric readout near the bottom-left of the
 * screen, each frame, after the vanilla hotbar layer. onRenderGuiLayer skips other layers, hidden
 * GUIs and missing or spectating players, then passes the GuiGraphics to renderEnergyDisplay. That
 * method reads the player's UltramanEnergyData attachment and draws the tinted fill, then the
 * frame, then the text under two nested scale transforms. Nothing is cached between frames; every
 * value is read again from the attachment on each call.
 */
package com.melrovan.ultraman.client.gui.hud;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * 奥特曼能量HUD客户端渲染处理器
 * 在快捷栏渲染后绘制能量条、能量数值和微光能量
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public class UltramanEnergyHUD {

    // 能量条纹理资源路径
    private static final ResourceLocation ENERGY_BAR_FRAME = ResourceLocation.fromNamespaceAndPath("ultraman_mod",
            "textures/gui/energy/energy_bar_frame.png");
    /**
     * Both textures are sampled as a 134 by 12 sheet (barWidth by energyBarHeight), so the images
     * must keep that size for the UV offsets below to line up.
     */
    private static final ResourceLocation ENERGY_BAR_FILL = ResourceLocation.fromNamespaceAndPath("ultraman_mod",
            "textures/gui/energy/energy_bar_fill.png");

    // 能量值显示颜色
    private static final int TEXT_COLOR_NORMAL = 0xFFFFFF; // 正常时白色
    private static final int TEXT_COLOR_LOW = 0xFFFF00; // 低能量时黄色
    private static final int TEXT_COLOR_CRITICAL = 0xFF0000; // 危险能量时红色
    private static final int TEXT_COLOR_DEPLETED = 0x800000; // 耗尽时深红色

    /**
     * 在快捷栏渲染后渲染能量显示
     */
    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Post event) {
        // 只在快捷栏渲染后执行
        if (!VanillaGuiLayers.HOTBAR.equals(event.getName())) {
            // The Post event fires once for every GUI layer, so without this filter the bar would
            // be redrawn after each of them.
            return;
        }

        // 检查是否隐藏GUI
        if (Minecraft.getInstance().options.hideGui) {
            return;
        }

        Player player = Minecraft.getInstance().player;

        // 只在非观察者模式下显示
        if (player == null || player.isSpectator()) {
            return;
        }

        // 渲染能量显示
        renderEnergyDisplay(event.getGuiGraphics(), player);
    }

    /**
     * 渲染能量显示（能量条+数值+微光能量）
     */
    private static void renderEnergyDisplay(GuiGraphics graphics, Player player) {
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        // 确保能量数据已加载
        try {
            // Loading and the unlocked-form check sit inside the try, so a failure while the
            // attachment is still being set up only hides the HUD for this frame instead of
            // breaking the GUI render. A player with no unlocked form never sees the bar.
            energyData.ensureLoaded(player);
            // 如果玩家没有解锁任何形态，则不渲染能量HUD
            if (energyData.getUnlockedForms().isEmpty()) {
                return;
            }
        } catch (Throwable ignored) {
            // 出现任何异常，保守起见不显示HUD
            return;
        }

        // 获取能量数据
        float currentEnergy = energyData.getCurrentEnergy();
        float maxEnergy = energyData.getMaxEnergy();
        float energyPercentage = energyData.getEnergyPercentage();
        boolean isTransformed = energyData.isTransformed();
        boolean isLowEnergy = energyData.isLowEnergy();
        boolean isEnergyDepleted = energyData.isEnergyDepleted();
        int glitterEnergy = energyData.getGlitterEnergy();
        // Glitter is measured against a fixed ceiling of 3600, so 1800 glitter gives
        // glitterPercentage 0.5.
        int maxGlitterEnergy = 3600; // 微光能量最大值
        float glitterPercentage = maxGlitterEnergy > 0 ? (float) glitterEnergy / maxGlitterEnergy : 0.0f;

        // 计算位置 - 使用缩放计算
        int margin = 2;
        // 变身时显示在血条上方，未变身时显示在快捷栏上方
        int yOffset = isTransformed ? 13 : -10;
        float displayScale = 0.7f; // 缩放比例70%
        int energyBarHeight = 12; // 能量条高度12像素
        int textHeight = 12; // 文字行高
        int spacing = 5; // 间距
        int totalHeight = textHeight + spacing + energyBarHeight;

        // 计算缩放后的位置
        int displayX = Math.round(margin / displayScale);
        // Screen coordinates are divided by 0.7 because they are drawn under the 0.7 pose below.
        // With guiHeight 240, transformed (yOffset 13) and totalHeight 29: (240 - 13 - 20.3) / 0.7
        // = 295.3, which rounds to 295 and lands at 206.5 on screen. Untransformed, yOffset -10
        // moves the bar down, giving 328. displayX is round(2 / 0.7) = 3.
        int displayY = Math.round((graphics.guiHeight() - yOffset - totalHeight * displayScale) / displayScale);

        // 临时缩放渲染
        graphics.pose().pushPose();
        // Everything up to the final popPose is drawn at 70% size. All early returns happen before
        // this push, so the pose stack stays balanced.
        graphics.pose().scale(displayScale, displayScale, 1.0f);

        // 绘制能量条
        final int barWidth = 134; // 能量条框宽度
        int textColor = 0;

        int barX = displayX;
        int barY = displayY;

        // 计算填充宽度（需要缩放到原始尺寸）
        final int CONTENT_WIDTH = 89; // 内容宽度
        // The fill covers only the 89 pixels that start 42 pixels into the 134-pixel frame. The
        // same 42 is used as the U offset, so the fill samples the matching columns of its
        // texture.
        int fillStartX = 42; // 填充起始X位置
        float ticksPerMillisecond = 1.0f; // 每tick消耗1能量
        float rechargeRate = 0.25f; // 每tick回复0.25能量
        float energyForConsumption;
        int requiredTicks;

        if (isTransformed) {
            // 变身时：计算能量耗尽需要的时间
            energyForConsumption = currentEnergy;
            // While transformed, this is the number of ticks until empty at 1 energy per tick, so
            // 60 energy gives 60 ticks.
            requiredTicks = ticksPerMillisecond > 0 ? (int) Math.ceil(energyForConsumption / ticksPerMillisecond) : 0;
        } else {
            // 未变身时：根据公式T=(m-n)/r计算回复时间
            float energyToRecharge = Math.max(0, maxEnergy - currentEnergy);
            // Refill time at 0.25 energy per tick: max 100 and current 60 give ceil(40 / 0.25) =
            // 160 ticks. The Math.max keeps the count from going negative when current exceeds
            // max.
            requiredTicks = rechargeRate > 0 ? (int) Math.ceil(energyToRecharge / rechargeRate) : 0;
        }

        // 确保时间值有效
        requiredTicks = Math.max(0, requiredTicks);

        // 计算当前能量填充宽度
        int currentFillWidth = (int) (CONTENT_WIDTH * energyPercentage);

        // 处理微光能量
        if (glitterEnergy > 0) {
            // 分割能量条：上半部分用于微光能量，下半部分用于基础能量
            int baseBarHeight = energyBarHeight / 2; // 半条高度

            // The width is truncated, so a glitter share of 0.5 gives 44 pixels. The glitter row
            // appears only from 41 glitter upward, since 40/3600 × 89 truncates to 0.
            int glitterFillWidth = (int) (CONTENT_WIDTH * glitterPercentage);
            // 渲染基础能量（基于基础能量使用百分比决定颜色）
            if (currentFillWidth > 0) {
                // Five bands, each 0.2 wide, interpolate linearly with t running from 0 to 1
                // inside the band. At 0.5, t is 0.5 in the green-to-yellow band, giving (0.5, 1,
                // 0); at 0.9 the colour stays flat blue (0, 0.5, 1). The no-glitter branch repeats
                // this table, so any change must be made in both places.
                float r, g, b;
                // 按比例从蓝→绿→黄→红变化
                if (energyPercentage >= 0.8f) {
                    // 0.8 - 1.0: 蓝色
                    r = 0.0f;
                    g = 0.5f;
                    b = 1.0f;
                } else if (energyPercentage >= 0.6f) {
                    // 0.6 - 0.8: 蓝 -> 绿
                    float t = (energyPercentage - 0.6f) / 0.2f; // 0..1
                    r = 0.0f;
                    g = 0.5f + t * 0.5f; // 0.5 -> 1.0
                    b = 1.0f - t; // 1.0 -> 0.0
                } else if (energyPercentage >= 0.4f) {
                    // 0.4 - 0.6: 绿 -> 黄
                    float t = (energyPercentage - 0.4f) / 0.2f;
                    r = t; // 0 -> 1
                    g = 1.0f;
                    b = 0.0f;
                } else if (energyPercentage >= 0.2f) {
                    // 0.2 - 0.4: 黄 -> 橙
                    float t = (energyPercentage - 0.2f) / 0.2f;
                    r = 1.0f;
                    g = 1.0f - t * 0.5f; // 1.0 -> 0.5
                    b = 0.0f;
                } else {
                    // 0.0 - 0.2: 橙 -> 红
                    float t = energyPercentage / 0.2f;
                    r = 1.0f;
                    g = 0.5f - t * 0.5f; // 0.5 -> 0.0
                    b = 0.0f;
                }

                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(r, g, b, 1.0f);
                // 渲染基础能量 - 在能量条的下半行（y + baseBarHeight）
                graphics.blit(
                        ENERGY_BAR_FILL,
                        barX + fillStartX, barY + baseBarHeight, // 填充在下方行
                        fillStartX, baseBarHeight, // UV 下半部分
                        currentFillWidth, baseBarHeight,
                        barWidth, energyBarHeight);
                // Shader colour is global render state, so it is reset to white before blending is
                // turned off; otherwise the frame, the text and later HUD layers would be tinted
                // too.
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
                RenderSystem.disableBlend();
            }

            // 渲染微光能量（第一行）
            if (glitterFillWidth > 0) {
                // 微光能量：使用金黄色
                float r = 1.0f;
                // At half glitter the tint is (1, 0.92, 0.1); at the full 3600 it reaches (1, 1,
                // 0.2).
                float g = 0.84f + 0.16f * glitterPercentage; // 从0.84增加到1.0
                float b = 0.0f + 0.2f * glitterPercentage; // 从0增加到0.2

                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(r, g, b, 1.0f);
                // 渲染微光能量 - 在上半行（y）
                graphics.blit(
                        ENERGY_BAR_FILL,
                        barX + fillStartX, barY,
                        fillStartX, 0f, // 微光能量使用UV上半部分
                        glitterFillWidth, baseBarHeight,
                        barWidth, energyBarHeight);
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
                RenderSystem.disableBlend();
            }
        } else {
            // 没有微光能量时，正常渲染基础能量
            if (currentFillWidth > 0) {
                // 根据能量百分比决定颜色
                float r, g, b;
                // Same colour bands as the glitter branch, but here the fill spans the full
                // 12-pixel height instead of the lower half.
                if (energyPercentage >= 0.8f) {
                    r = 0.0f;
                    g = 0.5f;
                    b = 1.0f;
                } else if (energyPercentage >= 0.6f) {
                    float t = (energyPercentage - 0.6f) / 0.2f;
                    r = 0.0f;
                    g = 0.5f + t * 0.5f;
                    b = 1.0f - t;
                } else if (energyPercentage >= 0.4f) {
                    float t = (energyPercentage - 0.4f) / 0.2f;
                    r = t;
                    g = 1.0f;
                    b = 0.0f;
                } else if (energyPercentage >= 0.2f) {
                    float t = (energyPercentage - 0.2f) / 0.2f;
                    r = 1.0f;
                    g = 1.0f - t * 0.5f;
                    b = 0.0f;
                } else {
                    float t = energyPercentage / 0.2f;
                    r = 1.0f;
                    g = 0.5f - t * 0.5f;
                    b = 0.0f;
                }

                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(r, g, b, 1.0f);
                // 渲染完整的能量填充
                graphics.blit(
                        ENERGY_BAR_FILL,
                        barX + fillStartX, barY,
                        fillStartX, 0f,
                        currentFillWidth, energyBarHeight,
                        barWidth, energyBarHeight);
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
                // The frame blit that follows runs after both fill branches, so its border is
                // drawn on top of the tinted fill.
                RenderSystem.disableBlend();
            }
        }

        // 渲染能量条外框
        graphics.blit(
                ENERGY_BAR_FRAME,
                barX, barY,
                0, 0,
                barWidth,
                energyBarHeight,
                barWidth,
                energyBarHeight);

        // 能量数值与百分比
        int integerEnergy = Math.round(currentEnergy);
        // With 60 energy, a share of 0.6 and 1800 glitter, the label reads "60(60%) 1800"; with no
        // glitter it reads "60(60%)".
        int percentage = Math.round(energyPercentage * 100);
        Component energyText;

        if (glitterEnergy > 0) {
            // 有微光能量：显示 能量(百分比) 微光能量
            energyText = Component.literal(String.format("%d(%d%%) %d", integerEnergy, percentage, glitterEnergy));
        } else {
            energyText = Component.literal(String.format("%d(%d%%)", integerEnergy, percentage));
        }

        // 缩放文字（更小的文字）- 显示能量和百分比
        graphics.pose().pushPose();
        float textScale = 0.75f; // 缩小到75%
        graphics.pose().scale(textScale, textScale, 1.0f);

        // This pose nests inside the 0.7 one, so coordinates are divided by 0.75 to stay in bar
        // space. barX 3 gives (int)(6 / 0.75) = 8, which sits 3 units right of the bar edge. The
        // glyphs end up at 0.7 × 0.75 = 0.525 of normal size.
        int textX = (int) ((barX + 3) / textScale); // 缩放坐标
        int textY = (int) ((barY + 2) / textScale);

        // 绘制能量数字在能量条上
        graphics.drawString(
                Minecraft.getInstance().font,
                energyText,
                textX,
                textY,
                TEXT_COLOR_NORMAL,
                true);

        // This pops only the text scale; the next pop undoes the 0.7 bar scale, so the two pops
        // must stay paired with their pushes.
        graphics.pose().popPose();

        // 恢复缩放
        graphics.pose().popPose();
    }

    /**
     * 格式化tick为时间（分:秒）
     */
    private static String formatTicksToTime(int ticks) {
        // Assumes 20 ticks per second, drops any partial second and treats negative input as zero.
        // 1250 ticks is 62 seconds, giving "1:02"; 160 ticks gives "0:08".
        int totalSeconds = Math.max(0, ticks) / 20;

        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        return String.format("%d:%02d", minutes, seconds);
    }
}
