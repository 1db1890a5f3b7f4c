/*
 * Draws a full-screen cockpit texture over the HUD only when the local player, in first-person
 * view, is the first passenger of a SpacePendragonEntity. render runs these checks in sequence and
 * returns on the first miss. renderCockpitHUD then scales the 256x256 texture to cover the whole
 * GUI area, centred, and whatever overflows falls off screen.
 */
package com.melrovan.ultraman.client.gui;

import com.melrovan.ultraman.entity.SpacePendragonEntity;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 宇宙王座舰驾驶舱界面覆盖层
 * 当玩家以first person视角驾驶宇宙王座舰时显示驾驶舱界面
 */
@OnlyIn(Dist.CLIENT)
public class SpacePendragonCockpitOverlay implements LayeredDraw.Layer {

    public static final SpacePendragonCockpitOverlay instance = new SpacePendragonCockpitOverlay();

    // 驾驶舱界面纹理
    private static final ResourceLocation COCKPIT_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/space_pendragon_gui.png");

    // 纹理尺寸
    private static final int TEXTURE_WIDTH = 256;
    private static final int TEXTURE_HEIGHT = 256;

    private SpacePendragonCockpitOverlay() {
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();

        // 如果隐藏 GUI，不渲染
        if (mc.options.hideGui) {
            return;
        }

        // 如果玩家不存在，不渲染
        if (mc.player == null) {
            return;
        }

        // 检查是否是第一人称视角
        if (!mc.options.getCameraType().isFirstPerson()) {
            return;
        }

        // 检查玩家是否在宇宙王座舰中
        if (!(mc.player.getVehicle() instanceof SpacePendragonEntity pendragon)) {
            // The pattern binds the vehicle as pendragon for the driver check; a null vehicle
            // fails instanceof and returns here.
            return;
        }

        // 检查玩家是否是驾驶员（乘客列表中的第一个）
        if (pendragon.getPassengers().isEmpty() || pendragon.getPassengers().get(0) != mc.player) {
            // Only the first passenger sees the cockpit; other riders keep the normal HUD.
            return;
        }

        // 渲染驾驶舱界面
        renderCockpitHUD(graphics);
    }

    /**
     * 渲染驾驶舱HUD
     * 将纹理放大以填充屏幕，保持纹理比例，页面居中
     */
    private void renderCockpitHUD(GuiGraphics graphics) {
        // 获取屏幕尺寸
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();

        // 计算渲染区域
        // 为了填充屏幕并保持比例，我们需要放大纹理
        // 使用较大的缩放因子以确保填充整个屏幕（可能会裁剪一部分）
        float scaleX = (float) screenWidth / TEXTURE_WIDTH;
        float scaleY = (float) screenHeight / TEXTURE_HEIGHT;
        // 使用较大的缩放因子以填充整个屏幕（界面中间放大）
        float scale = Math.max(scaleX, scaleY);

        // 计算渲染尺寸（放大后的尺寸）
        int renderWidth = (int) (TEXTURE_WIDTH * scale);
        // The larger factor makes the square texture cover both axes: on a 427x240 GUI the scale
        // is about 1.668, so it renders 427x427.
        int renderHeight = (int) (TEXTURE_HEIGHT * scale);

        // 计算居中位置
        int x = (screenWidth - renderWidth) / 2;
        // Offsets go negative when the texture overflows, for example (240 - 427) / 2 = -93,
        // cutting about 93 pixels from top and bottom.
        int y = (screenHeight - renderHeight) / 2;

        // 启用混合以支持透明纹理
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Resets the tint to opaque white so colour set by earlier layers does not affect the
        // cockpit.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // 渲染整个纹理（从 (0,0) 到 (TEXTURE_WIDTH, TEXTURE_HEIGHT)）
        // 放大到屏幕尺寸，居中显示
        graphics.blit(COCKPIT_TEXTURE, x, y, renderWidth, renderHeight,
                0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);

        // 禁用混合
        RenderSystem.disableBlend();
    }
}
