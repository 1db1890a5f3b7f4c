// Stand-in for the host's LayeredDraw (skeleton; members follow the mod's calls).
package net.minecraft.client.gui;

public interface LayeredDraw {
    public interface Layer {
    }
}
