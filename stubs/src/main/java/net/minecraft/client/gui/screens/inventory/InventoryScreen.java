// Stand-in for Minecraft's InventoryScreen: only its entity preview helper, which draws nothing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen {
    public static void renderEntityInInventory(GuiGraphics guiGraphics, float x, float y, float scale,
                                               Vector3f translate, Quaternionf pose, Quaternionf cameraOrientation,
                                               LivingEntity entity) {
    }
}
