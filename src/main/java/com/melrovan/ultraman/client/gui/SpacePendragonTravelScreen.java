/*
 * Shows three destination buttons; pressing one sends the chosen dimension id to the server in a
 * PendragonTravelMessage and closes the screen. Layout comes from the current screen size in init,
 * so the buttons are placed to match the size each time init runs. The game keeps running while
 * the screen is open.
 */
package com.melrovan.ultraman.client.gui;

import com.melrovan.ultraman.network.PendragonTravelMessage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 宇宙王座舰传送界面
 */
public class SpacePendragonTravelScreen extends Screen {

    private static final ResourceLocation BACKGROUND_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/panel_background.png");
    private final int imageWidth = 176;
    private final int imageHeight = 166;

    public SpacePendragonTravelScreen() {
        super(Component.translatable("gui.ultraman_mod.pendragon_travel.title"));
    }

    @Override
    protected void init() {
        super.init();
        int leftPos = (this.width - imageWidth) / 2;
        // Buttons are 200 wide, centred, and 30 pixels apart at height/2 - 25, + 5 and + 35.
        int topPos = (this.height - imageHeight) / 2;

        // 主世界按钮
        this.addRenderableWidget(Button.builder(
                Component.translatable("gui.ultraman_mod.pendragon_travel.overworld"),
                button -> {
                    // Ids are passed as namespace:path dimension strings; the packet goes out
                    // before the screen closes.
                    sendTravelPacket("minecraft:overworld");
                    this.onClose();
                }
        ).bounds(this.width / 2 - 100, this.height / 2 - 25, 200, 20).build());

        // 光之国按钮
        this.addRenderableWidget(Button.builder(
                Component.translatable("gui.ultraman_mod.pendragon_travel.land_of_light"),
                button -> {
                    sendTravelPacket("ultraman_mod:land_of_light");
                    this.onClose();
                }
        ).bounds(this.width / 2 - 100, this.height / 2 + 5, 200, 20).build());

        // 火星按钮
        this.addRenderableWidget(Button.builder(
                Component.translatable("gui.ultraman_mod.pendragon_travel.mars"),
                button -> {
                    sendTravelPacket("ultraman_mod:mars");
                    this.onClose();
                }
        ).bounds(this.width / 2 - 100, this.height / 2 + 35, 200, 20).build());
    }

    private void sendTravelPacket(String dimensionId) {
        // Travel itself happens only where the server handles this message; the client does
        // nothing further here.
        PacketDistributor.sendToServer(new PendragonTravelMessage(dimensionId));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and widgets first, so the title is painted on top, 50
        // pixels above centre and clear of the first button at -25.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // 绘制标题
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 50, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world ticking while the screen is open.
        return false;
    }
}
