// Stand-in for the host's GuiGraphics (skeleton; members follow the mod's calls).
package net.minecraft.client.gui;

public class GuiGraphics {
}
