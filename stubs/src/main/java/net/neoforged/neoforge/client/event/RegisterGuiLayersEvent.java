// Stand-in for NeoForge's RegisterGuiLayersEvent: mod-bus event adding named HUD layers to an ordered list.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers;

    // layers: the layers in drawing order, starting with the vanilla ones.
    public RegisterGuiLayersEvent(List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers) {
        this.layers = layers;
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        for (Map.Entry<ResourceLocation, LayeredDraw.Layer> e : layers) {
            if (e.getKey().equals(id)) {
                throw new IllegalArgumentException("Layer already registered: " + id);
            }
        }
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getKey().equals(other)) {
                layers.add(i + 1, Map.entry(id, layer));
                return;
            }
        }
        throw new IllegalArgumentException("Attempted to order against an unregistered layer: " + other);
    }
}
