// Stand-in for Minecraft's LayeredDraw: an ordered list of HUD layers; render calls each in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        layers.add(layer);
        return this;
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers) {
            layer.render(guiGraphics, deltaTracker);
        }
    }

    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
