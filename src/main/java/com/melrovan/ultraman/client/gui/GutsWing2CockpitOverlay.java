/*
 * Draws a full-screen cockpit image while the local player, in first person, is the first
 * passenger of a GutsWing2Entity. render() filters by GUI visibility, camera mode and seat each
 * frame. renderCockpitHUD() then covers the screen with the centred 256×256 texture and crops
 * whatever overflows.
 */
package com.melrovan.ultraman.client.gui;

import com.melrovan.ultraman.entity.GutsWing2Entity;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 第二型座駕驾驶舱贴背景
 */
@OnlyIn(Dist.CLIENT)
public class GutsWing2CockpitOverlay implements LayeredDraw.Layer {

    /**
     * Only instance, because the constructor is private.
     */
    public static final GutsWing2CockpitOverlay instance = new GutsWing2CockpitOverlay();

    private static final ResourceLocation COCKPIT_TEXTURE = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/guts_wing_2_gui.png");
    private static final int TEXTURE_WIDTH = 256;
    private static final int TEXTURE_HEIGHT = 256;

    private GutsWing2CockpitOverlay() {
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) {
            return;
        }

        if (mc.player == null) {
            return;
        }

        if (!mc.options.getCameraType().isFirstPerson()) {
            return;
        }

        // Only the first passenger of the vehicle gets the overlay.
        if (mc.player.getVehicle() instanceof GutsWing2Entity wing2) {
            if (!wing2.getPassengers().isEmpty() && wing2.getPassengers().get(0) == mc.player) {
                renderCockpitHUD(graphics);
            }
        }
    }

    private void renderCockpitHUD(GuiGraphics graphics) {
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();

        float scaleX = (float) screenWidth / TEXTURE_WIDTH;
        float scaleY = (float) screenHeight / TEXTURE_HEIGHT;

        // Taking the larger scale means the image always covers the screen. A 427×240 GUI gives
        // 1.668 and a 427×427 image.
        float scale = Math.max(scaleX, scaleY);
        int renderWidth = (int)(TEXTURE_WIDTH * scale);
        int renderHeight = (int)(TEXTURE_HEIGHT * scale);

        // The offset goes negative on the axis that overflows, which centres the crop. In the
        // example, y = −93.
        int x = (screenWidth - renderWidth) / 2;
        int y = (screenHeight - renderHeight) / 2;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // White shader colour keeps an earlier tint off the texture.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        // Blits all 256×256 source texels stretched to the computed size.
        graphics.blit(
            COCKPIT_TEXTURE,
            x, y,
            renderWidth, renderHeight,
            0, 0,
            TEXTURE_WIDTH, TEXTURE_HEIGHT,
            TEXTURE_WIDTH, TEXTURE_HEIGHT
        );

        RenderSystem.disableBlend();
    }
}
