package com.melrovan.ultraman.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

/**
 * 科学控制台界面
 * 3x3 材料格、右侧结果预览格和玩家背包，与 ScienceConsoleMenu 的槽位布局一致。
 */
public class ScienceConsoleScreen extends AbstractContainerScreen<ScienceConsoleMenu> {

    /**
     * The menu's slots sit exactly where the crafting table's do (grid at 30,17, result at 124,35,
     * inventory at 8,84), so its background fits as is.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/crafting_table.png");

    public ScienceConsoleScreen(ScienceConsoleMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    public void render(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // 悬停在物品上时显示提示
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(@NotNull GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
    }
}
